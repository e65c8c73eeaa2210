/*
 * Shows a dialog with two swipeable pages, the views built by RetrievePasswordNew and
 * RetrieveAccount, shown through MyPagerAdapter. onCreate loads the layout by resource name, then
 * init wires the tab buttons and the back image and loads preferences through setUpView before it
 * builds the pages. Tapping a tab moves the pager and swaps the background colors. The static
 * fields mActivity, pfUser and pfData are shared with the static helpers clear, sp_put and sp_get,
 * so those helpers need a dialog to be constructed first, and clear also needs setUpView to have
 * run.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvotia.adapter.MyPagerAdapter;
import com.belvotia.biz.GameInforBiz;
import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;
import com.belvotia.util.UtilOthers;
import com.belvotia.view.CustomViewPager;

import java.util.ArrayList;

public class PwdMainPagerActivityDialog extends Dialog implements View.OnClickListener {
	private CustomViewPager mViewPager;
	LinearLayout ledi_c1_ll;
	ImageView ledi_c1_iv;
	private View acView, pwdView;
	private LinearLayout ledi_linear_pwd;
	private ArrayList<View> fragmentList;
	private Button registerButtonUser, c1wanButton;
	/**
	 * Records the last tab tapped: 0 for the password tab, 2 for the account tab, and 1 until
	 * either is tapped.
	 */
	public int index = 1;
	Display display;
	private WindowManager windowManager;

	/**
	 * Static and overwritten by every constructor, so the static helpers always use the most
	 * recently constructed dialog's activity.
	 */
	private static Activity mActivity;

	public PwdMainPagerActivityDialog(Activity activity, int themeResId) {
		super(activity, themeResId);
		mActivity = activity;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view IDs are looked up by name through Util.getResID rather than through R
		// constants.
		setContentView(Util.getResID(mActivity, "ledi_mainpager_pwd", "layout"));
		setCanceledOnTouchOutside(false);

		windowManager = mActivity.getWindowManager();
		display = windowManager.getDefaultDisplay();
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		ledi_linear_pwd = (LinearLayout) findViewById(Util.getResID(mActivity, "ledi_linear_pwd", "id"));
		mViewPager = (CustomViewPager) findViewById(Util.getResID(mActivity, "ledi_mainpager_viewPager_pwd", "id"));
		c1wanButton = (Button) findViewById(Util.getResID(mActivity, "ledi_c1_btn", "id"));
		c1wanButton.setOnClickListener(this);
		ledi_c1_ll = (LinearLayout) findViewById(Util.getResID(mActivity, "ledi_c1_ll", "id"));
		registerButtonUser = (Button) findViewById(Util.getResID(mActivity, "zhuce_btn_user", "id"));
		registerButtonUser.setOnClickListener(this);
		ledi_c1_iv = (ImageView) findViewById(Util.getResID(mActivity, "ledi_c1_iv", "id"));
		ledi_c1_iv.setOnClickListener(this);
		// 处理主页面与其他页面跳转的数据设置
		setUpView();

		pwdView = new RetrievePasswordNew(mActivity, PwdMainPagerActivityDialog.this).getView();
		acView = new RetrieveAccount(mActivity, PwdMainPagerActivityDialog.this).getView();
		fragmentList = new ArrayList<View>();
		// The order of adding sets the page positions: the password view is page 0 and the account
		// view is page 1.
		fragmentList.add(pwdView);
		fragmentList.add(acView);
		mViewPager.setAdapter(new MyPagerAdapter(fragmentList));
	}

	/**
	 * 测量注册按钮的尺寸
	 */
	private void getSize() {
		registerButtonUser.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							registerButtonUser.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							registerButtonUser.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
						int height = registerButtonUser.getHeight();
						float textSize = registerButtonUser
								.getPaint().getTextSize();
						int dip2px = Util.dip2px(mActivity, 45);
					}
				});
	}

	/**
	 * 读取本地保存的用户数据
	 */
	public void setUpView() {
		pfUser = mActivity.getSharedPreferences("userInfor.xml", Context.MODE_PRIVATE);
		pfData = mActivity.getSharedPreferences("loadDate.xml",
				Context.MODE_PRIVATE);
		// Reads isFirstIndex from loadDate.xml into a shared global, with 0 when it was never
		// saved.
		Conet.isFirstIndex = pfData.getInt("isFirstIndex", 0);
		biz = new GameInforBiz();
		Util.init(pfUser, mActivity);
	}

	/**
	 * pfUser is assigned only in setUpView; until then it is null and this call throws a
	 * NullPointerException. commit writes synchronously.
	 */
	public static void clear() {// 清空保存的用户数据
		SharedPreferences.Editor editor = pfUser.edit();
		editor.clear();
		editor.commit();
	}

	private GameInforBiz biz;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, the registered return-to-game listener is notified, if there is one, and then
		// the dialog closes; every key, back included, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(Operate.onBack2GameLinstener != null){
				Operate.onBack2GameLinstener.onBack2Game();
			}
			this.dismiss();
		}
		return false;
	}

	/**
	 * 界面的点击事件处理
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == Util.getResID(mActivity, "zhuce_btn_user", "id")) {//找回密码
			// The password tab selects page 0 and gets the light color, while the account button
			// and its container turn gray.
			mViewPager.setCurrentItem(0);
			index = 0;
			registerButtonUser.setBackgroundColor(Color.parseColor("#FAF9F4"));
			c1wanButton.setBackgroundColor(Color.parseColor("#E9E9E9"));
			ledi_c1_ll.setBackgroundColor(Color.parseColor("#E9E9E9"));
		} else if (v.getId() == Util.getResID(mActivity, "ledi_c1_btn", "id")) {//找回账号
			mViewPager.setCurrentItem(2);
			index = 2;
			// The account tab reverses the colors: its button and container become light and the
			// password button gray.
			registerButtonUser.setBackgroundColor(Color.parseColor("#E9E9E9"));
			c1wanButton.setBackgroundColor(Color.parseColor("#FAF9F4"));
			ledi_c1_ll.setBackgroundColor(Color.parseColor("#FAF9F4"));
		} else if (v.getId() == Util.getResID(mActivity, "ledi_c1_iv", "id")) {//返回登录
			// The login dialog is opened before this one is dismissed.
			UtilOthers.openLoginDialog(mActivity);
			this.dismiss();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Every time the dialog stops, RegisterUser.loginMode goes back to 0.
		RegisterUser.loginMode = 0;
	}

	private static SharedPreferences sp;

	/**
	 * Writes into the "pwd" preferences file by the runtime type of v; for example, sp_put("k", 5)
	 * autoboxes to Integer and uses putInt. A null or unsupported type returns before commit, so
	 * nothing is saved.
	 */
	public static void sp_put(String k, Object v) {
		sp = mActivity.getSharedPreferences("pwd", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		if (v instanceof String) {
			ed.putString(k, (String) v);
		} else if (v instanceof Integer) {
			ed.putInt(k, (Integer) v);
		} else if (v instanceof Long) {
			ed.putLong(k, (Long) v);
		} else if (v instanceof Boolean) {
			ed.putBoolean(k, (Boolean) v);
		} else if (v instanceof Float) {
			ed.putFloat(k, (Float) v);
		} else {
			return;
		}
		ed.commit();
	}

	/**
	 * The type of the default decides which getter runs; for example, sp_get("k", 0L) reads a long
	 * that defaults to 0. A null or unsupported default gives null, and callers must cast the
	 * result.
	 */
	public static Object sp_get(String k, Object other) {
		sp = mActivity.getSharedPreferences("pwd", Context.MODE_PRIVATE);
		if (other instanceof String) {
			return sp.getString(k, (String) other);
		} else if (other instanceof Integer) {
			return sp.getInt(k, (Integer) other);
		} else if (other instanceof Long) {
			return sp.getLong(k, (Long) other);
		} else if (other instanceof Boolean) {
			return sp.getBoolean(k, (Boolean) other);
		} else if (other instanceof Float) {
			return sp.getFloat(k, (Float) other);
		} else {
			return null;
		}
	}

	public static SharedPreferences pfUser, pfData;

}
