/*
 * Checks two separate rules for reusing ads: CachedAd measures expiry on SystemClock, which
 * Robolectric lets the test advance, and AdCache returns an ad only when both the id and the
 * config match.
 */
package com.torvitec.monetize.v2.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;

import com.torvitec.monetize.v2.admob.CachedAd;
import com.torvitec.monetize.v2.chain.PriorityAdChainTest;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Loaded ads are reused only while they are valid: a cached network ad until its lifetime ends,
 * an ad in AdCache only for the config it was made from.
 */
@RunWith(RobolectricTestRunner.class)
public class AdCacheTest {

    @Test
    public void cachedAdExpiresAfterItsLifetime() {
        // A lifetime of 3000 ms; the second ad sets no lifetime and is still valid after the clock
        // moves.
        CachedAd shortLived = CachedAd.newBuilder().setPlacementId("p").setLifetime(3000).setAd("ad1").build();
        CachedAd unlimited = CachedAd.newBuilder().setPlacementId("p").setAd("ad2").build();
        List<CachedAd> ads = Arrays.asList(shortLived, unlimited);
        // findFirstValid goes in list order, so the short-lived ad wins while both are valid.
        assertSame(shortLived, CachedAd.findFirstValid(ads));

        // 3001 ms is just past the 3000 ms lifetime.
        ShadowSystemClock.advanceBy(3001, TimeUnit.MILLISECONDS);
        assertSame(unlimited, CachedAd.findFirstValid(ads));
        // filterExpired returns the expired ads, here only the short-lived one.
        assertEquals(Arrays.asList(shortLived), CachedAd.filterExpired(ads));
    }

    @Test
    public void adCacheDropsAnAdWhenItsConfigChanged() throws Exception {
        JSONObject config = new JSONObject("{\"type\":\"test\",\"id\":\"slot1\"}");
        PriorityAdChainTest.TestAd ad = new PriorityAdChainTest.TestAd("slot1") {
            @Override
            public JSONObject getConfig() {
                return config;
            }
        };
        AdCache.getInstance().putAd(ad);
        // A separate JSONObject with the same content matches, so the cache compares configs by
        // content, not by identity.
        assertSame(ad, AdCache.getInstance().getAd("slot1", new JSONObject(config.toString())));
        // One extra key, "timeout", is enough to make the cached ad miss.
        assertNull(AdCache.getInstance().getAd("slot1", new JSONObject("{\"type\":\"test\",\"id\":\"slot1\",\"timeout\":5}")));
        assertNull(AdCache.getInstance().getAd("other", config));
    }
}
