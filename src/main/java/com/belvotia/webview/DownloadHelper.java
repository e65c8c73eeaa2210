/*
 * Lets a page start APK downloads through a bound DownLoadService, binding lazily on the first
 * request. Until the binder arrives the URL waits in pendingUrl; once bound, later calls go
 * straight to the binder. Progress strings from the service reach the page through its
 * onAndroidCallJs function, called on the UI thread.
 */
package com.belvotia.webview;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.webkit.WebView;

import com.belvotia.service.DownLoadService;

/**
 * 页面发起的下载：绑定DownLoadService下载APK，进度以 onAndroidCallJs('cmd_download', 列表) 通知页面
 */
public class DownloadHelper {
    private final Activity activity;
    private final WebView webView;
    private DownLoadService.DownloadBinder binder;
    private String pendingUrl;

    public DownloadHelper(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public boolean downloadApk(String url) {
        if (url == null || url.equals("")) {
            // A null or empty URL is refused before any binding.
            return false;
        }
        if (binder != null) {
            return binder.downloadApk(url);
        }
        // Kept for onServiceConnected; a second call before the connection arrives replaces it.
        pendingUrl = url;
        DownLoadService.bindService(activity, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder = (DownLoadService.DownloadBinder) service;
                binder.start(activity);
                binder.downloadApk(pendingUrl);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Cleared so the next request binds again.
                binder = null;
            }
        }, new DownLoadService.OnDownloadNotifyListener() {
            @Override
            public void onProgressChanged(final String list) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The WebView must be driven from the UI thread. The list sits inside
                        // single quotes, so the page receives it as a string.
                        webView.loadUrl("javascript:onAndroidCallJs('cmd_download','" + list + "')");
                    }
                });
            }
        });
        // True only means the request is waiting for the service; the download starts after
        // binding.
        return true;
    }
}
