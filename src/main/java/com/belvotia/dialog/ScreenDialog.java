/*
 * Keeps the last dialog in a static field. showDialog replaces it with a new non-cancelable
 * dialog. disDialog dismisses it only when one is showing, so calling it twice or before any show
 * does nothing.
 */
package com.belvotia.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.belvotia.util.Util;

/**
 * 快速注册后显示生成的账号和密码（layout ledi_sava_dialog）
 */
public class ScreenDialog {
    public static Dialog dialog;

    public static void showDialog(Activity activity) {
        // Style and layout are resolved by name.
        dialog = new Dialog(activity, Util.getResID(activity, "ledi_myDialogTheme", "style"));
        dialog.setContentView(Util.getResID(activity, "ledi_sava_dialog", "layout"));
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void disDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
