/*
 * Eager singleton over a private SharedPreferences file that stores string values. init must run
 * before putString or getString, because sp stays null until then. Writes use apply, so they reach
 * disk asynchronously.
 */
package com.belvotia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 平台账号存储（当前账号与账号列表）
 */
public class QTSPUtils {
    private static final QTSPUtils instance = new QTSPUtils();
    private SharedPreferences sp;

    public static QTSPUtils getInstance() {
        return instance;
    }

    public void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("qt_sdk_account", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }
}
