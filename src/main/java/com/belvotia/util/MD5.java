/*
 * Computes a lowercase hex MD5 of a string's UTF-8 bytes, and derives a random key by hashing a
 * random UUID joined with the current time.
 */
package com.belvotia.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class MD5 {

    /** 32位小写十六进制MD5 */
    public static String getMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff makes the byte unsigned so %02x prints two digits: byte -1 becomes ff
                // and 10 becomes 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Java platforms must provide MD5 and UTF-8, so these exceptions are rethrown
            // unchecked instead of being declared.
            throw new IllegalStateException(e);
        }
    }

    /** 每次查询订单使用的新key */
    public static String Stringmd5() {
        return getMD5(UUID.randomUUID().toString() + System.currentTimeMillis());
    }
}
