/*
 * Gives the host game static entry points. onApplicationCreate stores the application context and
 * initialises the shared-preference helper, and requestEventToSend registers an event handler with
 * the controller's event manager. Posting to the main thread is passed on to QTController, so
 * QTController.controllerInit must run before those calls and before requestEventToSend is given a
 * non-null handler. The lifecycle and activity callbacks only log their own names.
 */
package com.belvotia.controller;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.belvotia.event.handler.EventToSendHandler;
import com.belvotia.utils.QTLog;
import com.belvotia.utils.QTShareprefUtils;

public class QTSdkPlatform {
    static String TAG = "KKGameSdkPlatform";

    /**
     * Set by onApplicationCreate and returned by getApplicationContext; null before that call. It
     * is separate from QTController's context, which controllerInit sets.
     */
    static Context mApplication;

    protected static QTSdkPlatform instance;

    public interface PlatformInitCompleteCallback {
        void onPlatformInitComplete(int status, String message);
    }

    /**
     * Holds the last handler passed to requestEventToSend, which may be null.
     */
    protected static EventToSendHandler eventToSendHandler;

    public static void onApplicationCreate(Context mainApplication) {
        mApplication = mainApplication;
        QTShareprefUtils.init(mainApplication);
        QTLog.i("onApplicationCreate");
    }

    public static EventToSendHandler getEventToSendHandler() {
        return eventToSendHandler;
    }

    /***
     * 请求监听上报事件
     */
    public static void requestEventToSend(EventToSendHandler handler) {
        // A null handler is not registered but still overwrites the stored one. An earlier handler
        // stays registered with the event manager, since nothing here unregisters it.
        if (handler != null) {
            QTController.getInstance().getEventManager().registerEventHandler(handler);
        }
        eventToSendHandler = handler;
    }

    public static void onApplicationTerminate(Context mainApplication) {
        QTLog.i("onApplicationTerminate");
    }

    public static void onApplicationAttachBaseContext(Context base) {
        QTLog.i("onApplicationAttachBaseContext");
    }


    /**
     * 返回 onApplicationCreate 中保存的 Context
     */
    public static Context getApplicationContext() {
        return mApplication;
    }

    /**
     * Does nothing when callback is null; otherwise the callback runs at once on the calling
     * thread with status and message unchanged.
     */
    public static void notifyPlatformInitComplete(PlatformInitCompleteCallback callback, int status, String message) {
        if (callback != null) {
            callback.onPlatformInitComplete(status, message);
        }
    }

    public static void post2MainThread(Runnable runnable) {
        // Throws NullPointerException if QTController.controllerInit has not run yet, because
        // getInstance then returns null.
        QTController.getInstance().post2MainThread(runnable);
    }

    public static void post2MainThreadDelayed(Runnable runnable, long delayMillis) {
        QTController.getInstance().post2MainThreadDelayed(runnable, delayMillis);
    }



    public static void onActivityResume(Activity mainActivity) {
        QTLog.i("onActivityResume");
    }

    public static void onActivityPause() {
        QTLog.i("onActivityPause");
    }

    public static void onActivityStart() {
        QTLog.i("onActivityStart");
    }

    public static void onActivityStop() {
        QTLog.i("onActivityStop");
    }

    public static void onActivityRestart() {
        QTLog.i("onActivityRestart");
    }

    public static void onActivityNewIntent(Intent intent) {
        QTLog.i("onActivityNewIntent");
    }

    public static void onActivityDestory() {
        QTLog.i("onActivityDestory");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        QTLog.i("onActivityResult");
    }

    public static void onActivityBackPressed() {
        QTLog.i("onActivityBackPressed");
    }

    public static void onActivityConfigurationChanged(Configuration newConfig) {
        QTLog.i("onActivityConfigurationChanged");
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        QTLog.i("onRequestPermissionsResult");
    }


    /**
     * @param hasFocus true:获取焦点， false 失去焦点
     */
    public static void onWindowFocusChanged(boolean hasFocus) {
        QTLog.i("ActivityOnWindowFocusChanged");
    }

    public  static void requestKKPlatformInit(final Application mainApplication, final Context sdkEntryContext, final QTSdkPlatform.PlatformInitCompleteCallback callback) {

    }

}
