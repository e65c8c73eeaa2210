/*
 * Immutable snapshot of game info: the values are set once in the constructor and only read
 * afterwards.
 */
package com.belvotia.bean;

/**
 * 初始化接口返回的游戏信息
 */
public class GameInfor {
    private int noticeStatus;
    private int status;
    private String title;
    private String notice;
    private String currency;

    /**
     * Arguments go in the order noticeStatus, status, title, notice, currency; neighbours share a
     * type, so a swap compiles silently.
     */
    public GameInfor(int noticeStatus, int status, String title, String notice, String currency) {
        this.noticeStatus = noticeStatus;
        this.status = status;
        this.title = title;
        this.notice = notice;
        this.currency = currency;
    }

    /** 1：登录前弹出游戏公告 */
    public int getNoticeStatus() {
        return noticeStatus;
    }

    /** 1：登录页显示公告标题，否则滚动显示公告内容 */
    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getNotice() {
        return notice;
    }

    /** 游戏货币名 */
    public String getCurrency() {
        return currency;
    }
}
