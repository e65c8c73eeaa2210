/*
 * Renders an activity's decor view, or any laid-out view, into a new ARGB_8888 bitmap by drawing
 * it onto a Canvas.
 */
package com.belvotia.floatwindow.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScreenShot {

    /** 截取Activity当前画面，没有画面时返回null */
    public static Bitmap takeScreenShot(Activity activity) {
        return activity == null ? null : takeScreenShot(activity.getWindow().getDecorView());
    }

    /** 把一个已布局的View画成Bitmap，没有尺寸时返回null */
    public static Bitmap takeScreenShot(View view) {
        // A view that has not been laid out has zero size, and createBitmap would throw on a zero
        // dimension.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // Each pixel takes 4 bytes, so a 1080x1920 view needs about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
