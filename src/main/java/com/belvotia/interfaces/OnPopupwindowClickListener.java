/*
 * Single callback; the caller supplies both the tag and the row position.
 */
package com.belvotia.interfaces;

/**
 * 账号下拉列表中某一项被点击：tag区分点击的控件，position为行号
 */
public interface OnPopupwindowClickListener {
    void onClick(int tag, int position);
}
