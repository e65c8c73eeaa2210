/*
 * Runs the RedBeforeLoginUtils flow with the stage code 3 and a null third argument.
 */
package com.belvotia.activity;

import android.app.Activity;

import com.belvotia.util.RedBeforeLoginUtils;

/**
 * 初始化成功后的弹窗：服务器要求时显示登录前红包
 */
public class LediDialog {
    private static final int INIT_SDK = 3;

    public static void quick(Activity activity) {
        new RedBeforeLoginUtils().init(activity, INIT_SDK, null);
    }
}
