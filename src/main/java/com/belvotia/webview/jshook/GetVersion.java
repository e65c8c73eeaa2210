/*
 * Gives WebView JavaScript the app's version name, read through SystemInfoUtils with the stored
 * context on each call.
 */
package com.belvotia.webview.jshook;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.belvotia.util.SystemInfoUtils;

public class GetVersion {

    private Context context;

    public GetVersion(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public String getVersion() {
        return SystemInfoUtils.getAppVersionName(context);
    }
}
