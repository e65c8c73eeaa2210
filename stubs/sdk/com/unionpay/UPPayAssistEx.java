/* Stand-in for the UnionPay payment SDK (not served by any registry): every payment answers unpaid (user cancelled). */
package com.unionpay;

import android.content.Context;
import android.util.Log;

public class UPPayAssistEx {
    public static final int PLUGIN_VALID = 0;
    /** 最近一次交给云闪付的订单流水号 */
    static String lastTn;

    public static boolean checkWalletInstalled(Context context) {
        return true;
    }

    public static int getSEPayInfo(Context context, UPQuerySEPayInfoCallback callback) {
        callback.onError("", "", "01", "no SE pay on this device");
        return PLUGIN_VALID;
    }

    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        lastTn = tn;
        Log.i("UPPayAssistEx", "pay_result=cancel tn=" + tn);
        return PLUGIN_VALID;
    }
}
