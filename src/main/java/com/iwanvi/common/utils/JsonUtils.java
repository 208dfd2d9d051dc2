package com.iwanvi.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtils {
    private static final Gson gson = new Gson();

    /**
     * Returns null for malformed JSON.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
