/*
 * ViewPager that ignores touch. Not intercepting leaves events to its children, and returning
 * false from onTouchEvent means it never pages, so pages change only through calls such as
 * setCurrentItem.
 */
package com.belvotia.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 禁止手指滑动翻页的ViewPager，只由标签按钮切换页面
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
