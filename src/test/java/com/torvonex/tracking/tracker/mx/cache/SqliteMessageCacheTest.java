/*
 * Saves four messages into a cache capped at two rows, adds one row by raw SQL, then checks what
 * loadAll returns and that delete drops one row.
 */
package com.torvonex.tracking.tracker.mx.cache;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.torvonex.tracking.tracker.mx.bean.TrackingMessage;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The event uploader's message cache: encrypted rows, FIFO trim to maxSize rows, unreadable rows skipped. */
@RunWith(RobolectricTestRunner.class)
public class SqliteMessageCacheTest {

    /**
     * One param of each value type, so the round trip covers int, double, boolean and string.
     */
    private static TrackingMessage message(int tmpId) {
        TrackingMessage message = new TrackingMessage("event" + tmpId);
        message.tmpId = tmpId;
        message.params = new HashMap<>();
        message.params.put("count", tmpId);
        message.params.put("ratio", 2.5);
        message.params.put("live", true);
        message.params.put("src", "feed");
        return message;
    }

    @Test
    public void keepsNewestRowsAndTheirParams() {
        Application app = RuntimeEnvironment.getApplication();
        SqliteMessageCache cache = new SqliteMessageCache(app, 2);
        for (int i = 1; i <= 4; i++) {
            cache.save(message(i));
        }
        // Its last value is not hex, so loadAll must skip it; the size of 2 below counts only rows
        // that decode.
        cache.getWritableDatabase().execSQL("INSERT INTO messages VALUES (?, ?, ?)", new Object[]{9, "broken", "not hex"});

        List<TrackingMessage> loaded = cache.loadAll();
        assertEquals(2, loaded.size());
        // Messages 1 and 2 were trimmed as the oldest.
        assertEquals(3, loaded.get(0).tmpId);
        assertEquals("event4", loaded.get(1).event);
        // An int saved as 4 reads back as a Long.
        assertEquals(4L, loaded.get(1).params.get("count"));
        assertEquals(2.5, loaded.get(1).params.get("ratio"));
        assertEquals(true, loaded.get(1).params.get("live"));
        assertEquals("feed", loaded.get(1).params.get("src"));

        cache.delete(loaded.get(0));
        // The broken row is still in the table but is skipped again.
        assertEquals(1, cache.loadAll().size());
    }
}
