package com.belvotia.bean;

/**
 * Holds a single ip string, read through getIp.
 */
public class IPBean {
    private String ip;

    public String getIp() {
        return ip;
    }
}
