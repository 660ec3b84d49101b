/*
 * Checks FromStack, the trail of source pages. The trail must survive being put into an Intent and
 * read back through a Parcel, must put the newest entry first when one is pushed, must not grow
 * when the same page or null is pushed, and must be cut to MAX_SIZE entries.
 */
package com.mx.welvilor.fromstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FromStackTest {

    @Test
    public void trailTravelsInIntentAndGrowsPerPage() {
        Intent intent = new Intent();
        FromStack.putToIntent(intent, FromStack.list(FromFactory.splash(), FromFactory.push()));
        // Parcelling and reading the Intent back tests the serialized form, not the object held in
        // memory.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        FromStack arrived = FromStack.fromIntent(received);
        FromStack page = arrived.newAndPush(FromFactory.publisher("42"));

        assertEquals(2, arrived.size());
        // Newest first: the pushed publisher, then push, then splash, the first entry given to
        // list.
        assertEquals("[{\"id\":\"42\",\"source\":\"publisher\",\"type\":\"publisher\"},"
                + "{\"source\":\"push\"},{\"source\":\"splash\"}]", page.toString());
    }

    @Test
    public void samePageIsNotRepeatedAndTrailIsCapped() {
        FromStack stack = FromStack.list(FromFactory.me());
        // Pushing the same page as the top entry leaves the size at 1.
        assertEquals(1, stack.newAndPush(FromFactory.me()).size());
        // A null push returns the same instance.
        assertSame(stack, stack.newAndPush(null));

        for (int i = 0; i < FromStack.MAX_SIZE + 5; i++) {
            stack = stack.newAndPush(FromFactory.commentDetail(String.valueOf(i)));
        }
        assertEquals(FromStack.MAX_SIZE, stack.size());
        // With a MAX_SIZE of 50, the 55 pushes carry ids 0 to 54. The newest, 54, sits at index 0,
        // and the oldest kept is 5; ids 0 to 4 and the first me entry have been dropped.
        assertEquals("54", stack.get(0).getId());
        assertEquals("5", stack.get(FromStack.MAX_SIZE - 1).getId());
    }
}
