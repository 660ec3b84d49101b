/*
 * Reads one placement's section from a monetization JSON object and builds one
 * PanelNativePlacement per entry of its panel array. Each panel gets the placement name, a colon
 * and its array index as its name, its own JSON entry and the section's noAdTime.
 */
package com.torvitec.monetize.v2.panel;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.torvitec.monetize.v2.internal.AdParser;

public class PanelConfig {

    private final Context context;
    private final String placement;
    private final AdParser factory;
    private final List<PanelNativePlacement> panels = new ArrayList<>();

    private JSONObject config;
    private long noAdTime;

    public PanelConfig(Context context, String placement, AdParser factory) {
        this.context = context;
        this.placement = placement;
        this.factory = factory;
    }

    public void load(JSONObject monetize) {

        config = monetize.optJSONObject(placement);
        if (config == null) {
            return;
        }

        // Only the value 1 enables the placement; any other value leaves the panel list untouched.
        if (!"1".equals(config.optString("enable"))) {
            return;
        }

        noAdTime = config.optLong("noAdTime", 0);
        boolean isTop = "top".equals(config.optString("startPosition"));
        int loadNextCount = config.optInt("loadNextCount", 1);

        try {
            JSONArray array = config.optJSONArray("panel");
            if (array == null || array.length() == 0) {
                return;
            }
            for (int index = 0; index < array.length(); index++) {
                // A malformed entry is skipped, so the remaining panels still load.
                try {
                JSONObject jsonObject = array.getJSONObject(index);
                PanelNativePlacement placement =
                        new PanelNativePlacement(context, this.placement + ":" + index, factory);

                placement.updateConfig(jsonObject);
                placement.setNoAdTime(noAdTime);
                // The list is never cleared, so calling load again appends a second set of panels.
                panels.add(placement);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
