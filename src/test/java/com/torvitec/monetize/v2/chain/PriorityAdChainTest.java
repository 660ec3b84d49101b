/*
 * Builds an AdChain over a queue of test ads whose success or failure each test triggers by hand,
 * and reads what the chain passes on to the placement's head listener. chainOf creates the chain,
 * links every ad's node to the chain as its listener, and starts a load from the head; the tests
 * then check that all ads start at once, that priority decides which result is passed on, and that
 * failure is reported only once all ads have failed.
 */
package com.torvitec.monetize.v2.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mx.ad.EmptyAdListener;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.Reason;
import com.torvitec.monetize.v2.internal.AdNode;
import com.torvitec.monetize.v2.internal.AdQueue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The priority chain of a placement: all ads load at once, but an earlier ad in the chain wins
 * over a later one, and a later ad is taken only once every earlier one has failed.
 */
@RunWith(RobolectricTestRunner.class)
public class PriorityAdChainTest {

    /** An ad whose load result the test decides. */
    public static class TestAd implements Ad2 {
        /**
         * The id returned by getId, which the head listener records.
         */
        final String id;
        /**
         * Set through setListener by the node; succeed and fail call it, so both need the ad to be
         * in a chain first.
         */
        AdListener listener;
        /**
         * Counts load calls, so the tests can see that the chain started every ad.
         */
        int loads;
        boolean loaded;

        public TestAd(String id) {
            this.id = id;
        }

        /**
         * loaded is set before the callback, so isLoaded is already true when the chain reacts to
         * the success.
         */
        void succeed() {
            loaded = true;
            listener.onAdLoaded(this, this);
        }

        void fail(int code) {
            listener.onAdFailedToLoad(this, this, code);
        }

        @Override public void load() { loads++; }
        /**
         * Dismissal only clears the loaded flag; the load count is kept.
         */
        @Override public void dismiss(Reason reason) { loaded = false; }
        @Override public <T extends Ad2> void setListener(AdListener<T> l) { listener = l; }
        @Override public void setTimeout(int timeoutMillis) { }
        @Override public boolean isLoading() { return false; }
        @Override public boolean isLoaded() { return loaded; }
        @Override public String getId() { return id; }
        @Override public String getType() { return "test"; }
        @Override public JSONObject getConfig() { return null; }
    }

    /**
     * Exposes append so the test can build a queue node by node.
     */
    static class Queue extends AdQueue<Ad2> {
        void add(Ad2 ad, AdListener<AdNode<Ad2>> listener) {
            append(new AdNode<>(ad, listener));
        }
    }

    private final List<String> loadedIds = new ArrayList<>();
    private final List<Integer> failures = new ArrayList<>();
    /**
     * Stands in for the placement: it records only what the chain passes on, not each ad's own
     * result.
     */
    private final AdListener<AdNode<Ad2>> head = new EmptyAdListener<AdNode<Ad2>>() {
        @Override
        public void onAdLoaded(AdNode<Ad2> node, Ad2 ad) {
            loadedIds.add(ad.getId());
        }

        @Override
        public void onAdFailedToLoad(AdNode<Ad2> node, Ad2 ad, int errorCode) {
            failures.add(errorCode);
        }
    };

    private AdChain<Ad2> chainOf(TestAd... ads) {
        Queue queue = new Queue();
        AdChain<Ad2> chain = AdChain.create(true, queue, head, new JSONObject());
        for (TestAd ad : ads) {
            // Each node reports to the chain, which decides what reaches the head listener.
            queue.add(ad, (AdListener<AdNode<Ad2>>) chain);
        }
        // Starting from the head loads every node at once, as the load counts in the first test
        // show.
        chain.handleLoad(queue.getHead(), false, null);
        return chain;
    }

    @Test
    public void earlierAdWinsEvenWhenALaterOneLoadsFirst() {
        TestAd first = new TestAd("first");
        TestAd second = new TestAd("second");
        AdChain<Ad2> chain = chainOf(first, second);
        assertEquals(1, first.loads);
        assertEquals(1, second.loads);

        // The second ad's success is held back while the first is still pending, so nothing
        // reaches the head listener even after idling.
        second.succeed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, loadedIds.size());
        assertNull(chain.getBestAd());

        // No idle is needed here: the first ad's success is passed on during the call itself.
        first.succeed();
        assertEquals(1, loadedIds.size());
        assertEquals("first", loadedIds.get(0));
        assertSame(first, chain.getBestAd());
    }

    @Test
    public void laterAdIsTakenWhenEarlierFailsAndAllFailingReportsOnce() {
        TestAd first = new TestAd("first");
        TestAd second = new TestAd("second");
        AdChain<Ad2> chain = chainOf(first, second);
        second.succeed();
        // Once the first ad fails, the second ad, which had already loaded, is passed on.
        first.fail(3);
        assertEquals("second", loadedIds.get(0));
        assertSame(second, chain.getBestAd());

        TestAd a = new TestAd("a");
        TestAd b = new TestAd("b");
        chainOf(a, b);
        // The first failure is held back because the second ad is still pending.
        a.fail(3);
        assertEquals(0, failures.size());
        // Only the last failure reaches the head listener, with that ad's code, 7.
        b.fail(7);
        assertEquals(1, failures.size());
        assertEquals(7, (int) failures.get(0));
    }

    @Test
    public void aFailedLaterRunKeepsTheAdStillLoaded() {
        TestAd first = new TestAd("first");
        TestAd second = new TestAd("second");
        AdChain<Ad2> chain = chainOf(first, second);
        first.succeed();
        assertSame(first, chain.getBestAd());

        // A second run from the first node while the first ad is still loaded.
        chain.handleLoad(chain.getFirstNode(), false, null);
        first.fail(3);
        second.fail(7);
        // Both ads fail in this run, and the failure is reported once, yet the ad that loaded in
        // the earlier run stays the best ad.
        assertEquals(1, failures.size());
        assertSame(first, chain.getBestAd());
    }
}
