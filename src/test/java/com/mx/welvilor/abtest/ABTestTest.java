/*
 * The test stores a seed of 3000 and a choice for languagePopup in the "abtest" preferences before
 * init. It then checks that the weighted test picks by that seed, that the stored choice beats the
 * seed, and that the tracking JSON names the picked group.
 */
package com.mx.welvilor.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;

import com.mx.welvilor.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class ABTestTest {

    /**
     * The two constants share one universalId and carry weights of 2000 and 8000. The test expects
     * a seed of 3000 to fall past A's share and land on B.
     */
    enum Weighted implements Strategy {
        A("a", 2000), B("b", 8000);

        private final String name;
        private final int weight;

        Weighted(String name, int weight) {
            this.name = name;
            this.weight = weight;
        }

        @Override
        public String strategyName() {
            return name;
        }

        @Override
        public String universalId() {
            // Both constants return the same id, which puts them in one test. The same id is the
            // key passed to getStrategy.
            return "weighted";
        }

        @Override
        public int getWeight() {
            return weight;
        }
    }

    @Test
    public void seedPicksByWeightAndStoredChoiceWins() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("abtest", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the seed and the stored choice are in place before
        // init reads them.
        prefs.edit().putInt("abTestSeed", 3000).putString("languagePopup", "none").commit();

        // Each inner array is one test's group of strategies.
        ABTest.getInstance().init(app, new Strategy[][]{Weighted.values(), LanguagePopup.values()});

        // 3000 is past A's 2000 share; an even split would have given A.
        assertSame(Weighted.B, ABTest.getInstance().getStrategy("weighted"));
        // The seed alone gives SHOW (first half); the stored choice overrides it.
        assertSame(LanguagePopup.NONE, ABTest.getInstance().getStrategy("languagePopup"));
        // The "abtest" track parameter is a JSON string, so a plain substring check is enough to
        // find the weighted test's entry.
        String json = (String) ABTest.getInstance().getTrackParams().get("abtest");
        assertEquals(true, json.contains("{\"testname\":\"weighted\",\"groupname\":\"b\"}"));
    }
}
