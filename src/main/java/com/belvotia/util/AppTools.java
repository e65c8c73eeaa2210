/*
 * Static PackageManager helpers: a version name lookup, an installed check, launching an installed
 * app, and a directory listing. A missing package gives "" or false instead of an exception.
 */
package com.belvotia.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppTools {

    public static String getVersionName(Context context) {
        return getPackageVersionName(context, context.getPackageName());
    }

    public static String getPackageVersionName(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // A package without a version name also yields "", so callers never receive null from
            // here.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A package counts as installed when getPackageInfo succeeds.
     */
    public static boolean isPackageExists(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 启动已安装的应用，未安装时不做任何事 */
    public static void startAppSafe(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK lets a non-Activity context start the launch intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** 目录下所有文件名，目录不存在时返回null */
    public static List<String> getFilesAllName(String path) {
        // listFiles also returns null when the path is a plain file or cannot be read. The listing
        // is not recursive and holds absolute paths, not bare names.
        File[] files = new File(path).listFiles();
        if (files == null) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        for (File file : files) {
            names.add(file.getAbsolutePath());
        }
        return names;
    }
}
