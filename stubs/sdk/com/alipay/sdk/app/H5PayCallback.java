/* Stand-in for the Alipay SDK (not served by any registry): every payment answers unpaid (user cancelled). */
package com.alipay.sdk.app;

import com.alipay.sdk.util.H5PayResultModel;

public interface H5PayCallback {
    void onPayResult(H5PayResultModel result);
}
