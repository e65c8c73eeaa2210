package com.belvotia.util;

/**
 * 悬浮窗按钮回调
 *
 */
public interface Sdk44755FloatViewListener {
    //切换帐号点击
    void onChangeAccountButtonClicked();
}
