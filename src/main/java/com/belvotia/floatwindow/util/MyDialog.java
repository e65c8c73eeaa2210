/*
 * Floating-window menu shown as a Dialog, with one click listener shared by the title and five
 * menu rows. onCreate loads the layout, looks up the views by resource name and attaches the
 * listener. The listener dispatches on the clicked view's id to start activities, dismiss the
 * dialog or hide the float icon. The forum row runs a network lookup on a background thread and
 * posts the outcome as a Message to handler, which opens either the real-name entry screen or the
 * real-name confirmation screen. Every dismiss reports to an optional FloatView.KeyBackListener.
 */
package com.belvotia.floatwindow.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.belvotia.activity.RealName;
import com.belvotia.activity.RealNameSure;
import com.belvotia.controller.QTController;
import com.belvotia.floatwindow.activity.AccountCenterActivity;
import com.belvotia.floatwindow.activity.MoreGamesActivity;
import com.belvotia.floatwindow.activity.PlatformCoinActivity;
import com.belvotia.floatwindow.activity.ServiceActivity;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;

public class MyDialog extends Dialog {
	private View mLayoutForum, mLayoutService, mLayoutScreenShot,
			mLayoutMoreGames, mLayoutAccountCenter, mLayoutClose;
	private ImageView mBtnClose, mBtnForum, mBtnService, mBtnMoreGames,
			mBtnShare, mBtnScreenShot;
	private View.OnClickListener mListener;
	Context mContext;
	private FloatView.KeyBackListener mKeyBackListener;
	private ImageView float_window_title;

	public MyDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/**
	 * The style argument is not read; the theme always comes from the "MyDialogs" style resource
	 * looked up by Util.getResID.
	 */
	public MyDialog(Context context, String style) {
		super(context, Util.getResID(context, "MyDialogs", "style"));
		mContext = context;
	}
	public MyDialog(Context context) {
		super(context);
		mContext = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Transparent window background, so only the layout's own drawing shows around the menu.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		setContentView(Util.getResID(mContext, "float_window_dialogactivity",
				"layout"));
		// These lookups need setContentView to have run first; before it, findViewById would
		// return null and the setOnClickListener calls below would throw.
		mLayoutForum = findViewById(Util.getResID(mContext,
				"float_window_layout_forum", "id"));
		mLayoutService = findViewById(Util.getResID(mContext,
				"float_window_layout_custom_service", "id"));
		mLayoutScreenShot = findViewById(Util.getResID(mContext,
				"float_window_layout_screen_shot", "id"));
		mLayoutMoreGames = findViewById(Util.getResID(mContext,
				"float_window_layout_more_games", "id"));
		mLayoutAccountCenter = findViewById(Util.getResID(mContext,
				"float_window_layout_account_center", "id"));
		mLayoutClose = findViewById(Util.getResID(mContext,
				"float_window_layout_close", "id"));

		mBtnClose = (ImageView) findViewById(Util.getResID(mContext,
				"float_window_float_close", "id"));
		mBtnForum = (ImageView) findViewById(Util.getResID(mContext,
				"float_window_float_forum_image", "id"));
		mBtnService = (ImageView) findViewById(Util.getResID(mContext,
				"float_window_float_custom_service_image", "id"));
		mBtnMoreGames = (ImageView) findViewById(Util.getResID(mContext,
				"float_window_float_more_games_image", "id"));
		mBtnShare = (ImageView) findViewById(Util.getResID(mContext,
				"float_window_float_share_image", "id"));
		mBtnScreenShot = (ImageView) findViewById(Util.getResID(mContext,
				"float_window_float_screen_shot_image", "id"));

		float_window_title = (ImageView) findViewById(Util.getResID(mContext,
				"float_window_title", "id"));

		// Must run before the listener is attached; otherwise mListener is still null and the
		// views get no click handling.
		initListener();
		float_window_title.setOnClickListener(mListener);
		mLayoutForum.setOnClickListener(mListener);
		mLayoutService.setOnClickListener(mListener);

		mLayoutScreenShot.setOnClickListener(mListener);
		mLayoutMoreGames.setOnClickListener(mListener);
		mLayoutAccountCenter.setOnClickListener(mListener);
		mLayoutClose.setOnClickListener(mListener);

	}
	private void initListener() {
		mListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ids are looked up by name on each click. The title test is its own if, but the
				// title id matches none of the later branches, so a title click only dismisses.
				int id=v.getId();
				if (id == Util.getResID(mContext, "float_window_title",
						"id")) {
					MyDialog.this.dismiss();
				}
				if (id == Util.getResID(mContext,
						"float_window_layout_forum", "id")) {
					// The request runs off the main thread; the result goes through handler so the
					// activity starts on the thread that created the dialog.
					new Thread(){
						public void run() {
							try {
								NameValuePair[] data = {
										new NameValuePair(
												"oaid",
												Conet.oaid),
										new NameValuePair(
												"uid",
												Conet.uid) };

								String response = HttpUtil
										.getData(
												Conet.getrealnameSure,
												data);
								System.out
										.println("进入身份证验证接口");
								// A reply that is not JSON, or one missing either field, throws
								// and lands in the catch, which shows a toast and starts nothing.
								JSONObject obj=new JSONObject(response);

								String id_card=obj.getString("id_card");
								String realname =obj.getString("realname");
								// The server marks a user with no verified identity by sending
								// "boom" in both fields.
								if(id_card.equals("boom") && realname.equals("boom")){
									//未验证的人
									Message msg = Message.obtain();
									msg.what = 1;
									handler.sendMessage(msg);
								}else{
									//已经验证过的人
									Conet.realName_=realname;
									Conet.realName2_=id_card;
									Message msg = Message.obtain();
									msg.what = 22;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								QTController.getInstance().showToast("网络异常");
							}}}.start();
				} else if (id == Util.getResID(mContext,
						"float_window_layout_custom_service", "id")) {
					// The service, more-games and screen-shot rows open an activity and leave the
					// dialog open; only the account-center and close rows also dismiss it.
					Intent intent = new Intent(mContext, ServiceActivity.class);
					mContext.startActivity(intent);
				} else if (id == Util.getResID(mContext,
						"float_window_layout_more_games", "id")) {
					Intent intent = new Intent(mContext, MoreGamesActivity.class);
					mContext.startActivity(intent);
				} else if (id == Util.getResID(mContext,
						"float_window_layout_screen_shot", "id")) {
					Intent intent = new Intent(mContext, PlatformCoinActivity.class);
					mContext.startActivity(intent);
				} else if (id == Util.getResID(mContext,
						"float_window_layout_account_center", "id")) {
					Intent intent = new Intent(mContext, AccountCenterActivity.class);
					mContext.startActivity(intent);
					MyDialog.this.dismiss();
				} else if (id == Util.getResID(mContext,
						"float_window_layout_close", "id")) {
					// dismiss calls the KeyBackListener before the float icon is hidden.
					MyDialog.this.dismiss();
					FloatView.hideFloatView();

				}
			}
		};

	}
	/**
	 * Created with no Looper, so it binds to the looper of the thread that constructs the dialog.
	 * A what of 1 opens RealName and 22 opens RealNameSure; any other value is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case 1:
					Intent intent1 = new Intent(mContext, RealName.class);
					mContext.startActivity(intent1);

					break;
				case 22:
					Intent intent2 = new Intent(mContext, RealNameSure.class);
					mContext.startActivity(intent2);
					break;
			}
		}
	};

	/**
	 * Holds a single listener; a later call replaces the earlier one.
	 */
	public void addCallBack(FloatView.KeyBackListener keyBackListener) {
		mKeyBackListener = keyBackListener;

	}

	@Override
	public void dismiss() {
		// The listener is told after the dialog is gone, always with true, on every dismiss path,
		// including the title and account-center rows.
		super.dismiss();
		if (mKeyBackListener != null)
			mKeyBackListener.onClickBack(true);
	}
}
