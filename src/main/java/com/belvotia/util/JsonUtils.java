/*
 * Wraps one shared Gson instance. Both object overloads turn any exception into null, so callers
 * must check for null; the Type overload serves generic targets. toJson is not wrapped, and its
 * exceptions reach the caller.
 */
package com.belvotia.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson封装：解析失败或空串时返回null
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T object(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T object(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
