/*
 * Prepares a WebView for SDK pages. It enables JavaScript and DOM storage and fits wide pages to
 * the screen. It keeps every navigation inside this WebView and reports each finished page load to
 * the optional listener.
 */
package com.belvotia.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvotia.interfaces.WebUrlLoadFinishListener;

/**
 * 弹窗网页的通用设置：开启JS与本地存储，在本WebView内打开链接，加载完成时回调
 */
public class WebViewSettingUtil {

    @SuppressLint("SetJavaScriptEnabled")
    public static void setWebView(WebView webView, Activity activity, final WebUrlLoadFinishListener listener) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here stops the system from handing the link
                // to a browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Fires for every finished page, including those reached through links.
                if (listener != null) {
                    listener.onUrlLoadFinish(url);
                }
            }
        });
    }
}
