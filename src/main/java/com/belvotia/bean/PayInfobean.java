/*
 * The four display strings start as empty strings, so their getters return non-null unless
 * reassigned; subject and signinfo start as null. subject has a setter but no getter.
 */
package com.belvotia.bean;

/**
 * 支付宝下单信息
 */
public class PayInfobean {
    private String game_name = "";
    private String server_name = "";
    private String amount = "";
    private String currency = "";
    private String subject;
    private String signinfo;

    public String getGame_name() {
        return game_name;
    }

    public String getServer_name() {
        return server_name;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSigninfo() {
        return signinfo;
    }

    public void setSigninfo(String signinfo) {
        this.signinfo = signinfo;
    }
}
