/* Stand-in for Baidu Mobile Statistics (not served by any registry): records nothing and changes nothing. */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
