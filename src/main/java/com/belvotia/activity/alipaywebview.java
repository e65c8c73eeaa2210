package com.belvotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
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
		WebSettings localWebSettings = webview.getSettings();
		localWebSettings.setJavaScriptEnabled(true);
		localWebSettings.setAllowFileAccess(false);
		localWebSettings.setBuiltInZoomControls(true);
		localWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		localWebSettings.setDomStorageEnabled(true);
		localWebSettings.setGeolocationEnabled(true);
		webview.loadUrl(url);
		webview.setWebViewClient(new WebViewClient()
		{

			@Override
			public void onPageStarted(WebView paramWebView, String paramString,
					Bitmap paramBitmap)
			{
				super.onPageStarted(paramWebView, paramString, paramBitmap);
			}

			@Override
			public void onPageFinished(WebView paramWebView, String url)
			{
				super.onPageFinished(paramWebView, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{

				if (!parseScheme(url))
				{
					view.loadUrl(url);
				} else
				{
					try
					{
						Uri uri = Uri.parse(url);
						Intent intent = Intent.parseUri(url,
								Intent.URI_INTENT_SCHEME);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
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
	Runnable runable = new Runnable()
	{
		@Override
		public void run()
		{
		}
	};

	// 返回true表示需要跳转到支付宝客户端
	public boolean parseScheme(String string)
	{
		if (string.contains("platformapi/startapp"))
		{
			myHandler.removeCallbacks(runable);
			return true;
		} else if (string.contains("web-other"))
		{
			myHandler.postDelayed(runable, 10000);
		}
		return false;
	}
}
