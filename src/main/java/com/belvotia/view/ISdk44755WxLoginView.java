/*
 * Single callback that receives the code returned by WeChat login authorisation.
 */
package com.belvotia.view;

/**
 * 接收微信登录授权返回的code
 */
public interface ISdk44755WxLoginView {
    void onWxLoginReturnCode(String code);
}
