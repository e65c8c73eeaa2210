/*
 * Callbacks that DownLoadManager posts to the main thread: onStart, then onProgress once per read
 * buffer, then one of onStop, onError or onSuccess. The flag passed is the manager's breakpoint
 * setting.
 */
package com.belvotia.webview.downloader;

import com.belvotia.webview.downloader.dbcontrol.bean.SQLDownLoadInfo;

/**
 * 下载任务状态回调（在主线程执行）
 */
public interface DownLoadListener {
    void onStart(SQLDownLoadInfo sqlDownLoadInfo);

    void onProgress(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint);

    void onStop(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint);

    void onError(SQLDownLoadInfo sqlDownLoadInfo);

    void onSuccess(SQLDownLoadInfo sqlDownLoadInfo);
}
