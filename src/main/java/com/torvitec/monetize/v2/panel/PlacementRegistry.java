/*
 * Holds placements in a string-keyed map and hands callers that same map, so their changes land
 * here; the count, slot and id callbacks have empty bodies.
 */
package com.torvitec.monetize.v2.panel;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlacementRegistry {
    private Map<String, PanelNativePlacement> placements;

    public PlacementRegistry() {
        new ArrayList<>();
        placements = new HashMap<>();
    }

    public Map<String, PanelNativePlacement> getPlacements() {
        return placements;
    }

    public void onCountChanged(int count) {}

    public void onSlotsUpdated(SparseArray<List<Integer>> slots) {}

    public void onIdsUpdated(List<Integer> ids) {}
}
