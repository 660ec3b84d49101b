/*
 * Implements MessageCache with no storage: loadAll returns a new empty list, and save and delete
 * do nothing. The JSON helpers are what other code uses: they turn a JSON object of primitive
 * values into a HashMap of Long, Double, Boolean or String values. SqliteMessageCache registers
 * MapDeserializer so that Gson rebuilds TrackingMessage.params this way.
 */
package com.torvonex.tracking.tracker.mx.cache;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.torvonex.tracking.tracker.mx.bean.TrackingMessage;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 磁盘缓存非标准
 */
public class FileMessageDiskCache implements MessageCache {

    @Override
    public List<TrackingMessage> loadAll() {
        return new LinkedList<>();
    }

    @Override
    public void save(TrackingMessage message) {
    }

    @Override
    public void delete(TrackingMessage message) {
    }

    // 将 JSON 基本类型转换为 Java 对象，整数转为 long，小数转为 double
    public static Object toJavaValue(JsonElement element) {
        // A JSON null, array or nested object makes Gson throw IllegalStateException here, so only
        // flat primitive values can be read.
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        Object value;
        if (primitive.isNumber()) {
            Number number = primitive.getAsNumber();
            // Whether a number is whole is decided by whether its text holds a dot: 3 becomes Long
            // 3, and 2.5 becomes Double 2.5.
            if (number.toString().lastIndexOf('.') == -1) {
                value = number.longValue();
            } else {
                value = number.doubleValue();
            }
        } else if (primitive.isBoolean()) {
            value = primitive.getAsBoolean();
        } else {
            if (!primitive.isString()) {
                throw new JsonParseException(element.toString());
            }

            value = primitive.getAsString();
        }

        return value;
    }

    public static class MapDeserializer implements JsonDeserializer<Map<String, Object>> {

        @Override
        public Map<String, Object> deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            // Each entry of the JSON object becomes one HashMap entry. A nested value throws
            // through toJavaValue, and loadAll catches that per row, so the whole message is
            // dropped.
            HashMap result = new HashMap();
            Iterator iterator = element.getAsJsonObject().entrySet().iterator();

            while (iterator.hasNext()) {
                Entry entry = (Entry) iterator.next();
                result.put(entry.getKey(), FileMessageDiskCache.toJavaValue((JsonElement) entry.getValue()));
            }

            return result;
        }
    }
}
