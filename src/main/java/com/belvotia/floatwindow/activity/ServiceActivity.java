/*
 * Shows the customer-service page in a WebView titled from a string resource, passing Conet.gid as
 * the gid query parameter. JavaScript is enabled. The nested client reloads each followed link in
 * the same view instead of handing it to another app.
 */
package com.belvotia.floatwindow.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belvotia.util.Conet;
import com.belvotia.util.Util;

/**
 * 在线客服
 */
public class ServiceActivity extends FatherActivity {

	private TextView mTextViewQq;
	private WebView webview;
    private WebSettings mSettings;
	private TextView mTextTitle;
	private String mQq = "1000000001";


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this,"float_window_customserviceactivity", "layout"));
		
		mTextTitle = (TextView) findViewById(Util.getResID(this,"float_window_title_text_msg", "id"));
		mTextTitle.setText(Util.getResID(this,"float_window_custom_service", "string"));
		
		webview = (WebView) findViewById(Util.getResID(this, "webview2", "id"));
		webview.getSettings().setJavaScriptEnabled(true);
		// Conet.gid is joined into the query string as it is, without encoding.
		webview.loadUrl("http://m.gamecenter.example/kefu/info?gid="+Conet.gid);
		webview.setWebViewClient(new HelloWebViewClient());
	}


	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
