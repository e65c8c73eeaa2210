/*
 * Holds the init response: r is the result code, data holds verify and pay_verify, and bl holds
 * the third-party ids. There are only getters, so the fields keep their defaults (0 or null)
 * unless assigned. Check data and bl for null before using them.
 */
package com.belvotia.bean;

/**
 * 初始化接口（g=get）返回内容
 */
public class InitSdkServerInfoBean {
    private int r;
    private DataBean data;
    private BlBean bl;

    public int getR() {
        return r;
    }

    public DataBean getData() {
        return data;
    }

    public BlBean getBl() {
        return bl;
    }

    public static class DataBean {
        private String verify;
        private String pay_verify;

        public String getVerify() {
            return verify;
        }

        public String getPay_verify() {
            return pay_verify;
        }
    }

    /** 第三方登录与分享的应用id */
    public static class BlBean {
        private String wx_appid;
        private String qq_appid;
        private String wb_appkey;

        public String getWx_appid() {
            return wx_appid;
        }

        public String getQq_appid() {
            return qq_appid;
        }

        public String getWb_appkey() {
            return wb_appkey;
        }
    }
}
