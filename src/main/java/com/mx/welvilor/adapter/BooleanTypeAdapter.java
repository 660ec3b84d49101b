/*
 * Gson type adapter that writes a Boolean as a JSON boolean or null, and reads one leniently from
 * a JSON boolean, null, integer or string. Any other token, such as an object or array, throws
 * JsonParseException.
 */
package com.mx.welvilor.adapter;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanTypeAdapter extends TypeAdapter<Boolean> {
    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        JsonToken peek = in.peek();
        switch (peek) {

            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            case NUMBER:
                // Any nonzero integer, e.g. 2 or -1, reads as true and 0 as false.
                return in.nextInt() != 0;

            case STRING:
                return parseBoolean(in.nextString());

            default:
                throw new JsonParseException("Expected BOOLEAN or NUMBER but was " + peek);
        }
    }

    private boolean parseBoolean(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        } else {
            // Empty text gives false, "true" in any case gives true, "0" or "false" in any case
            // gives false, and any other text, e.g. "yes" or "1", gives true.
            return value.equalsIgnoreCase("true") ? true : !value.equals("0") && !value.equalsIgnoreCase("false");
        }
    }
}
