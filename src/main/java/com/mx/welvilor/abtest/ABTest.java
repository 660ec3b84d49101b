/*
 * Assigns each A/B test group one of its variants and remembers the choice. A random seed from 1
 * to 10000 is saved once per install in the "abtest" preferences file. It picks a weighted default
 * variant from each group given to init. Variant names stored in that file, or served by the
 * remote config, override those defaults. The singleton registers itself with AppConfig, so each
 * config update rewrites the file from the config's list and refreshes the cached choices. Until
 * init runs, groupsById and defaultStrategies are empty, so getStrategy finds nothing and
 * getTrackParams reports nothing.
 */
package com.mx.welvilor.abtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.mx.welvilor.BaseApp;
import com.mx.welvilor.api.AppConfig;
import com.mx.welvilor.module.ConfigBean;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ABTest implements AppConfig.ConfigListener {
    /**
     * Variant in effect for each group id. It is filled from stored names, from the config, and
     * lazily from defaultStrategies, and it takes precedence over those defaults.
     */
    private final HashMap<String, Strategy> strategiesById = new HashMap<String, Strategy>();
    /**
     * Variant arrays passed to init, keyed by the universalId of their first element. findStrategy
     * uses them to turn a stored or configured name back into a Strategy.
     */
    private final HashMap<String, Strategy[]> groupsById = new HashMap<String, Strategy[]>();
    /**
     * Seed-picked fallback for each group, used by getStrategy when no stored or configured choice
     * exists.
     */
    private final HashMap<String, Strategy> defaultStrategies = new HashMap<String, Strategy>();

    private static volatile ABTest instance;

    private ABTest() {
    }

    /**
     * Double-checked locking: volatile makes a fully built instance visible to other threads. The
     * listener is registered inside the lock, so it is added once.
     */
    public static ABTest getInstance() {
        if (instance == null) {
            synchronized (ABTest.class) {
                if (instance == null) {
                    instance = new ABTest();
                    AppConfig.addListener(instance);
                }
            }
        }
        return instance;
    }

    @Override
    public void onConfigUpdated() {
        // The config callback carries no Context, so the application context opens the same
        // preferences file that init used.
        SharedPreferences preferences = getPreferences(BaseApp.getAppContext());
        persistGroups(preferences);
    }

    /**
     * Builds one TrackTest per group known from init. Going through getStrategy also caches any
     * defaults it falls back on. With no groups the map is empty; otherwise "abtest" maps to a
     * JSON array such as [{"testname":"g1","groupname":"B"}].
     */
    public Map<String, Object> getTrackParams() {
        synchronized (groupsById) {
            Map<String, Object> params = new HashMap<>();
            List<TrackTest> tests = new ArrayList<>(1);
            for (String testId : groupsById.keySet()) {
                Strategy strategy = getStrategy(testId);
                TrackTest test = new TrackTest(testId, strategy.strategyName());
                tests.add(test);
            }
            if (!tests.isEmpty()) {
                Gson gson = new Gson();
                String json = gson.toJson(tests);
                params.put("abtest", json);
            }
            return params;
        }
    }

    /**
     * The order matters. The seed and group defaults come first, stored names then override the
     * defaults, and persistGroups finally applies the config's choices. A stored name that matches
     * no variant of its group is ignored.
     */
    public void init(Context context, Strategy[][] groupsInit) {
        SharedPreferences preferences = getPreferences(context);
        int seed = getOrCreateSeed(preferences);
        assignGroups(seed, groupsInit);
        Map<String, ?> all = preferences.getAll();
        for (String groupId : all.keySet()) {
            Object value = all.get(groupId);
            // The seed shares this file as an int entry, so the instanceof check skips it along
            // with any other non-string value.
            if (!(value instanceof String)) {
                continue;
            }
            Strategy strategy = findStrategy(groupId, (String) value);
            if (strategy != null) {
                strategiesById.put(groupId, strategy);
            }
        }
        persistGroups(preferences);
    }

    /**
     * Does nothing when the config has no tests, which leaves stored choices as they are.
     * Otherwise the file is rebuilt to hold the seed plus each configured test whose name matches
     * a known variant. Groups missing from the config lose their stored value and fall back to the
     * default on the next init. An exception stops the method before apply, so the file is not
     * changed.
     */
    private void persistGroups(SharedPreferences preferences) {
        ConfigBean.SingleTest[] configAbTest = AppConfig.getAbGroup();
        if (configAbTest == null || configAbTest.length == 0) {
            return;
        }
        try {
            int seed = preferences.getInt("abTestSeed", -1);
            SharedPreferences.Editor edit = preferences.edit();
            // Clearing drops stale group entries, and the seed is written back so later default
            // picks stay the same.
            edit.clear();
            if (seed != -1) {
                edit.putInt("abTestSeed", seed);
            }
            for (ConfigBean.SingleTest singleTest : configAbTest) {
                String groupId = singleTest.id;
                Strategy strategy = findStrategy(groupId, singleTest.strategy);
                if (strategy != null) {
                    edit.putString(groupId, strategy.strategyName());
                    strategiesById.put(groupId, strategy);
                }
            }
            edit.apply();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the cached choice, otherwise the group's default, caching that for later calls. An
     * id that init never saw yields null, and that null is stored as well.
     */
    public Strategy getStrategy(String groupUniversalId) {
        synchronized (strategiesById) {
            Strategy strategy = strategiesById.get(groupUniversalId);
            if (strategy == null) {
                strategy = defaultStrategies.get(groupUniversalId);
                strategiesById.put(groupUniversalId, strategy);
            }
            return strategy;
        }
    }

    private int getOrCreateSeed(SharedPreferences preferences) {
        int seed;
        if (preferences.contains("abTestSeed")) {
            seed = preferences.getInt("abTestSeed", -1);
        } else {
            // nextInt() % 10000 lies in -9999..9999, so abs gives 0..9999 without overflow. Adding
            // 1 gives 1..10000, the same range that pickStrategy splits.
            seed = Math.abs(new SecureRandom().nextInt() % 10000) + 1;
            preferences.edit().putInt("abTestSeed", seed).apply();
        }
        return seed;
    }

    private void assignGroups(int seed, Strategy[][] groupsInit) {
        if (groupsInit == null) {
            return;
        }
        for (Strategy[] group : groupsInit) {
            // Skipping empty groups keeps group[0] valid and keeps pickStrategy's exception from
            // being reached from here.
            if (group.length == 0) {
                continue;
            }
            // The first variant's universalId names the whole group, so every variant in a group
            // is expected to share it.
            String groupId = group[0].universalId();
            groupsById.put(groupId, group);
            defaultStrategies.put(groupId, pickStrategy(group, seed));
        }
    }

    /**
     * Walks the running total of weights and returns the first variant whose total reaches the
     * seed. With three unspecified weights each is 3333, giving totals 3333, 6666 and 9999: seed
     * 5000 picks the second, and seed 10000 exceeds every total and falls through to the last.
     */
    private Strategy pickStrategy(Strategy[] variants, int seed) {
        final int length = variants.length;
        if (length == 0) {
            throw new IllegalArgumentException("abtest should not null.");
        }
        int result = 0;
        for (Strategy variant : variants) {
            int weight = variant.getWeight();
            // An unspecified weight splits the range evenly between the variants
            weight = weight == -1 ? 10000 / length : weight;
            result += weight;
            if (seed <= result) {
                return variant;
            }
        }
        return variants[length - 1];
    }

    /**
     * Returns null when the group is unknown or no variant has that name. TextUtils.equals also
     * matches two null names.
     */
    private Strategy findStrategy(String universalGroupId, String strategyName) {
        Strategy[] group = groupsById.get(universalGroupId);
        if (group != null && group.length > 0) {
            for (Strategy strategy : group) {
                if (TextUtils.equals(strategy.strategyName(), strategyName)) {
                    return strategy;
                }
            }
        }
        return null;
    }

    /**
     * One private file holds both the seed and the group entries.
     */
    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("abtest", Context.MODE_PRIVATE);
    }

    @Keep
    public static class TrackTest {
        @Keep
        public String testname;
        @Keep
        public String groupname;

        public TrackTest(String testname, String groupname) {
            this.testname = testname;
            this.groupname = groupname;
        }
    }
}
