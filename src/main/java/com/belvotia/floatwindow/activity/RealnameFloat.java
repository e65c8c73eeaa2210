/*
 * Builds and shows a real-name verification dialog over the calling activity. It collects a name
 * and an ID number and submits them on a background thread, together with the logged-in user id
 * and the game id. The activity, the dialog and both inputs are static fields shared by
 * onCreateInit and networkrequest, so a request always reads the text fields bound by the latest
 * onCreateInit call. A response code of 200 dismisses the dialog and, when ispay is true, starts
 * the recharge web screen. Other outcomes are reported by toast.
 */
package com.belvotia.floatwindow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belvotia.activity.BuyRechargeActivity_webview;
import com.belvotia.controller.QTController;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.Conets;
import com.belvotia.util.Util;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RealnameFloat {
	private static Activity mActivity;
	private static Dialog dialog;
	private static ImageView realnameback;
	private static EditText pay_realname;
	private static EditText pay_realname2;

	public static void onCreateInit(Context context, final Boolean allowClose, final Boolean ispay) {
		boolean sameActivity = mActivity == context; // 换了界面就在新界面上建对话框
		mActivity = (Activity) context;

		// A Dialog belongs to the activity it was built with, so a new one is made when none
		// exists or the host changed; otherwise the same dialog is reused and its content is
		// replaced below.
		if (dialog == null || !sameActivity) {
			dialog = new Dialog(mActivity, Util.getResID(mActivity, "AlertDialog_full", "style"));
		} else {
			dialog.show();
		}

		// The content view is reset on every call, so the views fetched next are fresh and their
		// listeners capture the current allowClose and ispay values.
		dialog.setContentView(Util.getResID(mActivity, "ledi_pay_realname_new", "layout"));
		realnameback = (ImageView) dialog.findViewById(Util.getResID(mActivity, "realname_back", "id"));
		if (allowClose) {
			realnameback.setVisibility(View.VISIBLE);
			realnameback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			realnameback.setVisibility(View.GONE);
		}

		pay_realname = (EditText) dialog.findViewById(Util.getResID(mActivity, "pay_realname", "id"));
		pay_realname2 = (EditText) dialog.findViewById(Util.getResID(mActivity, "pay_realname2", "id"));
		Button button = (Button) dialog.findViewById(Util.getResID(mActivity, "pay_realname_yes2", "id"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				System.out.println("pay_realname:" + pay_realname.getText().toString().length());

				// Checks run in order: a blank name, then a blank ID number; whitespace-only input
				// counts as blank, and only when both fields have text does the request start.
				if (pay_realname.getText().toString().trim().equals("")) {
					QTController.getInstance().post2MainThread(new Runnable() {
						@Override
						public void run() {
							QTController.getInstance().showToast("姓名不能为空");
						}
					});
				} else if (pay_realname2.getText().toString().trim().equals("")) {
					QTController.getInstance().post2MainThread(new Runnable() {
						@Override
						public void run() {
							QTController.getInstance().showToast("身份证号不能为空");
						}
					});
				} else if (pay_realname2.getText().toString().length() < 1) {
					QTController.getInstance().post2MainThread(new Runnable() {
						@Override
						public void run() {
							QTController.getInstance().showToast("请输入身份证号");
						}
					});
				} else {
					networkrequest(ispay);
				}

			}
		});
		// The back key never dismisses the dialog; allowClose alone decides whether touching
		// outside or the back image can close it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(allowClose);
		dialog.show();
	}

	/**
	 * The HTTP call runs on a new thread so the UI thread is not blocked; ispay is carried through
	 * to decide what happens after a successful check.
	 */
	private static void networkrequest(final Boolean ispay) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				NameValuePair[] pairs = new NameValuePair[] {
						new NameValuePair("user_id", Conets.login_uid),
						new NameValuePair("realname", pay_realname.getText()
								.toString().trim()),
						new NameValuePair("id_card", pay_realname2.getText()
								.toString().trim()),
						new NameValuePair("game_id", Conet.gid) };
				String str = HttpUtil.getData(Conet.IdentityVerification, pairs);
				System.out.println("networkrequest:" + str);
				try {
					// An empty response is treated as a failed check; a non-empty one must parse
					// as JSON, or the catch below shows the failure toast.
					if (str.equals("")) {
						QTController.getInstance().post2MainThread(new Runnable() {
							@Override
							public void run() {
								QTController.getInstance().showToast("认证失败");
							}
						});
					} else {
						final JSONObject data = new JSONObject(str);
						// A response with no code key shows no toast and leaves the dialog open.
						if (data.has("code")) {
							// Example: {"code":200} dismisses the dialog and, when ispay is true,
							// opens BuyRechargeActivity_webview on the main thread;
							// {"code":400,"msg":"x"} shows "x".
							if (data.getInt("code") == 200) {
								QTController.getInstance().showToast("认证成功");
								dialog.dismiss();

								QTController.getInstance().post2MainThread(new Runnable() {
									@Override
									public void run() {
										QTController.getInstance().showToast("认证成功");
										if (ispay) {
											Intent intent = new Intent(mActivity,
													BuyRechargeActivity_webview.class);
											mActivity.startActivity(intent);
										}

									}
								});

							} else {
								// If msg is absent, this getString throws, and the outer catch
								// shows the generic failure toast instead.
								System.out.println("shibai=" + data.getString("msg"));
								QTController.getInstance().post2MainThread(new Runnable() {
									@Override
									public void run() {
										try {
											QTController.getInstance().showToast(data.getString("msg"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					QTController.getInstance().post2MainThread(new Runnable() {
						@Override
						public void run() {
							QTController.getInstance().showToast("认证失败");
						}
					});
				}
			}
		}).start();
	}
}
