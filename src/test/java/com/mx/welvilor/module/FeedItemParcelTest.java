/*
 * Parses one page of the feed from JSON with Gson. It writes the first item to an Android Parcel
 * and reads it back through FeedItem.CREATOR. It then checks each field that the detail page
 * reads. Robolectric supplies a working Parcel on the JVM.
 */
package com.mx.welvilor.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedItemParcelTest {

    @Test
    public void parsedFeedItemSurvivesTheParcelToTheDetailPage() {
        // The JSON uses the server's key names (islike, like_count, view_count). The asserts read
        // the model's own fields, so they test the mapping between the two, and islike 1 is
        // expected to become liked true.
        String body = "{\"feeds\":[{\"id\":\"v1\",\"type\":\"r_shortv\",\"desc\":\"hello\",\"islike\":1,"
                + "\"like_count\":12,\"view_count\":99,\"viewPrivacy\":1,\"pin\":1,\"uploadTime\":1700,"
                + "\"publisher\":{\"id\":\"u1\",\"name\":\"Ann\"},"
                + "\"playList\":[{\"url\":\"http://127.0.0.1/v1.mp4\",\"width\":720,\"height\":1280}]}],"
                + "\"next\":\"1\",\"total\":5}";
        FeedList page = new Gson().fromJson(body, FeedList.class);
        assertEquals("1", page.next);
        assertEquals(5, page.total);

        Parcel parcel = Parcel.obtain();
        page.feeds.get(0).writeToParcel(parcel, 0);
        // Rewinding to position 0 is required. After writing, the position sits at the end of the
        // data, and createFromParcel would start reading from there instead of from the item.
        parcel.setDataPosition(0);
        FeedItem item = FeedItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("v1", item.id);
        assertEquals("r_shortv", item.type);
        assertEquals("hello", item.desc);
        assertTrue(item.liked);
        assertEquals(12, item.likeCount);
        assertEquals(99, item.viewCount);
        assertEquals(1, item.viewPrivacy);
        assertEquals(1, item.pin);
        assertEquals(1700, item.uploadTime);
        assertEquals("Ann", item.publisher.name);
        assertEquals(1280, item.playList.get(0).height);
    }
}
