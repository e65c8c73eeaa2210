package com.belvotia.bean;

/**
 * Carries an int code, a message and two amounts, money and game_money, each with a getter and
 * setter.
 */
public class MoneyFitstGame {
    private int code;
    private String msg;
    /**
     * Both amounts are kept as strings, so any parsing or arithmetic is left to the callers.
     */
    private String money;
    private String game_money;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getMoney() {
        return money;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getGame_money() {
        return game_money;
    }

    public void setGame_money(String game_money) {
        this.game_money = game_money;
    }
}
