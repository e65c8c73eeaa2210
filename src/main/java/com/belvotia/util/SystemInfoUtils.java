/*
 * Thin wrappers that return the context's package name and its version name through AppTools,
 * which gives "" when none is found.
 */
package com.belvotia.util;

import android.content.Context;

public class SystemInfoUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersionName(Context context) {
        return AppTools.getVersionName(context);
    }
}
