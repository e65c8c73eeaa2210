/*
 * Public fields pair a file name with its progress value.
 */
package com.belvotia.webview.downloader;

/**
 * 通知页面的下载进度
 */
public class DownloadTaskItemBean {
    public int progress;
    public String fileName;
}
