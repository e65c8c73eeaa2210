/*
 * Reads one meta-data entry from this app's manifest and returns it as text.
 */
package com.belvotia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataUtil {

    /*
     * + 读取AndroidManifest文件中的MetaData值
     * + */
    public static String getMetaDataValue(String name, Context context) {
        Object value = null;
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                if (applicationInfo.metaData != null) {
                    value = applicationInfo.metaData.get(name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Non-string values become text by concatenation, so an integer 123 turns into "123". A
        // missing key, absent metaData or any lookup error gives "".
        return value == null ? "" : value + "";
    }

}
