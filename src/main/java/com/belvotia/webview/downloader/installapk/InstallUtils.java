/*
 * Hands an APK file to the system installer and reports the result through InstallCallBack. It
 * calls onFail for a missing file or a failed launch, and onSuccess once the same activity pauses
 * and later resumes. A lifecycle listener on the application watches that activity and removes
 * itself on resume or destroy. onSuccess therefore means the user came back, not that the
 * installation succeeded.
 */
package com.belvotia.webview.downloader.installapk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 安装APK：交给系统安装器，用户回到本页面后回调onSuccess
 */
public class InstallUtils {

    public interface InstallCallBack {
        void onSuccess();

        void onFail(Exception e);
    }

    public static void installAPK(final Activity activity, String apkPath, final InstallCallBack callBack) {
        File file = new File(apkPath);
        // A null activity is also reported as a missing file.
        if (activity == null || !file.exists()) {
            callBack.onFail(new FileNotFoundException(apkPath));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            callBack.onFail(e);
            return;
        }
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Set on pause, so a resume that happens before the installer has covered the activity
            // does not count.
            private boolean left;

            @Override
            public void onActivityPaused(Activity a) {
                if (a == activity) left = true;
            }

            @Override
            public void onActivityResumed(Activity a) {
                if (a == activity && left) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    callBack.onSuccess();
                }
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // The activity was destroyed without coming back, so the listener goes away and
                // neither callback fires.
                if (a == activity) application.unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }

    /** 用浏览器打开下载地址，可在任意线程调用 */
    public static void installAPKWithBrower(Activity activity, String url) {
        // Unlike installAPK, an exception from startActivity reaches the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
