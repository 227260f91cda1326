/*
 * Converts objects to and from JSON with one shared Gson instance.
 */
package com.evrovan.plus.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtil {
    private static final Gson gson = new Gson();

    public static String toJson(Object o) { return gson.toJson(o); }

    /** null when json does not parse as type. */
    public static <T> T fromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            // The bad input and its exception are logged at debug level before null is returned.
            Logger2.debug("JsonUtil", "bad json: " + json, e);
            return null;
        }
    }
}
