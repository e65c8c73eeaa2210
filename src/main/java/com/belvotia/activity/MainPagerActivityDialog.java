/*
 * Login window hosting a CustomViewPager with a LoginFragment page and a RegisterUser page, with
 * tab buttons whose colours follow the selected page. onCreate loads views by resource name
 * through Util.getResID, reads the saved prefs into the static pfUser and pfData, and builds both
 * pages. onStart registers a WxLoginReceiver bound to the login page, and onStop removes it and
 * resets RegisterUser.loginMode. The static helpers clear and sp_put rely on the static activity
 * and prefs, so a dialog must have been constructed first, and created first for clear.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvotia.adapter.MyPagerAdapter;
import com.belvotia.service.WxLoginReceiver;
import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.SPUtils;
import com.belvotia.util.Util;
import com.belvotia.view.CustomViewPager;

import java.util.ArrayList;

/**
 * 登录窗口：账号登录页（LoginFragment）与手机注册/登录页（RegisterUser）两个标签页。
 * 打开期间接收微信登录授权返回的code。
 */
public class MainPagerActivityDialog extends Dialog implements View.OnClickListener {
	private CustomViewPager mViewPager;
	private LinearLayout ledi_c1_ll;
	private Button registerButtonUser, c1wanButton;
	private LoginFragment loginFragment;
	private WxLoginReceiver wxLoginReceiver;

	/**
	 * Static so that clear and sp_put can reach it; each new dialog replaces it with its own
	 * activity.
	 */
	private static Activity mActivity;

	public MainPagerActivityDialog(Activity activity, int themeResId) {
		super(activity, themeResId);
		mActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(mActivity, "ledi_mainpager", "layout"));
		setCanceledOnTouchOutside(false);

		mViewPager = (CustomViewPager) findViewById(Util.getResID(mActivity, "ledi_mainpager_viewPager", "id"));
		c1wanButton = (Button) findViewById(Util.getResID(mActivity, "ledi_c1_btn", "id"));
		c1wanButton.setOnClickListener(this);
		ledi_c1_ll = (LinearLayout) findViewById(Util.getResID(mActivity, "ledi_c1_ll", "id"));
		registerButtonUser = (Button) findViewById(Util.getResID(mActivity, "zhuce_btn_user", "id"));
		registerButtonUser.setOnClickListener(this);
		ImageView ledi_c1_iv = (ImageView) findViewById(Util.getResID(mActivity, "ledi_c1_iv", "id"));
		ledi_c1_iv.setOnClickListener(this);
		setUpView();

		// LoginFragment先创建：RegisterUser用到它设置的静态Activity
		loginFragment = new LoginFragment(mActivity, this);
		ArrayList<View> pages = new ArrayList<View>();
		pages.add(loginFragment.getView());
		pages.add(new RegisterUser(mActivity, this).getView());
		// Page order matters: index 0 is the login page and 1 the register page, which selectTab
		// and onClick rely on.
		mViewPager.setAdapter(new MyPagerAdapter(pages));
		selectTab(0);
	}

	/**
	 * 读取本地保存的用户数据
	 */
	public void setUpView() {
		pfUser = mActivity.getSharedPreferences("userInfor.xml", Context.MODE_PRIVATE);
		pfData = mActivity.getSharedPreferences("loadDate.xml", Context.MODE_PRIVATE);
		// Defaults to 0 when the key was never saved.
		Conet.isFirstIndex = pfData.getInt("isFirstIndex", 0);
		Util.init(pfUser, mActivity);
	}

	private void selectTab(int page) {
		mViewPager.setCurrentItem(page);
		// #FAF9F4 marks the selected tab and #E9E9E9 the others; the account tab's button and its
		// container both follow page 0.
		c1wanButton.setBackgroundColor(Color.parseColor(page == 0 ? "#FAF9F4" : "#E9E9E9"));
		ledi_c1_ll.setBackgroundColor(Color.parseColor(page == 0 ? "#FAF9F4" : "#E9E9E9"));
		registerButtonUser.setBackgroundColor(Color.parseColor(page == 1 ? "#FAF9F4" : "#E9E9E9"));
	}

	@Override
	public void onClick(View v) {
		// Views are matched by IDs resolved from their resource names on each click.
		if (v.getId() == Util.getResID(mActivity, "ledi_c1_btn", "id")) {//账号登录
			selectTab(0);
		} else if (v.getId() == Util.getResID(mActivity, "zhuce_btn_user", "id")) {//手机登录
			selectTab(1);
		} else if (v.getId() == Util.getResID(mActivity, "ledi_c1_iv", "id")) {//关闭
			backToGame();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToGame();
		}
		// Only the back key acts, by closing through backToGame; every key returns false.
		return false;
	}

	private void backToGame() {
		// The listener is optional, and the dialog is dismissed either way.
		if (Operate.onBack2GameLinstener != null) {
			Operate.onBack2GameLinstener.onBack2Game();
		}
		dismiss();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new receiver on each start, so that the register here and the unregister in onStop
		// pair up on the same object.
		wxLoginReceiver = new WxLoginReceiver(loginFragment);
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(wxLoginReceiver, WxLoginReceiver.getFilter());
	}

	@Override
	protected void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(wxLoginReceiver);
		// Resets the phone page's mode so the next open starts from 0.
		RegisterUser.loginMode = 0;
	}

	public static void clear() {// 清空保存的用户数据
		// Precondition: setUpView must have run so that pfUser is set. commit writes
		// synchronously.
		pfUser.edit().clear().commit();
	}

	/**
	 * 保存手机登录的账号与密码（prefs "pwd"）
	 */
	public static void sp_put(String k, Object v) {
		// Writes to the "pwd" prefs of the activity last passed to a constructor, not to
		// userInfor.xml, so clear leaves these values alone.
		SPUtils.put(mActivity.getSharedPreferences("pwd", Context.MODE_PRIVATE), k, v);
	}

	public static SharedPreferences pfUser, pfData;
}
