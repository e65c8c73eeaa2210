package com.belvotia.util;

/**
 * 退出回调
 *
 */
public interface Sdk44755QuitListener {
    //确定按钮回调
    void onQuickNotify(boolean isSure);
}
