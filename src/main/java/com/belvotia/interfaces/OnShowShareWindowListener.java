/*
 * AdWindowInviteUtils implements this to restyle its ad dialog on the UI thread.
 */
package com.belvotia.interfaces;

/**
 * 页面请求显示分享窗口
 */
public interface OnShowShareWindowListener {
    void onShowShareWindow();
}
