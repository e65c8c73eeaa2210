/*
 * Lazily builds and caches a device id as the MD5 of "oaid" followed by ANDROID_ID. While the
 * application context is missing it returns an empty string without caching it, so a later call
 * can still compute the id. A null ANDROID_ID caches an empty string.
 */
package com.belvotia.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.belvotia.controller.QTSdkPlatform;
import com.belvotia.util.MD5;

/**
 * 设备匿名标识（OAID）：没有厂商OAID服务时，由本机ANDROID_ID派生，应用启动前为空串
 */
public class MsaIdHelper {
    private static final MsaIdHelper instance = new MsaIdHelper();
    private String oaid;

    public static MsaIdHelper getInstance() {
        return instance;
    }

    @SuppressLint("HardwareIds")
    public synchronized String getOaid() {
        if (oaid == null) {
            Context context = QTSdkPlatform.getApplicationContext();
            if (context == null) {
                return "";
            }
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            oaid = androidId == null ? "" : MD5.getMD5("oaid" + androidId);
        }
        return oaid;
    }
}
