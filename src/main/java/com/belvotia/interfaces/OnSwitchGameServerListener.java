/*
 * WebActivity.switchServer calls this through Operate before finishing.
 */
package com.belvotia.interfaces;

/**
 * 游戏切换区服（由悬浮窗页面发起）
 */
public interface OnSwitchGameServerListener {
    void onSwitchGameServer();
}
