/*
 * Static flag store: getFirstStartState returns true until SaveFirstStartState records false, and
 * that false then persists in its own preferences file. init must run first, because the static sp
 * is null before then.
 */
package com.belvotia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录是否首次启动（首次登录成功后置为false）
 */
public class QTShareprefUtils {
    private static final String KEY_FIRST_START = "first_start";
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("qt_sdk_state", Context.MODE_PRIVATE);
    }

    public static void SaveFirstStartState() {
        sp.edit().putBoolean(KEY_FIRST_START, false).apply();
    }

    public static boolean getFirstStartState() {
        return sp.getBoolean(KEY_FIRST_START, true);
    }
}
