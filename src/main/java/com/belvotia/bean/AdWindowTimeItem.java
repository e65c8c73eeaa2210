/*
 * Holds type, countdown and url with getters only; the class has no setters or constructor
 * arguments.
 */
package com.belvotia.bean;

/**
 * 登录后弹窗排期中的一项：type 1为红包弹窗，2、3为邀请页弹窗
 */
public class AdWindowTimeItem {
    private int type;
    private int time;
    private String url;

    public int getType() {
        return type;
    }

    /** 弹窗倒计时（秒） */
    public int getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }
}
