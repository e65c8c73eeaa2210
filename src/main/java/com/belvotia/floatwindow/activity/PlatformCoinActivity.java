/*
 * Shows a titled screen whose WebView loads a fixed announcement page with JavaScript enabled. The
 * nested client keeps link navigation inside the same WebView. It loads each requested URL itself
 * and reports the request as handled, so links are not passed to another app.
 */
package com.belvotia.floatwindow.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belvotia.util.Util;

/**
 * 充值
 */
public class PlatformCoinActivity extends FatherActivity {
	private TextView mTextTitle;
	private TextView mTextDiscount;// 优惠
	private TextView mTextRechargeMoney;// 充值金额
	private TextView mTextAfterRecharge;// 充值后金额
	private TextView mTextRechargeHint;// 充值提示
	private WebView webview;
	Context mContext;

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this, "float_window_platformcoinactivity", "layout"));

		mTextTitle = (TextView) findViewById(Util.getResID(this, "float_window_title_text_msg", "id"));
		mTextTitle.setText(Util.getResID(this, "float_window_recharge", "string"));
		
		// The WebView is looked up by the id name "kefu_", so the layout must declare a view under
		// exactly that name.
		webview = (WebView) findViewById(Util.getResID(this, "kefu_", "id"));

		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl("https://api.gamecenter.example/announcement/info");
		webview.setWebViewClient(new HelloWebViewClient());
	}

	/**
	 * Returning true after view.loadUrl tells the WebView the navigation was handled here, so
	 * every followed link opens in this same view.
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

}
