/*
 * Holds a password and an int state; the class has setters but no getters.
 */
package com.belvotia.bean;

/**
 * 当前用户：密码与支付状态
 */
public class User {
    private String password;
    private int state;

    public void setPassword(String password) {
        this.password = password;
    }

    public void setState(int state) {
        this.state = state;
    }
}
