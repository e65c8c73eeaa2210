/*
 * Carries APK install results from DownLoadService to a JSHook. getInstallIntent packs an
 * InstallInfo as JSON into an ACTION_INSTALL_STATUS_CHANGE intent. A receiver registered with
 * getFilter unpacks it and calls the hook's success or failure method with the APK path.
 */
package com.belvotia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.belvotia.util.JsonUtils;
import com.belvotia.webview.jshook.JSHook;

public class JsHookInstallReceiver extends BroadcastReceiver{

	public static final String ACTION_INSTALL_STATUS_CHANGE = "action_install_status_change";
	private static final String KEY_JSON = "key_json";
	/**
	 * context is not used. The intent names no component, so it reaches whatever receivers are
	 * registered for the action.
	 */
	public static Intent getInstallIntent(Context context,InstallInfo info){
		Intent installIntent = new Intent(ACTION_INSTALL_STATUS_CHANGE);
		installIntent.putExtra(KEY_JSON, JsonUtils.toJson(info));
		return installIntent;
	}

	public static IntentFilter getFilter(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_INSTALL_STATUS_CHANGE);
		return intentFilter;
	}
	
	JSHook jsHook;
	public JsHookInstallReceiver(JSHook jsHook) {
		this.jsHook = jsHook;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String json = intent.getStringExtra(KEY_JSON);
		if(TextUtils.isEmpty(json))
			return;
		// A missing extra or unparsable JSON ends here without calling the hook.
		InstallInfo info = JsonUtils.object(json, InstallInfo.class);
		if(info == null)
			return;
		if(info.isInstall2BackSuccess)
			jsHook.check2NotifyJsInstallInfoByPath(info.apkPath);
		else
			jsHook.notifyJsInstallFailed(info.apkPath);
	}

	public static class InstallInfo{
		public String apkPath;
		public boolean isInstall2BackSuccess;
	}
}
