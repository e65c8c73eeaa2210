/*
 * Decodes Base64 text to a UTF-8 string and returns "" for null or empty input; malformed Base64
 * throws from Base64.decode.
 */
package com.belvotia.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 解析平台下发的支付链接（Base64编码）
 */
public class ParseData {

    public static String deciphering(String data) {
        if (data == null || data.equals("")) {
            return "";
        }
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
