/* Stand-in for the Alipay SDK (not served by any registry): every payment answers unpaid (user cancelled). */
package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {
    /** 支付结果码；6001为用户取消。只有测试代码会改它 */
    static String resultStatus = "6001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public String getVersion() {
        return "15.8.0";
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        String memo = "9000".equals(resultStatus) ? "" : "用户中途取消";
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={}";
    }

    /** 拦截支付宝H5收银台地址，结果回给callback */
    public boolean payInterceptorWithUrl(String url, boolean showPayLoading, final H5PayCallback callback) {
        if (url == null || !url.contains("alipay")) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(new H5PayResultModel(resultStatus, ""));
            }
        }).start();
        return true;
    }
}
