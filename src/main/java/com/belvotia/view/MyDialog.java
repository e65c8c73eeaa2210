/*
 * Builds a new, non-cancelable loading dialog on each call, using a theme and layout looked up by
 * name; the caller must show and dismiss it.
 */
package com.belvotia.view;

import android.app.Dialog;
import android.content.Context;

import com.belvotia.util.Util;

/**
 * 加载中对话框
 */
public class MyDialog {

    public static Dialog getDialog(Context context) {
        Dialog dialog = new Dialog(context, Util.getResID(context, "ledi_myDialogTheme", "style"));
        dialog.setContentView(Util.getResID(context, "ledi_load_dialog", "layout"));
        dialog.setCancelable(false);
        return dialog;
    }
}
