/*
 * Immutable pair of a username and a bind status string, both set once in the constructor.
 */
package com.belvotia.model;

/**
 * 找回账号查询到的账号及其绑定状态
 */
public class QLData {
    private final String username;
    private final String bind;

    public QLData(String username, String bind) {
        this.username = username;
        this.bind = bind;
    }

    public String getUsername() {
        return username;
    }

    public String getBind() {
        return bind;
    }
}
