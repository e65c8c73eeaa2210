/*
 * Wraps a web page or an image in a WXMediaMessage and sends it through an IWXAPI that is created
 * and registered with appId on each call. The type argument picks the target scene.
 */
package com.belvotia.util;

import android.app.Activity;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享：type为"1"时分享到朋友圈，否则分享给好友
 */
public class WxShareUtils {

    public static void shareWeb(Activity activity, String appId, String webUrl, String title,
                                String description, Bitmap thumb, String type) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(webUrl));
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            // createScaledBitmap with both sides set forces the thumbnail to 120 by 120, so
            // non-square images are stretched.
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
        }
        send(activity, appId, msg, "webpage", type);
    }

    public static void shareWebP(Activity activity, String appId, Bitmap bitmap, String type) {
        // The image is sent at its full bitmap size, and no thumbnail is set.
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        send(activity, appId, msg, "img", type);
    }

    private static void send(Activity activity, String appId, WXMediaMessage msg, String kind, String type) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, false);
        api.registerApp(appId);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string tags each request with its kind and the send time in
        // milliseconds.
        req.transaction = kind + System.currentTimeMillis();
        req.message = msg;
        // Anything other than exactly "1", including null, goes to a chat session; "1".equals also
        // avoids a null dereference.
        req.scene = "1".equals(type) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
