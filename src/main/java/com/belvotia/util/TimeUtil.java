/*
 * Formats the current local time to the millisecond with a new formatter per call, so threads
 * share no SimpleDateFormat state; Locale.US keeps the digits ASCII.
 */
package com.belvotia.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /** 当前时间，格式可按字典序排序 */
    public static String getNowTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
