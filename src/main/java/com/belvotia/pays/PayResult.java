/*
 * Splits the raw result on semicolons and keeps the text inside resultStatus={...}; all other
 * parts are ignored.
 */
package com.belvotia.pays;

/**
 * 解析支付宝支付结果：resultStatus={..};memo={..};result={..}
 */
public class PayResult {
    private String resultStatus = "";

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                // For "resultStatus={9000};memo={}" this yields "9000". A null input, or no
                // matching part, leaves the status as "".
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }

    /** 9000为支付成功 */
    public String getResultStatus() {
        return resultStatus;
    }
}
