/*
 * Download folder at the external storage root, returned without a trailing slash, so callers join
 * names with new File(dir, name).
 */
package com.belvotia.webview.downloader.dbcontrol;

import android.os.Environment;

/**
 * 下载目录（末尾不带"/"）
 */
public class FileHelper {

    public static String getBaseFilePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/44755game";
    }
}
