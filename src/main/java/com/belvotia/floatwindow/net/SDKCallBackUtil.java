/*
 * Callback pair for SDKOKHttpUtils; SDKOKHttpUtils posts both methods to the main looper.
 */
package com.belvotia.floatwindow.net;

import okhttp3.Call;

/**
 * SDKOKHttpUtils的回调，在主线程执行
 */
public class SDKCallBackUtil {

    public interface CallBackString {
        void onFailure(Call call, Exception e);

        void onResponse(String response);
    }
}
