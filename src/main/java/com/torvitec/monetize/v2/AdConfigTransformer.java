package com.torvitec.monetize.v2;

import org.json.JSONObject;

/**
 * Rewrites a loaded ad config before it is applied; null means keep the input.
 */
public interface AdConfigTransformer {
    JSONObject transform(JSONObject config);
}
