/*
 * Resolves the fixed resource numbers held in StringRes, AdResourceIds and AdConfigResource
 * against the app's resources. It checks their entry or type names, and checks that the pinned
 * string number gives the same text as the generated R id.
 */
package com.next.innovation.takatak.lite;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.mx.ad.AdConfigResource;
import com.mx.ad.AdResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.res.StringRes;

/** The numbers that the code holds for resources resolve to the resources of those names. */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourceIdsTest {

    @Test
    public void numberedIdsNameTheirResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("account_kit_app_name", app.getResources().getResourceEntryName(StringRes.account_kit_app_name));
        assertEquals("ad_clicked_shadow", app.getResources().getResourceEntryName(AdResourceIds.ad_clicked_shadow));
        assertEquals("raw", app.getResources().getResourceTypeName(AdConfigResource.localadconfig));
        // Compares the resolved text rather than the ids, so the pinned number must name the very
        // string that R names.
        assertEquals(app.getString(R.string.account_kit_app_name), app.getString(StringRes.account_kit_app_name));
    }
}
