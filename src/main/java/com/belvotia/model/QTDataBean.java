/*
 * Mutable holder for a saved username and password. Both fields stay null until their setters are
 * called.
 */
package com.belvotia.model;

/**
 * 保存的账号（用户名与密码）
 */
public class QTDataBean {
    private String username;
    private String pwd;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
