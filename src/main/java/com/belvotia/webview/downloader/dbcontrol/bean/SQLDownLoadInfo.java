/*
 * Progress record for one download. The id, URL and file name are fixed at creation; the download
 * thread updates the two sizes, which listeners and getAllTask read.
 */
package com.belvotia.webview.downloader.dbcontrol.bean;

/**
 * 一个下载任务的进度信息
 */
public class SQLDownLoadInfo {
    private final String taskID;
    private final String url;
    private final String fileName;
    /**
     * Bytes in the .tmp so far, counting a resumed offset.
     */
    private long downloadSize;
    /**
     * Resume offset plus the response length; when the server gives no length it is the offset
     * minus one, for example -1 for a fresh download.
     */
    private long fileSize;

    public SQLDownLoadInfo(String taskID, String url, String fileName) {
        this.taskID = taskID;
        this.url = url;
        this.fileName = fileName;
    }

    public String getTaskID() {
        return taskID;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
