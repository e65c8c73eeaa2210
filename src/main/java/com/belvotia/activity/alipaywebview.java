/*
 * Loads the "url" intent extra in a transparent WebView and hands payment-app links to other apps.
 * onCreate sets the layout and calls initWebview. The WebViewClient it installs passes every
 * navigation through parseScheme. URLs containing platformapi/startapp are parsed as intent URIs
 * and started as browsable activities; all others load in the same WebView.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.belvotia.util.Util;

public class alipaywebview extends Activity
{

	private WebView webview;
	String url;
	/**
	 * Static reference to the newest instance, set in onCreate and used there as the context for
	 * resource lookups.
	 */
	public static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activity = this;
		url = getIntent().getStringExtra("url");
		setContentView(Util.getResID(activity, "ledi_alipay_webview", "layout"));
		webview = (WebView) findViewById(Util.getResID(activity,
				"webview_recharge_alipay", "id"));
		webview.setBackgroundColor(Color.TRANSPARENT);
		initWebview();
	};

	private void initWebview()
	{
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(false);
		settings.setBuiltInZoomControls(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);
		webview.loadUrl(url);
		webview.setWebViewClient(new WebViewClient()
		{

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{

				// Every navigation is handled here and true is returned, so the WebView never
				// loads a URL on its own. If the intent cannot be parsed or started, a toast asks
				// the user to install the payment client.
				if (!parseScheme(url))
				{
					view.loadUrl(url);
				} else
				{
					try
					{
						Intent intent = Intent.parseUri(url,
								Intent.URI_INTENT_SCHEME);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						// With the component cleared, the system picks the target activity from
						// the rest of the parsed intent.
						intent.setComponent(null);
						startActivity(intent);
					} catch (Exception e)
					{
						Toast.makeText(alipaywebview.this, "请安装支付宝客户端使用支付", Toast.LENGTH_LONG).show();
					}
				}
				return true;
			}

		});
	}

	Handler myHandler = new Handler();
	Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
		}
	};

	// 返回true表示需要跳转到支付宝客户端
	public boolean parseScheme(String string)
	{
		// A web-other URL schedules the empty runnable after 10 seconds, and a startapp URL
		// cancels any pending run.
		if (string.contains("platformapi/startapp"))
		{
			myHandler.removeCallbacks(runnable);
			return true;
		} else if (string.contains("web-other"))
		{
			myHandler.postDelayed(runnable, 10000);
		}
		return false;
	}
}
