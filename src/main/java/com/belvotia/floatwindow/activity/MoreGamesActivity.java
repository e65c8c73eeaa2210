/*
 * Shows a web page in a WebView, with the screen title set from a string resource and JavaScript
 * and DOM storage turned on. The back key first steps back through the WebView's history. Once
 * there is no history left, it falls through to the normal activity handling, which closes the
 * screen.
 */
package com.belvotia.floatwindow.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvotia.util.Util;

/**
 * 更多游戏
 */
public class MoreGamesActivity extends FatherActivity {
	private WebView mWebView;
	private TextView mTextTitle;
	private String mUrl = "http://m.gamecenter.example";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this,"float_window_moregamesactivity", "layout"));
		mTextTitle = (TextView) findViewById(Util.getResID(this,"float_window_title_text_msg", "id"));
		mTextTitle.setText(Util.getResID(this,"float_window_more_games", "string"));

		mWebView = (WebView) findViewById(Util.getResID(this,"float_window_webview_moregames", "id"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.loadUrl(mUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The key is consumed only while history exists, so the last back press still reaches the
		// default handler and finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Stopping the load before dropping the reference keeps the page from continuing to load
		// after the screen is gone.
		mWebView.stopLoading();
		mWebView = null;
	}
}
