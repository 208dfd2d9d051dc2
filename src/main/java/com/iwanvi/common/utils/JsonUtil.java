/*
 * Gson-based conversions: a typed parse and a flattening of a JSON object into string pairs.
 */
package com.iwanvi.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON helpers for request and reply bodies.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static Object fromJson(String json, Class<?> clazz) {
        // Unlike GsonUtils.fromJson, parse errors are not caught here and reach the caller.
        return GSON.fromJson(json, clazz);
    }

    /**
     * The members of a JSON object as text: strings, numbers and booleans as their value, nested
     * objects and arrays as JSON, nulls left out. Anything but an object gives an empty map.
     */
    public static Map<String, String> toMap(String json) {
        // LinkedHashMap keeps the members in their JSON order.
        Map<String, String> map = new LinkedHashMap<>();
        if (json == null) {
            return map;
        }
        // Malformed text throws Gson's JsonSyntaxException here; it is not caught.
        JsonElement root = JsonParser.parseString(json);
        if (!root.isJsonObject()) {
            return map;
        }
        JsonObject object = root.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value == null || value.isJsonNull()) {
                continue;
            }
            // Example: {"a":1,"b":"x","c":null,"d":[1,2]} gives a=1, b=x and d=[1,2], and c is
            // skipped.
            map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return map;
    }
}
