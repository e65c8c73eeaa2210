/*
 * Side page opened from the float ball. A WebView loads the float page with gid, qid, uid and
 * username from Conet as query parameters, and exposes JS interfaces for hooks, install checks,
 * version, user name and local login. The same JSHook also gets install broadcasts through a
 * receiver that is registered in onCreate and unregistered in onDestroy. The two public methods
 * notify the game through Operate's static listeners and then finish.
 */
package com.belvotia.floatwindow.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvotia.service.JsHookInstallReceiver;
import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;
import com.belvotia.webview.jshook.GetUserName;
import com.belvotia.webview.jshook.GetVersion;
import com.belvotia.webview.jshook.IsAvilible;
import com.belvotia.webview.jshook.JSHook;
import com.belvotia.webview.jshook.Login;

/**
 * 悬浮球打开的侧边页。页面可用的JS接口：android（JSHook）、isAvilible（应用安装状态）、
 * version（版本）、user（用户名）、login（本地账号）
 */
public class WebActivity extends FatherActivity {
	public static final String FLOAT_URL = "http://m.gamecenter.example/float/index";
	private WebView mWebView;
	private JsHookInstallReceiver installReceiver;

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this, "ledi_flow_webview", "layout"));
		mWebView = (WebView) findViewById(Util.getResID(this, "mWebView", "id"));
		// JavaScript must be on for the page to call the interfaces added below, and DOM storage
		// lets the page keep local data.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		JSHook jsHook = new JSHook(this, mWebView, Conet.qid);
		mWebView.addJavascriptInterface(jsHook, "android");
		mWebView.addJavascriptInterface(new IsAvilible(this, mWebView), "isAvilible");
		mWebView.addJavascriptInterface(new GetVersion(this), "version");
		mWebView.addJavascriptInterface(new GetUserName(Conet.userName), "user");
		mWebView.addJavascriptInterface(new Login(this), "login");
		// The receiver is built around the same JSHook the page uses, so install events reach that
		// hook.
		installReceiver = new JsHookInstallReceiver(jsHook);
		registerReceiver(installReceiver, JsHookInstallReceiver.getFilter());
		mWebView.loadUrl(FLOAT_URL + "?gid=" + Conet.gid + "&qid=" + Conet.qid + "&uid=" + Conet.uid
				+ "&username=" + Conet.userName);
	}

	/** 切换账号：通知游戏并关闭侧边页 */
	public void accountQuitUserName() {
		// Operate's listeners are static and may be unset; the page closes either way.
		if (Operate.floatViewListener != null) {
			Operate.floatViewListener.onChangeAccountButtonClicked();
		}
		finish();
	}

	/** 切换区服：通知游戏并关闭侧边页 */
	public void switchServer() {
		if (Operate.onSwitchGameServerListener != null) {
			Operate.onSwitchGameServerListener.onSwitchGameServer();
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first. With no history left it falls through to the default
		// handling, which closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// This unregister matches the registration in onCreate; skipping it would leak the
		// receiver.
		unregisterReceiver(installReceiver);
		mWebView.destroy();
		super.onDestroy();
	}
}
