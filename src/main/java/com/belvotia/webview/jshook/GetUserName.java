/*
 * Hands WebView JavaScript a fixed user name that is set once at construction.
 */
package com.belvotia.webview.jshook;

import android.webkit.JavascriptInterface;

public class GetUserName {
    private String userName;

    public GetUserName(String userName) {
        this.userName = userName;
    }

    @JavascriptInterface
    public String GetUserName() {
        return userName;
    }
}
