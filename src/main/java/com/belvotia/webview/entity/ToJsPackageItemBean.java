/*
 * Public fields describe a package's name, local status and version.
 */
package com.belvotia.webview.entity;

/**
 * 通知页面的应用包状态
 */
public class ToJsPackageItemBean {
    public String packageName;
    public String localStatus;
    public String versionName;
    public int versionCode;
}
