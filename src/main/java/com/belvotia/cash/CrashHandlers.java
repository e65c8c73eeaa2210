/*
 * Singleton default uncaught-exception handler. init installs it once and remembers the handler it
 * replaces. Each crash writes the stack trace to files/crash/<time>.log and then passes the crash
 * on to that earlier handler.
 */
package com.belvotia.cash;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息写入应用files/crash目录，再交给系统默认处理
 */
public class CrashHandlers implements Thread.UncaughtExceptionHandler {
    private static final CrashHandlers instance = new CrashHandlers();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    public static CrashHandlers getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Application context, so the singleton does not keep an Activity alive.
        this.context = context.getApplicationContext();
        // Guards against a second init: without it the handler would record itself as the earlier
        // one and call itself endlessly.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Uses context, so init must run before any crash.
        File dir = new File(context.getFilesDir(), "crash");
        if (dir.exists() || dir.mkdirs()) {
            // The name is the crash time to the second in yyyyMMdd_HHmmss form; two crashes in the
            // same second overwrite one file.
            String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".log";
            try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name)))) {
                ex.printStackTrace(writer);
            } catch (Exception e) {
                Log.e("CrashHandlers", "write crash log failed", e);
            }
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
