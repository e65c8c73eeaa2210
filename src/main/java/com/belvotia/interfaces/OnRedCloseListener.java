/*
 * Single-method callback that receives an Activity argument.
 */
package com.belvotia.interfaces;

import android.app.Activity;

/**
 * 红包窗口关闭（或无需显示）后回调
 */
public interface OnRedCloseListener {
    void close(Activity activity);
}
