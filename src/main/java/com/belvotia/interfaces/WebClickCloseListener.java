package com.belvotia.interfaces;

/**
 * 网页弹窗的关闭监听
 */
public interface WebClickCloseListener {
}
