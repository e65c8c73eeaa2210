/*
 * Exposes signinfo read-only; nothing in this class assigns it.
 */
package com.belvotia.pays;

/**
 * 支付宝下单接口返回的签名订单信息
 */
public class Alipay_Result {
    private String signinfo;

    public String getSigninfo() {
        return signinfo;
    }
}
