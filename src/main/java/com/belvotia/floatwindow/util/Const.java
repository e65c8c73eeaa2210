/*
 * Builds a yyyyMMdd_HHmmss time string, 15 characters, in the default time zone with US-locale
 * digits.
 */
package com.belvotia.floatwindow.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Const {

    /** 截图文件名用的时间串 */
    public static String dateFormat() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }
}
