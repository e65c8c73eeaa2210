/*
 * Shows a non-cancelable update dialog whose one button downloads the APK through DownLoadManager
 * and hands the file to InstallUtils. The button is disabled while work runs, and its label shows
 * progress. Stop, error, install success and install failure each enable it again, so the player
 * can retry or open the installer again.
 */
package com.belvotia.DownLoad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.Toast;

import com.belvotia.webview.downloader.DownLoadListener;
import com.belvotia.webview.downloader.DownLoadManager;
import com.belvotia.webview.downloader.dbcontrol.FileHelper;
import com.belvotia.webview.downloader.dbcontrol.bean.SQLDownLoadInfo;
import com.belvotia.webview.downloader.installapk.InstallUtils;

/**
 * 强制更新：显示更新内容，下载新版APK并交给系统安装
 */
public class UpDateDialog {
    private AlertDialog dialog;

    public void show(final Activity activity, final String downloadUrl, final String installFileName, String contents) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(contents)
                .setCancelable(false)
                .setPositiveButton("立即更新", null)
                .create();
        dialog.show();
        final Button update = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        update.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Disabled first so that repeated taps cannot start a second download.
                update.setEnabled(false);
                download(activity, downloadUrl, installFileName, update);
            }
        });
    }

    private void download(final Activity activity, String downloadUrl, String installFileName, final Button update) {
        // Where install reads the file, whether it was just downloaded or was already there.
        final String path = FileHelper.getBaseFilePath() + "/" + installFileName;
        DownLoadManager manager = new DownLoadManager(activity);
        manager.setAllTaskListener(new DownLoadListener() {
            @Override
            public void onStart(SQLDownLoadInfo info) {
                update.setText("下载中 0%");
            }

            @Override
            public void onProgress(SQLDownLoadInfo info, boolean isSupportBreakpoint) {
                if (info.getFileSize() > 0) {
                    // Integer percentage, multiplied before dividing: 512 of 2048 bytes gives
                    // 51200 / 2048 = 25%. It is skipped while the total size is zero or less,
                    // which also avoids a division by zero.
                    update.setText("下载中 " + info.getDownloadSize() * 100 / info.getFileSize() + "%");
                }
            }

            @Override
            public void onStop(SQLDownLoadInfo info, boolean isSupportBreakpoint) {
                update.setEnabled(true);
            }

            @Override
            public void onError(SQLDownLoadInfo info) {
                update.setText("重新下载");
                update.setEnabled(true);
                Toast.makeText(activity, "下载失败，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(SQLDownLoadInfo info) {
                install(activity, path, update);
            }
        });
        // The code treats a result of -1 as no download to run and installs straight from path.
        if (manager.addTask(installFileName, downloadUrl, installFileName) == -1) {
            install(activity, path, update);
        }
    }

    /** 交给系统安装；从安装界面回来后可再次点击安装 */
    private void install(final Activity activity, String path, final Button update) {
        InstallUtils.installAPK(activity, path, new InstallUtils.InstallCallBack() {
            @Override
            public void onSuccess() {
                update.setText("安装");
                update.setEnabled(true);
            }

            @Override
            public void onFail(Exception e) {
                update.setText("重新下载");
                update.setEnabled(true);
                Toast.makeText(activity, "安装失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
