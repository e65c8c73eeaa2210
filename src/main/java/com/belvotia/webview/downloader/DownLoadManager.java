/*
 * Runs HTTP downloads into FileHelper's folder, one thread per task, with tasks keyed by id in
 * insertion order. Each task streams its body into name.tmp, renames it to name when complete, and
 * then leaves the map. Stopped or failed tasks stay in the map and can be restarted. Every state
 * change is posted to the main thread for the one shared listener. stopAllTask only clears flags
 * that the read loop checks, leaving the .tmp for a later resume when breakpoints are on.
 */
package com.belvotia.webview.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belvotia.webview.downloader.dbcontrol.FileHelper;
import com.belvotia.webview.downloader.dbcontrol.bean.SQLDownLoadInfo;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 多任务下载器：文件下载到FileHelper.getBaseFilePath()，先写入.tmp，完成后改名；
 * 支持断点时从.tmp已有长度续传。回调在主线程执行
 */
public class DownLoadManager {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Every method that touches the map holds this object's lock; LinkedHashMap keeps getAllTask
     * in the order tasks were added.
     */
    private final Map<String, Task> tasks = new LinkedHashMap<String, Task>();
    private DownLoadListener listener;
    /**
     * Read by a task when its thread starts, to choose the resume offset.
     */
    private boolean supportBreakpoint;
    /**
     * Used only in thread names.
     */
    private String userID = "AllUsers";

    public DownLoadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void changeUser(String userID) {
        this.userID = userID;
    }

    public void setSupportBreakpoint(boolean supportBreakpoint) {
        this.supportBreakpoint = supportBreakpoint;
    }

    public void setAllTaskListener(DownLoadListener listener) {
        this.listener = listener;
    }

    /** 添加并开始下载；任务已存在或文件已下载完成时返回-1 */
    public synchronized int addTask(String taskID, String url, String fileName) {
        // Only the finished file counts; a leftover .tmp does not stop the task from being added
        // again.
        if (tasks.containsKey(taskID) || new File(FileHelper.getBaseFilePath(), fileName).exists()) {
            return -1;
        }
        Task task = new Task(new SQLDownLoadInfo(taskID, url, fileName));
        tasks.put(taskID, task);
        task.start();
        return 1;
    }

    public synchronized ArrayList<TaskInfo> getAllTask() {
        ArrayList<TaskInfo> list = new ArrayList<TaskInfo>();
        for (Task task : tasks.values()) {
            TaskInfo info = new TaskInfo();
            info.setTaskID(task.info.getTaskID());
            info.setFileName(task.info.getFileName());
            info.setDownFileSize(task.info.getDownloadSize());
            info.setFileSize(task.info.getFileSize());
            // running is volatile and read here without any per-task lock.
            info.setOnDownloading(task.running);
            list.add(info);
        }
        return list;
    }

    public synchronized void startAllTask() {
        for (Task task : tasks.values()) {
            // Restarts each stopped or failed task on a new thread, resuming from its .tmp when
            // breakpoints are on.
            if (!task.running) {
                task.start();
            }
        }
    }

    public synchronized void stopAllTask() {
        for (Task task : tasks.values()) {
            // The thread sees this before its next read; a thread blocked in read stops only after
            // that read returns or times out.
            task.running = false;
        }
    }

    private synchronized void finish(Task task) {
        // Called only after a successful rename.
        tasks.remove(task.info.getTaskID());
    }

    private void post(final Runnable runnable) {
        mainHandler.post(runnable);
    }

    private class Task implements Runnable {
        final SQLDownLoadInfo info;
        volatile boolean running;

        Task(SQLDownLoadInfo info) {
            this.info = info;
        }

        void start() {
            // Set before the thread starts, so getAllTask and startAllTask see the task as running
            // at once.
            running = true;
            new Thread(this, "download-" + userID + "-" + info.getTaskID()).start();
        }

        @Override
        public void run() {
            File dir = new File(FileHelper.getBaseFilePath());
            File tmp = new File(dir, info.getFileName() + ".tmp");
            post(new Runnable() {
                @Override
                public void run() {
                    // Posted before any setup, so a failure right afterwards still yields onStart
                    // followed by onError.
                    if (listener != null) listener.onStart(info);
                }
            });
            try {
                if (!dir.exists() && !dir.mkdirs()) {
                    throw new java.io.IOException("cannot create " + dir);
                }
                // Resume point: a 300000-byte .tmp sends Range: bytes=300000-.
                long start = supportBreakpoint && tmp.exists() ? tmp.length() : 0;
                HttpURLConnection conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(20000);
                if (start > 0) {
                    conn.setRequestProperty("Range", "bytes=" + start + "-");
                }
                int code = conn.getResponseCode();
                // Only 200 and 206 are accepted; any other status, such as 416, ends in onError.
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new java.io.IOException("HTTP " + code);
                }
                // A 200 means the whole file is coming, so writing restarts at 0.
                if (code == HttpURLConnection.HTTP_OK) {
                    start = 0;
                }
                // Total size: an offset of 300000 plus a 206 body of 700000 gives 1000000. An
                // unknown length (-1) makes it the offset minus one.
                info.setFileSize(start + conn.getContentLength());
                RandomAccessFile out = new RandomAccessFile(tmp, "rw");
                // Cuts off anything past the offset, so a full restart cannot leave old bytes at
                // the end.
                out.setLength(start);
                out.seek(start);
                InputStream in = conn.getInputStream();
                byte[] buffer = new byte[8192];
                long done = start;
                int n;
                // running is checked before each read of up to 8192 bytes, and each read posts one
                // progress callback.
                while (running && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    info.setDownloadSize(done);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onProgress(info, supportBreakpoint);
                        }
                    });
                }
                in.close();
                out.close();
                // Stopped: the .tmp file and the map entry stay for a later start.
                if (!running) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onStop(info, supportBreakpoint);
                        }
                    });
                    return;
                }
                // Once the final name exists, addTask refuses this file from then on.
                if (!tmp.renameTo(new File(dir, info.getFileName()))) {
                    throw new java.io.IOException("cannot rename " + tmp);
                }
                running = false;
                finish(this);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onSuccess(info);
                    }
                });
            } catch (Exception e) {
                // Any failure, including a bad status or a failed rename, leaves the task in the
                // map, not running, with its .tmp kept.
                e.printStackTrace();
                running = false;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onError(info);
                    }
                });
            }
        }
    }
}
