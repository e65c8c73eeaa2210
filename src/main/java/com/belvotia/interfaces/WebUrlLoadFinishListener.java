/*
 * AdWindowInviteUtils uses this to start its countdown once its own URL finishes loading.
 */
package com.belvotia.interfaces;

/**
 * 网页加载完成
 */
public interface WebUrlLoadFinishListener {
    void onUrlLoadFinish(String url);
}
