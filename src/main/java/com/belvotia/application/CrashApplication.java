/*
 * Sets up the process at start: onCreate stores the application context in a static field,
 * installs the crash handler, starts xUtils and calls the SDK's create hook. attachBaseContext
 * runs before onCreate, so the SDK's attach hook comes before all of these, and the SDK's
 * terminate hook runs in onTerminate.
 */
package com.belvotia.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belvotia.cash.CrashHandlers;
import com.belvotia.controller.QTSdkPlatform;

import org.xutils.x;

public class CrashApplication extends Application {
    private static Context context;
    @SuppressLint("HandlerLeak")
    private Handler handlers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message with what set to 1 runs the crash handler's init again on the handler's
            // thread.
            if (msg.what == 1) {
                CrashHandlers.getInstance().init(getApplicationContext());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        //注册错误收集
        CrashHandlers.getInstance().init(getApplicationContext());
        x.Ext.init(this);
        QTSdkPlatform.onApplicationCreate(this);

    }

    /**
     * The application context, set when the process starts.
     */
    public static Context getContext() {
        // Returns null if called before onCreate has assigned the field.
        return context;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        QTSdkPlatform.onApplicationTerminate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        QTSdkPlatform.onApplicationAttachBaseContext(base);
    }
}
