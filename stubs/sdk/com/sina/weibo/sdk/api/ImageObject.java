/* Stand-in for the Weibo SDK (not served by any registry): a share sends nothing and ends as cancelled. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public Bitmap image;

    public void setImageObject(Bitmap bitmap) {
        image = bitmap;
    }
}
