/*
 * Receives WeChat SDK callbacks in its own activity. It builds the API client with an app id read
 * from cached server-init JSON, then hands the launching intent to the SDK, which calls back onReq
 * or onResp with this activity as handler. Login responses are sorted by error code: a successful
 * auth code is passed inside the app by a local broadcast whose intent WxLoginReceiver builds, and
 * the other outcomes show a toast. Every other response type is handled as a share result.
 */
package com.belrevio.qitianledi.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.belvotia.bean.InitSdkServerInfoBean;
import com.belvotia.service.WxLoginReceiver;
import com.belvotia.util.JsonUtils;
import com.belvotia.util.SPUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * @Description: 微信回调界面
 **/
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Responses whose getType() equals this value take the login branch; all others count as
     * shares.
     */
    public int WX_LOGIN = 1;
    private IWXAPI api;
    private BaseResp resp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to an empty string when no server-init JSON has been cached.
        String str = (String) SPUtils.get(this, "key_init_server_info_json", "");

        InitSdkServerInfoBean bean = JsonUtils.object(str, InitSdkServerInfoBean.class);
        // appId stays null when the JSON is missing or has no bl section, and createWXAPI then
        // receives null.
        String appId = null;
        if(bean != null && bean.getBl() != null){
            appId = bean.getBl().getWx_appid();
        }

        api = WXAPIFactory.createWXAPI(this, appId, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Any incoming request only shows its toString text, then the activity closes.
        Toast.makeText(getApplication(), baseReq.toString(), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == WX_LOGIN) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Toast.makeText(getApplication(), "微信登录拒绝", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(getApplication(), "微信登录取消", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // The cast holds only because the type check above picked out a login
                    // response.
                    SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                    String code = resp.code;
                    // The code goes out only in-process through LocalBroadcastManager, so
                    // receivers in other apps never see it.
                    LocalBroadcastManager.getInstance(this)
                            .sendBroadcast(WxLoginReceiver.getLoginIntent(this, code));
                    finish();
                    break;
                default:
                    Toast.makeText(getApplication(), "微信登录失败", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        } else {
            // In the share branch only denial shows a message; cancel and success just close, and
            // only these three codes finish the activity here.
            System.out.println("------------分享回调------------");
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Toast.makeText(this, "分享拒绝", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    finish();
                    break;
            }
        }
    }
}
