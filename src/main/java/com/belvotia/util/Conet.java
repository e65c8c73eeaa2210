/*
 * Holds the platform and payment endpoint strings and the process-wide mutable SDK state as public
 * static fields that other classes read and assign directly. The endpoints are concatenated from
 * HOST or PAY_HOST once, when the class is initialised. Because they are not final, they can be
 * reassigned at runtime. Nothing is synchronised, and every field returns to these defaults when
 * the process restarts.
 */
package com.belvotia.util;

import com.belvotia.bean.GameInfor;
import com.belvotia.bean.User;
import com.belvotia.floatwindow.util.Rebate;

import java.util.ArrayList;

/**
 * 平台接口地址与SDK运行时的全局状态
 */
public class Conet {
    /**
     * Prefix of the platform endpoints below, except the agreement page, which has its own host.
     */
    public static final String HOST = "http://api.gamecenter.example";
    /**
     * Prefix of the payment endpoints.
     */
    public static final String PAY_HOST = "http://api.payment.example";

    // 平台接口
    public static String CheckUpdate = HOST + "/sdk/checkUpdate";
    public static String uirInit = HOST + "/sdk/uirInit";
    public static String TerraceUrl2 = HOST + "/sdk/terrace";
    public static String game_bind = HOST + "/sdk/game_bind";
    public static String roleInfo = HOST + "/sdk/roleInfo";
    public static String wx_userlogin_url = HOST + "/sdk/wxlogin";
    public static String login_registerphone_yanzheng = HOST + "/sdk/registerphone_code";
    public static String getIdentifyCode = HOST + "/sdk/getIdentifyCode";
    public static String submitNewPassword = HOST + "/sdk/submitNewPassword";
    public static String RetrieveAccount = HOST + "/sdk/retrieveAccount";
    public static String login_userxieyi = "http://m.gamecenter.example/agreement";
    public static String login_bindphone = HOST + "/sdk/login_bindphone";
    public static String login_bindphone_sure = HOST + "/sdk/login_bindphone_sure";
    public static String getrealnameSure = HOST + "/sdk/getrealnameSure";
    public static String getrealnameUrl = HOST + "/sdk/getrealname";
    public static String IdentityVerification = HOST + "/sdk/identityVerification";
    public static String IsIdentityAuthenticationt = HOST + "/sdk/isIdentityAuthentication";
    public static String IsIdentityAuthenticationt_pay = HOST + "/sdk/isIdentityAuthentication_pay";
    public static String getGameDownUrl = HOST + "/sdk/getGameDownUrl";
    public static String getAppDownUrl = HOST + "/sdk/getAppDownUrl";
    // 支付接口
    public static String _url = PAY_HOST + "/pay/cardInfo";
    public static String AlipayUrlStr = PAY_HOST + "/pay/alipay";
    public static String WXPayUrlTest2 = PAY_HOST + "/pay/wxpay";
    public static String WXPayStatus = PAY_HOST + "/pay/wxpayStatus";
    public static String YeeUrlStr = PAY_HOST + "/pay/yeepay";
    public static String YeeUrlBindStr = PAY_HOST + "/pay/yeepayBind";
    public static String platformCardUrl = PAY_HOST + "/pay/platformCard";
    public static String status_ = PAY_HOST + "/pay/status";
    public static String payifResult = PAY_HOST + "/pay/payifResult";

    public static String roleInfo_sign = "&key=44755sdk";
    public static String quite_boxid = "26392FAC407EC65C";
    public static CharSequence getP_icon_name = "游戏中心";
    /**
     * Android release string of the device, read once at class initialisation.
     */
    public static String PhoneinfoVERSION = android.os.Build.VERSION.RELEASE;

    // 用户与设备
    public static String gid = "";
    public static String qid = "";
    public static String oaid = "";
    /**
     * Set by Util.setImei from the device id or from a stored random id.
     */
    public static String imei = "";
    public static String imei2 = "";
    public static String ip = "";
    public static String ip_imei = "";
    public static String phone = "";
    public static String phonenumber = "";
    public static String uid = "";
    /**
     * Read by AdWindowShowManger.userParams together with gid; Util.saveUserInfor overwrites uid,
     * session_id and userName.
     */
    public static String userName = "";
    public static String session_id = "";
    public static String invte_code = "";
    /**
     * Set by Util.init from the activity's package.
     */
    public static String packageName = "";
    public static String mainActivity = "";
    public static String gamedata = "";
    /**
     * Null until assigned, unlike user, which is created at class load.
     */
    public static GameInfor gameInfor;
    public static User user = new User();
    public static OperateGame operateGame;
    public static int verify = 2;
    public static int pay_verify = 2;
    public static int userWay = 1;
    public static int isFirstIndex = 0;
    public static boolean isDebug = false;
    public static boolean isInstalledGameBox = false;
    public static boolean isGetSMS = false;
    public static boolean LoginFragment_wx = false;
    public static String realName_ = "";
    public static String realName2_ = "";

    // 角色
    public static String rolename = "";
    public static String cashServerName = "";
    public static String cashRoleName = "";
    public static String cashRoleId = "";

    // 支付
    public static int money;
    public static int sid;
    public static String extra = "";
    public static String server_name = "";
    public static int mMoney;
    public static int mReDiscount = 10;
    public static boolean is_discount = true;
    /**
     * A single list instance shared by every reader, with no synchronisation.
     */
    public static ArrayList<Rebate> mRebateList = new ArrayList<Rebate>();
    public static String mStatus = "";
    public static String platAvailableMoney = "";
    public static String coupon = "";
    public static String WallMoney = "";
    public static String WXH5_url = "";
    public static int taskIndex = 0;
    public static String moneyServer = "";
}
