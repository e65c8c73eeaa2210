/*
 * Plain data holder that pairs an APK name with an install status, through public fields and
 * matching accessors.
 */
package com.belvotia.webview.entity;

public class ToJsInstallInfoBean {

    public String apkName;
    public String installStatus;

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getInstallStatus() {
        return installStatus;
    }

    public void setInstallStatus(String installStatus) {
        this.installStatus = installStatus;
    }
}
