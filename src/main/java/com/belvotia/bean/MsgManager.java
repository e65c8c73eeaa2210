/*
 * Schedules tasks on the main looper by MsgKey, keeping the current task for each key in a map
 * guarded by the class lock.
 */
package com.belvotia.bean;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * 按键管理定时任务：同一键的新任务替换旧任务，移除后不再执行
 */
public class MsgManager {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<MsgKey, MsgTask> tasks = new HashMap<MsgKey, MsgTask>();

    public static synchronized void startMsgTask(final MsgKey key, final MsgTask task) {
        // This only drops the map entry; an earlier posted Runnable stays queued and exits on its
        // identity check.
        removeMsgTask(key);
        tasks.put(key, task);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (MsgManager.class) {
                    // Identity check: if the key was removed or given another task, the stale
                    // callback exits. The task runs outside the lock so that other callers are not
                    // blocked.
                    if (tasks.get(key) != task) {
                        return;
                    }
                    tasks.remove(key);
                }
                task.run();
            }
        }, task.getDelay());
    }

    public static synchronized void removeMsgTask(MsgKey key) {
        if (key != null) {
            tasks.remove(key);
        }
    }
}
