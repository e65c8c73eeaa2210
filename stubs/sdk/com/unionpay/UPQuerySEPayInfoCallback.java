/* Stand-in for the UnionPay payment SDK (not served by any registry): every payment answers unpaid (user cancelled). */
package com.unionpay;

import android.os.Bundle;

public interface UPQuerySEPayInfoCallback {
    void onResult(String seName, String seType, int cardNumbers, Bundle reserved);

    void onError(String seName, String seType, String errorCode, String errorDesc);
}
