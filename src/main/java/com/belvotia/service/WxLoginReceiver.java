/*
 * Delivers a login code to an ISdk44755WxLoginView through a broadcast. getLoginIntent puts the
 * code into an ACTION_WX_LOGIN_NOTIFY intent. A receiver built with the view and registered with
 * getFilter passes any non-empty code to onWxLoginReturnCode.
 */
package com.belvotia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.belvotia.view.ISdk44755WxLoginView;

public class WxLoginReceiver extends BroadcastReceiver{

	public static final String ACTION_WX_LOGIN_NOTIFY = "action_wx_login_notify";
	private static final String KEY_WX_CODE = "key_wx_code";
	/**
	 * context is not used. The intent names no component, so any receiver registered for the
	 * action gets it.
	 */
	public static Intent getLoginIntent(Context context,String code){
		Intent loginIntent = new Intent(ACTION_WX_LOGIN_NOTIFY);
		loginIntent.putExtra(KEY_WX_CODE,code);
		return loginIntent;
	}

	public static IntentFilter getFilter(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_WX_LOGIN_NOTIFY);
		return intentFilter;
	}
	
	ISdk44755WxLoginView wxLoginView;
	public WxLoginReceiver(ISdk44755WxLoginView wxLoginView) {
		this.wxLoginView = wxLoginView;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String code = intent.getStringExtra(KEY_WX_CODE);
		// An empty code or a null view drops the broadcast without a callback.
		if(TextUtils.isEmpty(code))
			return;
		if(wxLoginView==null)
			return;
		wxLoginView.onWxLoginReturnCode(code);
	}
}
