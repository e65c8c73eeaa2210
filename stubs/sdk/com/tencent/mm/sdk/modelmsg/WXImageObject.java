/* Stand-in for the WeChat open SDK (not served by any registry): acts as an installed WeChat that grants sign-in; shares report cancelled. */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public final class WXImageObject {
    public Bitmap image;

    public WXImageObject(Bitmap image) {
        this.image = image;
    }
}
