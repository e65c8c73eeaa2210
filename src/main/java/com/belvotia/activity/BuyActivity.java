package com.belvotia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;

import java.util.Timer;

public class BuyActivity extends Activity {

	private Dialog dialog;
	private WebView mWebView;
	private String urls;
	private String orderid;
	private Timer timer;
	private long timeout = 10 * 1000;// 设置超时时间,单位毫秒
	private Handler mHandler = new Handler();
	private boolean ispaySuccess = false;// 是否支付成功,默认没有支付成功

	@SuppressLint({ "SetJavaScriptEnabled" })
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Util.getResID(this, "ledi_g_buy", "layout"));

		Intent intent = getIntent();
		urls = intent.getStringExtra("url");
		orderid = intent.getStringExtra("orderid");

		mWebView = (WebView) findViewById(Util.getResID(this, "webview", "id"));

		WebSettings wsett = mWebView.getSettings();
		wsett.setJavaScriptCanOpenWindowsAutomatically(true);
		wsett.setSupportZoom(true);
		wsett.setDomStorageEnabled(true);
		wsett.setAllowFileAccess(true);
		wsett.setUseWideViewPort(true);
		wsett.setBuiltInZoomControls(true);
		wsett.setLoadWithOverviewMode(true);
		wsett.setJavaScriptEnabled(true); // 设定支持javascript

		mWebView.requestFocus();

		mWebView.setWebViewClient(new WebViewClient() {

			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Checked when navigation starts, so the success URL is acted on without the
				// WebView needing to load it.
				if (url.startsWith("payment://success")) {
					// Stored in Operate so other code can reach the started intent; the bundle
					// passes the order id to the service.
					Operate.startServiceIntent = new Intent("com.test.intentservice");
					Bundle bundle = new Bundle();
					bundle.putString("orderid", orderid);
					Operate.startServiceIntent.putExtras(bundle);
					startService(Operate.startServiceIntent);
					ispaySuccess = true;
					
					if (Operate.sdk44755PayCallBack != null) {
						Operate.sdk44755PayCallBack.paySuccess(Conet.uid, Conet.money);
					}
					finish();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});

		mWebView.loadUrl(urls);
	}

	@Override
	protected void onDestroy() {
		// Any exit that never reached the success URL, including the back key, reports "支付失败" to
		// the callback.
		if (ispaySuccess) {
			if (Operate.sdk44755PayCallBack != null) {
				Operate.sdk44755PayCallBack.paySuccess(Conet.uid, Conet.money);
			}
		} else {
			if (Operate.sdk44755PayCallBack != null) {
				Operate.sdk44755PayCallBack.payFail("支付失败");
			}
		}
		finish();
		super.onDestroy();
	};
	
	/**
	 * Loading dialog centered on screen; dialogDismiss checks for null, so it can be called before
	 * dialogShow.
	 */
	public void dialogShow() {
		dialog = new Dialog(BuyActivity.this, Util.getResID(
				BuyActivity.this, "ledi_myDialogTheme", "style"));
		dialog.setContentView(Util.getResID(BuyActivity.this,
				"ledi_load_dialog", "layout"));
		Window window = dialog.getWindow();
		window.getAttributes();
		window.setGravity(Gravity.CENTER);
		dialog.show();
	}

	public void dialogDismiss() {
		if(dialog!=null) {
			dialog.dismiss();	
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, not auto-repeats, starts the service; returning true skips
		// the default back handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			Operate.startServiceIntent = new Intent("com.test.intentservice");
			Bundle bundle = new Bundle();
			bundle.putString("orderid", orderid);
			Operate.startServiceIntent.putExtras(bundle);
			startService(Operate.startServiceIntent);
            finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
