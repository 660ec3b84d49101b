/*
 * Contract for turning one JSON section into a parsed result. DaiRollManager skips a null result.
 */
package com.torvitec.monetize.v2.roll;

import org.json.JSONObject;

public interface RollParser {
    Object parse(JSONObject json);
}
