/*
 * Shows and dismisses two untitled, non-cancelable dialogs from layouts looked up by name, each
 * kept in its own static field so a later dismiss call can reach it.
 */
package com.belvotia.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class DialogUtil {

	public static Dialog dialog;

	public static void showDialog(Context mContext) {
		dialog = new Dialog(mContext);
		// The no-title feature must be requested before setContentView, or Android throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(Util.getResID(mContext, "webview", "layout"));
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void disDialog() {
		// Calling this before showDialog dereferences a null field; a second showDialog replaces
		// the reference held here.
		dialog.dismiss();
	}

	public static Dialog dialog_red;

	public static void showDialogRed(Context mContext) {
		dialog_red = new Dialog(mContext);
		dialog_red.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog_red.setContentView(Util.getResID(mContext, "activity_red", "layout"));
		dialog_red.setCancelable(false);
		dialog_red.show();
	}

	public static void disDialogRed() {
		dialog_red.dismiss();
	}

}
