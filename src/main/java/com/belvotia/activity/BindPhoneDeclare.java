/*
 * Shows a dialog that the back key cannot close, offering to bind a phone after login. Both quit
 * views finish the login without a phone: they store the username, clear Conet.phone, send the
 * login-success notification and dismiss. The confirm button instead opens BindPhoneDialog with
 * the same username and closes this dialog, leaving the success notification to that dialog.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;

public class BindPhoneDeclare {
	private static Activity mActivity;
	private static Button declare_phone_quit, declare_phone_sure;
	private static ImageView declare_phone_qiut_img;
	private static Dialog mDialog;
	private static View.OnClickListener mListener;
	
	public static void onCreateInitBindPhone(Activity activity,String username) {
		mActivity =activity;
		mDialog = new Dialog(mActivity, Util.getResID(mActivity, "ledi_myDialogTheme", "style"));
		// Because the dialog is not cancelable, only the three listened views can close it.
		mDialog.setCancelable(false);
		mDialog.setContentView(Util.getResID(mActivity, "ledi_login_declare_phone", "layout"));
		
		declare_phone_quit = (Button)mDialog.findViewById(Util.getResID(mActivity, "declare_phone_quit", "id"));
		declare_phone_sure = (Button)mDialog.findViewById(Util.getResID(mActivity, "declare_phone_sure", "id"));
		declare_phone_qiut_img = (ImageView)mDialog.findViewById(Util.getResID(mActivity, "declare_phone_qiut_img", "id"));
		
		mListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The quit button and the quit image run the same steps, so either one completes
				// login with an empty phone.
				if (v.getId() == Util.getResID(mActivity,"declare_phone_quit", "id")) {
					Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
					Conet.userName = username;
					Conet.phone = "";
					Operate.sendLoginSuccessNotify();
					mDialog.dismiss();
				} else if (v.getId() == Util.getResID(mActivity,"declare_phone_qiut_img", "id")) {
					Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
					Conet.userName = username;
					Conet.phone = "";
					Operate.sendLoginSuccessNotify();
					mDialog.dismiss();
				} else if (v.getId() == Util.getResID(mActivity,"declare_phone_sure", "id")) {
					// The next dialog is built before this one is dismissed; the username is
					// passed on because Conet.userName is not set yet on this path.
					BindPhoneDialog.onCreateInit(mActivity,username);
					mDialog.dismiss();
				}
			}
		};
		declare_phone_quit.setOnClickListener(mListener);
		declare_phone_sure.setOnClickListener(mListener);
		declare_phone_qiut_img.setOnClickListener(mListener);
		mDialog.show();
	}
}
