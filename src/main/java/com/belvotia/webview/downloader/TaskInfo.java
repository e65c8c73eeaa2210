/*
 * Snapshot of one download, built by DownLoadManager.getAllTask; its values do not follow the task
 * afterwards.
 */
package com.belvotia.webview.downloader;

/**
 * 下载列表中的一项
 */
public class TaskInfo {
    private String taskID;
    private String fileName;
    private long downFileSize;
    private long fileSize;
    private boolean onDownloading;

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDownFileSize(long downFileSize) {
        this.downFileSize = downFileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setOnDownloading(boolean onDownloading) {
        this.onDownloading = onDownloading;
    }

    /** 下载百分比 */
    public int getProgress() {
        // Zero when the size is unknown or not yet set, which avoids dividing by zero. Multiplying
        // before dividing keeps precision: 250000 of 1000000 bytes gives 25.
        return fileSize <= 0 ? 0 : (int) (downFileSize * 100 / fileSize);
    }
}
