/*
 * Stores and reads single values in the sdk_share_data preferences file. The typed setter is
 * chosen from the value's runtime class and the typed getter from the default's.
 */
package com.belvotia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写，按默认值的类型取值
 */
public class SPUtils {
    public static final String FILE_NAME = "sdk_share_data";

    public static void put(Context context, String key, Object object) {
        put(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), key, object);
    }

    /** 按值的类型写入给定的SharedPreferences */
    public static void put(SharedPreferences sp, String key, Object object) {
        SharedPreferences.Editor editor = sp.edit();
        // Integer, Boolean, Long and Float keep their types. Anything else, including Double, is
        // stored as its toString text, and a null value is written as a null string, which removes
        // the key.
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            editor.putString(key, object == null ? null : object.toString());
        }
        // apply updates the in-memory preferences at once and writes the file in the background.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The default must match the stored type: reading a key stored as Integer with a String
        // default makes getString throw ClassCastException.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // A null default or any type other than the four above reaches this cast; a Double default
        // throws ClassCastException here.
        return sp.getString(key, (String) defaultObject);
    }
}
