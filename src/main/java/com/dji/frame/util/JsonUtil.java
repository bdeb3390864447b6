/*
 * Parses JSON text into an instance of a given class with one shared Gson instance. It checks for
 * null or empty text first, then catches any runtime exception from parsing and returns null
 * instead.
 */
package com.dji.frame.util;

import com.google.gson.Gson;

/**
 * JSON to objects by field name; null for empty or unreadable text.
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
