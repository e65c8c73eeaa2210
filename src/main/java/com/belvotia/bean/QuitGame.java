/*
 * Immutable holder of one recommended game's img, name, url, discount and gameid, all set once in
 * the constructor.
 */
package com.belvotia.bean;

/**
 * 退出窗口推荐的游戏
 */
public class QuitGame {
    private final String img;
    private final String name;
    private final String url;
    private final String discount;
    private final String gameid;

    /**
     * All five arguments are strings, so swapping two of them compiles silently.
     */
    public QuitGame(String img, String name, String url, String discount, String gameid) {
        this.img = img;
        this.name = name;
        this.url = url;
        this.discount = discount;
        this.gameid = gameid;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getDiscount() {
        return discount;
    }

    public String getGameid() {
        return gameid;
    }
}
