/*
 * AdWindowInviteUtils passes its type, 2 or 3, when closing with the box ticked.
 */
package com.belvotia.interfaces;

/**
 * 弹窗勾选了“不再显示”，type为弹窗类型
 */
public interface CheckWindowDialogCheckIgnoreListener {
    void onChecked(int type);
}
