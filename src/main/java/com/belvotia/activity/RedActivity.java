/*
 * Shows a fixed web page in a WebView with JavaScript, DOM storage, file access and zoom enabled.
 * It registers a bridge object named red so the page's script can close the activity. The activity
 * also finishes itself as soon as it stops, so leaving it ends it.
 */
package com.belvotia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belvotia.util.Util;

public class RedActivity extends Activity{
	
	private WebView webView_red;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this, "activity_red",
                "layout"));
		init();
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		webView_red = (WebView) findViewById(Util.getResID(this, "webView_red", "id")); 
		
		webView_red.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView_red.getSettings().setSupportZoom(true);  
		webView_red.getSettings().setDomStorageEnabled(true);		// 设置可以使用localStorage
		webView_red.getSettings().setAllowFileAccess(true);
		webView_red.getSettings().setUseWideViewPort(true);					// 大视图模式
		webView_red.getSettings().setBuiltInZoomControls(true);				// 设置显示缩放按钮
		webView_red.getSettings().setLoadWithOverviewMode(true);			// 和setUseWideViewPort(true)一起使网页自适应
		webView_red.getSettings().setJavaScriptEnabled(true);
		
		webView_red.requestFocus();
		
		// 启用硬件加速
		webView_red.setLayerType(View.LAYER_TYPE_HARDWARE,null);

		webView_red.loadUrl("https://m.gamesite.example/redpacket");
		
		// 供网页 JS 调用关闭页面
		JSHook h = new JSHook();
		webView_red.addJavascriptInterface(h, "red");

	}

	// JS关闭调用方法
	public class JSHook
	{
		@JavascriptInterface
		@SuppressLint("JavascriptInterface")
		public void finish() {
			// Methods called from page JavaScript run on a WebView background thread, so the
			// finish call is posted to the UI thread.
			RedActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RedActivity.this.finish();
				}
			});
		}
	}
	@Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means the page is not kept when the user leaves it; coming back
        // requires starting the activity again.
        finish();
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}	
	
}
