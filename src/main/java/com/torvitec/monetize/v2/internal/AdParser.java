/*
 * Turns one JSON ad entry into an AdDescriptor, with DEFAULT as the stock implementation.
 */
package com.torvitec.monetize.v2.internal;

import org.json.JSONObject;

public interface AdParser {

    AdParser DEFAULT = new AdParser() {
        @Override
        public AdDescriptor parse(JSONObject json) {
            // A missing "type" or "id" throws inside and yields null; "isHouseOnly" defaults to
            // false.
            try {
                String type = json.getString("type");
                String id = json.getString("id");
                boolean houseOnly = json.optBoolean("isHouseOnly", false);

                return new AdDescriptor(type, id, houseOnly);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    };

    AdDescriptor parse(JSONObject json);

}
