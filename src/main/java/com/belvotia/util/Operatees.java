/*
 * Reports game events to a server: login, role info and payment. Each public report method stores
 * its arguments and the caller's activity in static fields. It then fills device and channel
 * values from the installtip preferences, SPUtils and manifest meta-data, and starts a new thread
 * that sends everything with HttpUtil.getData. A successful login response starts a second request
 * for identity-authentication state, whose handlers post UI work back to the main thread. sp_put
 * and sp_get read the static activity, so a report method must run first.
 */
package com.belvotia.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.belvotia.activity.MsaIdHelper;
import com.belvotia.controller.QTController;
import com.belvotia.event.EventToSendEvent;
import com.belvotia.floatwindow.activity.RealnameFloat;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.utils.QTShareprefUtils;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Operatees {
    /**
     * Reassigned on every sp_put and sp_get call, and always points at the installtip preferences.
     */
    private static SharedPreferences sp;

    /**
     * Set by each report method and read by the preference helpers, the worker threads and the
     * real-name float, so it holds the activity that reported last.
     */
    private static Activity activity;


    private static String channelInfo;
    static long installTimestamp;

    /**
     * 登录上报
     * @param act   //上下文 activity
     * @param uid  //cp登陆 用户id
     * @param userName //cp 登录用户名
     */
    public static void dologin(Activity act,String uid,String userName){
        // Goes through redEnvelopeToShow, which calls dologinhelp with the same arguments whatever
        // the first-start state is.
        redEnvelopeToShow(act,uid,userName);
    }

    private static void dologinhelp(Activity act, String uid, String userName) {
        // Must be assigned before the sp_get calls below, which open the preferences through this
        // activity.
        activity = act;
        Conets.UID = uid;
        Conets.Username = userName;
        // A String default makes sp_get return a String, so toString just passes the value on.
        Conet.imei2 = sp_get("imei", "").toString();
        Conets.sdkTypes = sp_get("sdkTypes", "").toString();
        Conet.qid = (String) SPUtils.get(act, "channel_ids_44755", "");
        // A missing or empty stored channel id falls back to the manifest's.
        if (TextUtils.isEmpty(Conet.qid)) {
            Conet.qid = Util.getMetaData(activity, "channel_id_44755");
        }
        // gid is filled from meta-data only while it is still empty, so a value set earlier is
        // kept.
        if (TextUtils.isEmpty(Conet.gid)) {
            Conet.gid = Util.getMetaData(activity, "game_id_44755");
        }
        Conet.oaid = MsaIdHelper.getInstance().getOaid();
        Log.e("oaid", "dologin" + Conet.oaid);
        Conet.phone = UtilOthers.InitSIM(activity);
        // The request is built and sent on a new thread. The parameter array reads the static
        // fields when the thread runs, so a report started in between can change what is sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 执行HTTP请求，获取数据
                NameValuePair[] param = {new NameValuePair("uID", Conets.UID),
                        new NameValuePair("username", UtilOthers.string2Unicode(Conets.Username)),
                        new NameValuePair("imei", Conet.imei2),
                        new NameValuePair("mobile",Conet.phone),

                        new NameValuePair("oaid", Conet.oaid),
                        new NameValuePair("package", Conets.sdkTypes),
                        new NameValuePair("productCode", Conets.productCode),
                        new NameValuePair("productKey", Conets.ProductKey),
                        new NameValuePair("type", "2"),
                        new NameValuePair("gid", Conet.gid),
                        new NameValuePair("qid", Conet.qid),
                        new NameValuePair("SDKVersion", "2.0.4"),
                        new NameValuePair("gameVersion", AppTools.getVersionName(activity)),
                };
                String response = HttpUtil.getData(Conets.logininfo, param);
                Log.i("login", response + "登录成功");
                Log.i("mobile", "手机号："+Conet.phone);
                // A null response is ignored after being logged. Only status 1 counts as a
                // successful login.
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.has("status")) {
                            int status = json.getInt("status");
                            if (status == 1) {
                                // login_uid is kept for the later role and payment reports and
                                // also keys the authentication query.
                                Conets.login_uid = json.getString("login_uid");
                               IsIdentityAuthentication(json.getString("login_uid"));

                                if (json.has("login_username")) {
                                    Conets.login_username = json.getString("login_username");
                                }
                                // getString throws JSONException when phone is absent. The catch
                                // below then ends processing; since this is the last step, only
                                // phonetell stays unset.
                                if(!json.getString("phone").isEmpty()){
                                    Conets.phonetell = json.getString("phone");
                                }

                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Asks whether the logged-in user has passed identity authentication and acts on
     * result.authenticate. A value of 0 shows the real-name float, starts the watch and calls
     * setClosedreconnectWs(false). A value of 2 only shows the float, and 1 dispatches
     * EventToSendEvent.SUCCESS. Any other value, or a code other than 200, does nothing.
     */
    private static void IsIdentityAuthentication(final String login_uid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 执行HTTP请求，获取数据
                NameValuePair[] param = {

                        new NameValuePair("user_id", login_uid),

                };
                String response = HttpUtil.getData(Conet.IsIdentityAuthenticationt, param);
                Log.i("login", response + "实名认证查询成功");

                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.has("code")) {
                            int code = json.getInt("code");
                            if (code == 200) {
                                if (json.has("result")) {
                                    // result is read as a string and parsed again. This works
                                    // whether the server sends a nested object or a JSON string,
                                    // because getString on an object returns its text.
                                    JSONObject result = new JSONObject(json.getString("result"));
                                    if (result.has("authenticate")) {
                                        int authenticate = result.getInt("authenticate");
                                        if (authenticate == 0) {
                                            //显示实名认证
                                            QTController.getInstance().post2MainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    RealnameFloat.onCreateInit(activity,false,false);
                                                    Operate.getInstance().startRealNameWatch();
                                                    QTController.getInstance().setClosedreconnectWs(false);
                                                }
                                            });


                                        }
                                        if (authenticate == 2) {
                                            //显示实名认证
                                            QTController.getInstance().post2MainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    RealnameFloat.onCreateInit(activity,false,false);
                                                }
                                            });


                                        }
                                        if(authenticate == 1){
                                            // This event is dispatched straight from the worker
                                            // thread, not posted like the float branches.
                                            QTController.getInstance().getEventManager().dispatchEvent(new EventToSendEvent(EventToSendEvent.SUCCESS));
                                        }

                                    }

                                }

                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    protected static void redEnvelopeToShow(final Activity act, final String uid, final String username) {


        final boolean firstStart = QTShareprefUtils.getFirstStartState();
        if(firstStart){
            dologinhelp(act,uid,username);
        }else{
            dologinhelp(act,uid,username);
        }
    }

    /**
     * 角色上报
     * @param activity
     * @param sid  区服id
     * @param sName //区服名称
     * @param roleName //角色名称
     * @param roleId//角色id
     * @param roleLevel //角色等级
     * @param vip //vip
     * @param roleCreateTime 角色创建时间
     */
    public static void roleInfo1(Activity activity, String sid, String sName, String roleName,
                                 String roleId, String roleLevel, String vip, String roleCreateTime ){
        // The static activity is stored first so the sp_get and sp_put calls below have one to
        // work with.
        Operatees.activity = activity;
        Conets.ServerID = sid;
        Conets.ServerName = sName;
        Conets.GameRoleName = roleName;
        Conets.GameRoleID = roleId;
        Conets.GameUserLevel = roleLevel;
        Conets.VipLevel = vip;
        Conets.RoleCreateTime = roleCreateTime;
        // phonetell is taken from preferences here, replacing any value the login response put in
        // memory.
        Conets.phonetell = sp_get("phonetell", "").toString();
        Conet.imei2 = sp_get("imei", "").toString();
        Conets.sdkTypes = sp_get("sdkTypes", "").toString();
        Conet.qid = (String) SPUtils.get(activity, "channel_ids_44755", "");
        if (TextUtils.isEmpty(Conet.qid)) {
            Conet.qid = Util.getMetaData(activity, "channel_id_44755");
        }
        if (TextUtils.isEmpty(Conet.gid)) {
            Conet.gid = Util.getMetaData(activity, "game_id_44755");
        }
        Conet.oaid = MsaIdHelper.getInstance().getOaid();
        Log.e("oaid", "roleinfo1" + Conet.oaid);
        Conet.phone = UtilOthers.InitSIM(activity);
        // The SIM-derived number is also stored under "phone" in installtip.
        sp_put("phone",Conet.phone);
        Log.i("手机号：","手机号："+Conet.phone);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 执行HTTP请求，获取数据
                NameValuePair[] param = {
                        new NameValuePair("sid", Conets.ServerID),
                        new NameValuePair("sName", UtilOthers.gbEncoding(Conets.ServerName)),
                        new NameValuePair("roleName", UtilOthers.string2Unicode(Conets.GameRoleName)),
                        new NameValuePair("roleId", Conets.GameRoleID),
                        new NameValuePair("roleLevel", Conets.GameUserLevel),
                        new NameValuePair("vip", Conets.VipLevel),
                        new NameValuePair("yuanbao", Conets.GameBalance),
                        new NameValuePair("roleCreateTime", Conets.RoleCreateTime),
                        new NameValuePair("imei",Conet.imei2),
                        new NameValuePair("mobile",Conet.phone),
                        new NameValuePair("oaid", Conet.oaid),
                        new NameValuePair("package",Conets.sdkTypes),
                        new NameValuePair("type", "2"),
                        new NameValuePair("gid", Conet.gid),
                        new NameValuePair("qid", Conet.qid),
                        new NameValuePair("phonetel",Conets.phonetell),
                        new NameValuePair("login_uid", Conets.login_uid),//用户ID
                };
                // yuanbao carries Conets.GameBalance, which this method does not set. login_uid is
                // whatever the last successful login stored. The response is only logged.
                String response = HttpUtil.getData(Conets.roleInfo, param);
                Log.i("角色上报：", response + "角色上报成功");
                Log.e("角色上报sid", Conets.ServerID);

            }
        }).start();
    }

    /**
     * 支付上报
     * @param activity
     * @param sid
     * @param sName
     * @param roleName
     * @param roleId
     * @param cpOrderID
     * @param goodsName
     * @param Count
     * @param Amount
     * @param goodsID
     * @param extrasParams
     * @param orderStaus
     */
    public static void Payment(Activity activity, String sid, String sName, String roleName, String roleId, String cpOrderID, String goodsName,
                               int Count,double Amount,String goodsID,String extrasParams,String orderStaus  ){
        Operatees.activity = activity;
        Conets.ServerID = sid;
        Conets.ServerName = sName;
        Conets.GameRoleName = roleName;
        Conets.GameRoleID = roleId;
        Conets.CpOrderID = cpOrderID;
        Conets.GoodsName = goodsName;
        Conets.Count = Count;
        Conets.Amount = Amount;
        Conets.GoodsID = goodsID;
        Conets.ExtrasParams =extrasParams;
        Conets.oderstatus = orderStaus;
        Conets.phonetell = sp_get("phonetell", "").toString();
        Conet.imei2 = sp_get("imei", "").toString();
        Conets.sdkTypes = sp_get("sdkTypes", "").toString();
        Conet.qid = (String) SPUtils.get(activity, "channel_ids_44755", "");
        if (TextUtils.isEmpty(Conet.qid)) {
            Conet.qid = Util.getMetaData(activity, "channel_id_44755");
        }
        // gid is reloaded from meta-data on every payment, overwriting any earlier value.
        Conet.gid = Util.getMetaData(activity, "game_id_44755");
        Conet.oaid = MsaIdHelper.getInstance().getOaid();
        Log.e("oaid", "payment" + Conet.oaid);
        Conet.phone = UtilOthers.InitSIM(activity);
        Log.i("手机号：","手机号："+Conet.phone);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 执行HTTP请求，获取数据
                NameValuePair[] param = {
                        new NameValuePair("sid", Conets.ServerID),
                        new NameValuePair("sName", UtilOthers.gbEncoding(Conets.ServerName)),
                        new NameValuePair("roleName", UtilOthers.string2Unicode(Conets.GameRoleName)),
                        new NameValuePair("roleId", Conets.GameRoleID),
                        new NameValuePair("cpOrderID", Conets.CpOrderID),
                        new NameValuePair("goodsName", UtilOthers.string2Unicode(Conets.GoodsName)),
                        new NameValuePair("Count", Conets.Count+""),
                        new NameValuePair("Amount", Conets.Amount+""),
                        new NameValuePair("goodsID", Conets.GoodsID),
                        new NameValuePair("extrasParams",Conets.ExtrasParams),
                        new NameValuePair("imei", Conet.imei2),//imei
                        new NameValuePair("oaid", Conet.oaid),//oaid
                        new NameValuePair("mobile", Conet.phone),//手机号
                        new NameValuePair("package",Conets.sdkTypes),//游戏标识
                        new NameValuePair("type",  "2"),
                        new NameValuePair("gid",  Conet.gid),
                        new NameValuePair("qid",  Conet.qid),
                        new NameValuePair("login_uid",  Conets.login_uid),//用户ID
                        new NameValuePair("phonetel",  Conets.phonetell),
                        new NameValuePair("orderStaus",  Conets.oderstatus),
                };
                // Count and Amount are sent through string concatenation, so 1 and 6.0 become "1"
                // and "6.0", and an amount of 6 also becomes "6.0". The response is only logged.
                String response = HttpUtil.getData(Conets.payinfo, param);
                Log.i("支付：", response + "支付成功");

            }
        }).start();
    }

    /**
     * 存储值
     * @param key
     * @param value
     */
    public static void sp_put(String key,Object value) {
        // Needs the static activity from an earlier report. The installtip file is private to this
        // app.
        sp = activity.getSharedPreferences("installtip", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Only String, Integer, Long, Boolean and Float values are written. Any other type, or
        // null, returns without a write.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            return;
        }
        // commit writes synchronously and blocks until the value is on disk. Its boolean result is
        // discarded.
        editor.commit();
    }

    /**
     * 取出值
     * @param key
     * @param defaultObject
     * @return
     */
    public static Object sp_get(String key,Object defaultObject) {
        sp = activity.getSharedPreferences("installtip", Context.MODE_PRIVATE);
        // The default's type picks the getter, so sp_get("imei", "") returns a String. A value
        // stored under that key with another type makes the getter throw ClassCastException. A
        // null default or an unsupported type returns null.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        return null;
    }



}
