/*
 * Static entry points of a game SDK for initialization, login, role reporting, payment and
 * real-name checks, with almost all state in static fields here and in Conet. init records the
 * host Activity and ids, installs a wrapper init listener and fetches game configuration on a
 * thread; the answer returns through handler to the wrapper, which runs the update check before
 * the caller hears onInitResult. payMoney queries bound cards, then handler and handler2 lead
 * through real-name checks and discount math to a recharge screen, and the payfinish methods poll
 * order status. Worker threads talk back only through the Message codes of handler and handler2.
 */
package com.belvotia.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvotia.DownLoad.UpDateDialog;
import com.belvotia.activity.BuyRechargeActivity;
import com.belvotia.activity.BuyRechargeActivity_webview;
import com.belvotia.activity.BuyRechargeDialogActivity;
import com.belvotia.activity.LediDialog;
import com.belvotia.activity.MsaIdHelper;
import com.belvotia.activity.QuitDialog;
import com.belvotia.bean.Body;
import com.belvotia.bean.IPBean;
import com.belvotia.bean.InitSdkServerInfoBean;
import com.belvotia.bean.MsgKey;
import com.belvotia.bean.MsgManager;
import com.belvotia.bean.MsgTask;
import com.belvotia.biz.FatherBiz;
import com.belvotia.biz.GameInforBiz;
import com.belvotia.controller.QTController;
import com.belvotia.event.EventToSendEvent;
import com.belvotia.floatwindow.activity.RealnameFloat;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.floatwindow.util.FloatView;
import com.belvotia.floatwindow.util.Rebate;
import com.belvotia.interfaces.OnSwitchGameServerListener;
import com.belvotia.pays.Post;
import com.belvotia.utils.QTSPUtils;
import com.belvotia.utils.QTShareprefUtils;
import com.belvotia.view.MyDialog;
import com.belvotia.webSocket.JWebSocketClient;
import com.belvotia.webSocket.JWebSocketClientService;
import com.belvotia.service.NotificationService;
import com.mellelor.qt.receiver.UserAccountReceiver;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost everything is static; one instance, made by getInstance, exists only to own the real-name
 * watch: the bound service connection, its binder and client, and the broadcast receiver.
 */
public class Operate {

    private static Dialog dialog;

    /**
     * Built by handler2 on code 1105 and dismissed on 1104 or by its back button, so those paths
     * assume 1105 came first.
     */
    private static Dialog realNameDialog;

    /**
     * Public so other code can register a started service here; payment success (8) and failure
     * (9) stop it through context and then clear it, so it is stopped at most once.
     */
    public static Intent startServiceIntent;

    private JWebSocketClientService.JWebSocketClientBinder binder;

    private ChatMessageReceiver chatMessageReceiver;

    /**
     * Activity most calls here use for preferences, dialogs and UI-thread posts; init, finishGame
     * and onCreate overwrite it, so it tracks whichever screen called last.
     */
    private static Activity activity;

    private JWebSocketClientService jWebSClientService;

    private static IPBean ip = new IPBean();

    /**
     * Created lazily by getInstance; ChatMessageReceiver and onDestroy reach the bound service
     * connection through it, so the watch must be started on this same object.
     */
    private static Operate instance;

    /**
     * Raw response of the last quickPay or quickPayAndMoneylist request, written from a worker
     * thread and parsed right after.
     */
    private static String YiPayBindResult;

    /**
     * Raw response of the last order-status request from any of the three payfinish methods.
     */
    private static String PayStatus;

    /**
     * Activity passed to payMoney; the recharge screens are started from it and started services
     * are stopped through it, so payMoney must run before any payment message arrives.
     */
    private static Activity context;

    /**
     * Progress dialog shown by payMoney while cards are fetched; most later payment steps dismiss
     * it when it is not null.
     */
    private static Dialog rechargDialog;

    /**
     * Bound-card list filled by getCard, quickPay or quickPayAndMoneylist on a worker thread and
     * read on the main thread; a non-empty list sends the player to the card-selection screen
     * instead of the plain recharge screen.
     */
    private static ArrayList<Body> arraylist;

    /**
     * Name and ID-card text last entered in the real-name dialog built by handler2.
     */
    private static String realname_name_pay;

    private static String realname_name2_pay;

    private JWebSocketClient mJWebSocketClient;

    /**
     * Key of the latest polling task started by payfinish or payfinish1; handler case 9 and
     * payfinishagain remove the task by this key.
     */
    private static MsgKey msgkey;

    private static MsgTask msgTask;

    /**
     * Payment callback from the latest payMoney call, told of success on code 8 and of failure on
     * code 9.
     */
    public static Sdk44755PayCallBack sdk44755PayCallBack;

    public static OnBack2GameLinstener onBack2GameLinstener;

    /**
     * The caller's own init listener; it receives login success through the wrapper and the final
     * init result from checkUnUpdate.
     */
    public static Sdk44755InitListener onSdkSdk44755InitListenerOwn;

    public static OnSwitchGameServerListener onSwitchGameServerListener;

    public static Sdk44755FloatViewListener floatViewListenerOwn;

    /**
     * Wrapper built by initInitSDKCallBack; handler cases 2 and 3 and sendLoginSuccessNotify call
     * it, and it forwards to onSdkSdk44755InitListenerOwn.
     */
    public static Sdk44755InitListener onSdkSdk44755InitListener;

    public static Sdk44755FloatViewListener floatViewListener;

    /**
     * Init result kept by the wrapper until checkUnUpdate reports it, because the update check
     * sits between the server answer and the caller's callback.
     */
    private static boolean isInitSuccess;

    /**
     * Sent by handler case 3's background request when its status is "-1"; the switch in handler
     * takes it and does nothing.
     */
    private static final int RESULT_INIT_SURE = 303;

    private static final int RESET_PASSWORD_SUCCESS = 1;

    /**
     * Failure text from the status response, stored before code 9 is sent so handler can hand it
     * to payFail.
     */
    private static String messages; //支付结果信息

    private static GameInforBiz biz;

    /**
     * Created at the end of init; resume, pause, finishGame and reSetAd check it for null, but
     * sendLoginSuccessNotify(int) and guangbi use it directly and so need init first.
     */
    private static AdWindowShowManger adWindowShowManger;

    /**
     * Only stores the game hook in Conet.operateGame for other code to read.
     */
    public static void setOperateGame(OperateGame iOperateGame) {
        Conet.operateGame = iOperateGame;
    }

    public static Operate getInstance() {
        if (instance == null) {
            instance = new Operate();
        }
        return instance;
    }

    /**
     * Must run on the main thread before any other call: it sets activity, and handler, created
     * when this class loads, takes the looper of the thread that loads Operate first.
     */
    public static void init(Activity ctx, String launchActivityName,
                            Sdk44755InitListener onSdkInitListeners, OnSwitchGameServerListener onSwitchGameServerListener) {

        // Preference and controller helpers are set up before anything reads SPUtils or posts
        // through QTController.
        QTSPUtils.getInstance().init(ctx);
        QTController.controllerInit(ctx.getApplication(), ctx);
        Operate.activity = ctx;

        try {
            // A channel id saved in preferences beats the manifest meta-data, which is read only
            // when the saved one is empty.
            Conet.qid = (String) SPUtils.get(activity, "channel_ids_44755", "");
            System.out.println("qidinit" + Conet.qid);
            if (Conet.qid.equals("") || Conet.qid == null) {
                Conet.qid = Util.getMetaData(ctx, "channel_id_44755");
            }
            System.out.println("qids" + Conet.qid + "ddd=" + Util.getMetaData(ctx, "channel_id_44755"));

            Conet.gid = Util.getMetaData(ctx, "game_id_44755");
            Conet.invte_code = (String) SPUtils.get(ctx, "key_invte_code_string", "");
            Conet.packageName = ctx.getPackageName();
            Conet.mainActivity = launchActivityName;
            //获取ip
            UtilOthers.getMobIP2();

            // Runs on its own thread, so Conet.isInstalledGameBox may still hold its old value
            // when init returns.
            checkGameBoxStatus(ctx);
            // 获取IMEI
            UtilOthers.InitImei(activity);
            //储存外部接口
            onSdkSdk44755InitListenerOwn = onSdkInitListeners;
            Operate.onSwitchGameServerListener = onSwitchGameServerListener;
            //初始化接口回调
            initInitSDKCallBack();
            //初始化
            getGameInformation(ctx);
            ctx.startService(new Intent(ctx, NotificationService.class));
            System.out.println("初始化" + Conet.qid + "--" + Conet.gid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        adWindowShowManger = new AdWindowShowManger(activity);
    }

    private static void initInitSDKCallBack() {
        // Every init answer, success or failure, passes through here; the caller is told only
        // later, by checkUnUpdate or not at all when an update dialog is shown instead.
        onSdkSdk44755InitListener = new Sdk44755InitListener() {
            @Override
            public void onLoginSuccess(String uid, String userName, String session) {
                onSdkSdk44755InitListenerOwn.onLoginSuccess(uid, userName, session);
            }

            @Override
            public boolean onInitResult(boolean flag) {
                //初始化角色信息。
                initRoleInfo();
                // Stored rather than passed on, because the update check below is asynchronous and
                // reads it when done.
                isInitSuccess = flag;
                checkUpdate(activity);
                return true;
            }
        };
    }

    /**
     * Copies the server name, role name and role id saved by the private submitRoleInfo back into
     * the Conet cache, leaving a Conet value untouched when the saved one is empty.
     */
    public static void initRoleInfo() {
        String sname = (String) SPUtils.get(activity, "serverName", "");
        if (!isEmpty(sname)) {
            Conet.cashServerName = sname;
        }
        String rname = (String) SPUtils.get(activity, "roleName", "");
        if (!isEmpty(rname)) {
            Conet.cashRoleName = rname;
        }
        String rid = (String) SPUtils.get(activity, "roleId", "");
        if (!isEmpty(rid)) {
            Conet.cashRoleId = rid;
        }
    }

    /**
     * Writes each non-empty value to Conet and to preferences only when it is new or differs from
     * the cached one, so repeated reports with the same role cause no preference writes.
     */
    private static void submitRoleInfo(String sname, String rname, String rid) {
        // Preferences need a live context, so nothing is cached when the Activity is gone or
        // closing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!isEmpty(sname) && (isEmpty(Conet.cashServerName) || !sname.equals(Conet.cashServerName))) {
            Conet.cashServerName = sname;
            SPUtils.put(activity, "serverName", sname);
        }
        if (!isEmpty(rname) && (isEmpty(Conet.cashRoleName) || !rname.equals(Conet.cashRoleName))) {
            Conet.cashRoleName = rname;
            SPUtils.put(activity, "roleName", rname);
        }
        if (!isEmpty(rid) && (isEmpty(Conet.cashRoleId) || !rid.equals(Conet.cashRoleId))) {
            Conet.cashRoleId = rid;
            SPUtils.put(activity, "roleId", rid);
        }

    }

    /**
     * Same test as TextUtils.isEmpty: null or zero length counts as empty.
     */
    private static boolean isEmpty(String str){
        if(str == null || str.length() == 0){
            return  true;
        }
        return false;
    }

    /**
     * Runs on a new thread and ends in one of two ways: checkUnUpdate, which reports the stored
     * init result, or an update dialog; an empty response, a missing url or any exception takes
     * the first path.
     */
    public static void checkUpdate(Activity activity) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // 检查是否新版本
                    NameValuePair[] data = {
                            new NameValuePair("imei", Conet.imei2),
                            new NameValuePair("package", Conet.packageName),
                            new NameValuePair("productCode", ""),
                            new NameValuePair("type", "2"),
                            new NameValuePair("gid", Conet.gid),
                            new NameValuePair("qid", Conet.qid),
                            new NameValuePair("oaid", Conet.oaid),
                            new NameValuePair("gameVersion", AppTools.getVersionName(activity)),
                            new NameValuePair("SDKVersion", "2.0.4")
                    };
                    String _response = HttpUtil.getData(Conet.CheckUpdate, data);
                    System.out.println("进入初： _response===" + _response);
                    if (TextUtils.isEmpty(_response)) {
                        checkUnUpdate();
                        return;
                    }
                    JSONObject obj = new JSONObject(_response);
                    if (obj.optInt("", 0) != 0) {
                        checkUnUpdate();
                        return;
                    }
                    // A present url is what makes the update dialog appear; its "msg" becomes the
                    // dialog text.
                    String url = obj.optString("url");
                    if (TextUtils.isEmpty(url)) {
                        checkUnUpdate();
                        return;
                    }
                    checkUpdate(obj.optString("msg"), url);
                } catch (Exception e) {
                    checkUnUpdate();
                }
            }
        }.start();
    }

    /**
     * Reports the stored init result to the caller's listener on the UI thread; when activity is
     * null nothing is reported.
     */
    private static void checkUnUpdate() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    onSdkSdk44755InitListenerOwn.onInitResult(isInitSuccess);
                }
            });
        }
    }

    /**
     * The install file name is the text after the last slash, so "a/b/game.apk" gives "game.apk";
     * with no slash, lastIndexOf returns -1 and the whole url is used.
     */
    private static void checkUpdate(String contents, String download_url) {
        String install_filename = download_url.substring(download_url.lastIndexOf("/") + 1);

        updateShow(activity, download_url, install_filename, contents);
    }

    /**
     * The dialog must be built on the UI thread, as this is called from the update-check thread.
     */
    private static void updateShow(final Activity activity, final String download_url,
                                   final String install_filename, final String contents) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                UpDateDialog dialog = new UpDateDialog();
                dialog.show(activity, download_url, install_filename, contents);

            }
        });
    }

    /**
     * The package check runs off the main thread and writes its result straight into
     * Conet.isInstalledGameBox.
     */
    private static void checkGameBoxStatus(Context context) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Conet.isInstalledGameBox = LocalPackagesHelper.isInstalledGameBox(context);
            }
        }.start();
    }

    public static void setOnBack2GameListener(
            OnBack2GameLinstener onBack2GameLinstener) {

        Operate.onBack2GameLinstener = onBack2GameLinstener;
    }

    /**
     * Tells the caller of the login through the wrapper, then, once per install, reports the
     * invite binding, and finally prepares the ad dialog.
     */
    public static void sendLoginSuccessNotify(int type) {
        // 告诉SDK，登陆成功
        if (onSdkSdk44755InitListener != null) {
            onSdkSdk44755InitListener.onLoginSuccess(Conet.uid,
                    Conet.userName, Conet.session_id);
        }

        // The flag is set before the request is sent, so a failed binding request is not repeated
        // on a later login.
        if ((int) SPUtils.get(activity, "game_bind_on_login", 0) != 1) {

            SPUtils.put(activity, "game_bind_on_login", 1);
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    NameValuePair[] data = {
                            new NameValuePair("oaid", Conet.oaid),
                            new NameValuePair("invte_code", Conet.invte_code),
                            new NameValuePair("username", Conet.userName),
                            new NameValuePair("gid", Conet.gid)
                    };

                    String strResult = HttpUtil.getData(Conet.game_bind, data);
                    System.out.println("上报统计绑定接口返回数据：" + strResult);
                }
            }.start();
        }
        // Needs init to have run, since adWindowShowManger is used without a null check.
        adWindowShowManger.initAdDialog();

    }

    /**
     * Records the first-start state, swaps in a fresh ad manager when one exists and starts
     * RedGetSuccessUtils with the stored activity.
     */
    public static void sendLoginSuccessNotify() {
        QTShareprefUtils.SaveFirstStartState();
        if (adWindowShowManger != null) {
            adWindowShowManger.onAdsDestroy(activity);
            adWindowShowManger = new AdWindowShowManger(activity);
        }
        new RedGetSuccessUtils().init(activity);
        Log.d("adWindowShowManger", "sendLoginSuccessNotify");
    }

    /**
     * Resets the ads, then opens the login dialog through redEnvelopeToShow and reLogin.
     */
    public static void login(Activity activity) {

        reSetAd();//生成 AdWindowShowManger对象
        redEnvelopeToShow(activity);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void initView(Activity activity) {

        final Dialog dialog = new Dialog(Operate.activity, Util.getResID(Operate.activity, "AlertDialog_full", "style"));
        dialog.setContentView(Util.getResID(Operate.activity,
                "ledi_red_before_login_dialog_new", "layout"));
        dialog.findViewById(Util.getResID(Operate.activity, "but_ok", "id")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                reLogin(Operate.activity);
            }
        });
        dialog.findViewById(Util.getResID(Operate.activity, "close", "id")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                reLogin(Operate.activity);
            }
        });
        dialog.setCancelable(false);
        dialog.create();
        dialog.show();
    }

    /**
     * Uses the stored Operate.activity, not its own argument, when opening the login dialog.
     */
    protected static void redEnvelopeToShow(Activity activity) {

        reLogin(Operate.activity);

    }

    private static void reLogin(Activity activity) {

        UtilOthers.openLoginDialog(activity);

    }

    public static void setDebug(boolean debug) {
        Conet.isDebug = debug;
    }

    /**
     * Starts a payment: the order fields go into Conet and the pay callback into a static, a
     * progress dialog is shown, and getCard fetches cards and discounts; what follows comes
     * through handler code 6.
     */
    public static void payMoney(String server_name, Activity context, int sid, int money, String extra, Sdk44755PayCallBack sdk44755PayCallBack) {
        Conet.sid = sid;
        Conet.money = money;
        Conet.extra = extra;
        Operate.context = context;
        Conet.server_name = server_name;
        Operate.sdk44755PayCallBack = sdk44755PayCallBack;
        rechargDialog = MyDialog.getDialog(context);
        rechargDialog.show();
        getCard();
    }

    /**
     * Reads the OAID on the calling thread, then asks the server for game configuration on a
     * worker thread and turns the result code into handler message 3 (r == 0) or 2 (r == 1); any
     * other r sends no message.
     */
    public static void getGameInformation(Activity ctx) {
        Conet.oaid  = MsaIdHelper.getInstance().getOaid();
        new Thread() {
            @Override
            public void run() {
                super.run();
                biz = new GameInforBiz();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("g", "get");
                map.put("gid", Conet.gid);
                map.put("channel_id", Conet.qid);
                map.put("new", "true");
                map.put("imei", Conet.imei2);
                map.put("oaid", Conet.oaid);
                try {
                    String strResult = FatherBiz.getString(
                            Util.SplitJointStr(map), false);
                    System.out.println("进入初： strResult Conet.qid==" + Conet.qid);
                    System.out.println("进入初： strResult===" + strResult);
                    // The raw answer is kept in preferences whatever its content, before it is
                    // parsed.
                    SPUtils.put(ctx, "key_init_server_info_json", strResult);
                    InitSdkServerInfoBean initInfo = JsonUtils.object(strResult, InitSdkServerInfoBean.class);
                    int r = initInfo.getR();

                    // The current values stay as fallbacks; if pay_verify fails to parse after
                    // verify succeeded, verify takes the new value and pay_verify keeps its old
                    // one.
                    int ver = Conet.verify;
                    int payVer = Conet.pay_verify;
                    try {
                         ver = Integer.parseInt(initInfo.getData().getVerify());
                         payVer = Integer.parseInt(initInfo.getData().getPay_verify());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Conet.verify = ver;
                    Conet.pay_verify = payVer;
                    System.out.println("进入初：" + Conet.verify);

                    if (r == 0) {
                        Conet.gameInfor = biz.getGameInformation(strResult);
                        Message msg = new Message();
                        msg.what = 3;
                        // Short pause before signalling success, after Conet.gameInfor has been
                        // filled for the handler to use.
                        Thread.sleep(100);
                        Operate.handler.sendMessage(msg);
                    } else if (r == 1){
                        Message msg = new Message();
                        msg.what = 2;
                        Operate.handler.sendMessage(msg);
                    }
                    //储存包名和服务器名的缓存
                    String servernameAndPackageName = HttpUtil
                            .getData("http://api.gamesdk.example/needdata/packagename");
                    Log.d("PackageName_http", servernameAndPackageName);
                    SPUtils.put(ctx, "key_server_package_name_array", servernameAndPackageName);
                    // The broadcast to other apps is sent from the UI thread after the package
                    // list is stored.
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            /**
                             * 通知插件用户信息
                             */
                            UserAccountReceiver.sendSyncInfo2AllCpAndBox(ctx);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }.start();

    }

    /**
     * Main-thread end of the worker threads; each what code is one step: 1 and 5 open recharge
     * screens, 2 and 3 report init, 4 hides the progress dialog, 6 starts the real-name check, 8
     * and 9 end a payment.
     */
    public static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (rechargDialog != null) {
                        rechargDialog.dismiss();
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Needs context from payMoney; before any payment it is null and the Intent
                    // cannot start.
                    Intent intent = new Intent(context,
                            BuyRechargeActivity.class);
                    context.startActivity(intent);
                    break;
                case 2:
                    if (onSdkSdk44755InitListener != null) {
                        onSdkSdk44755InitListener.onInitResult(false);
                    }
                    break;
                case 3:
                    // An empty Conet.gamedata turns a successful server answer into a failed init.
                    if (Conet.gamedata.equals("")) {
                        if (onSdkSdk44755InitListener != null) {
                            onSdkSdk44755InitListener.onInitResult(false);
                        }
                        break;
                    }
                    // Sends device and channel data in the background; init success below is
                    // reported at once and does not wait for this request.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                NameValuePair[] data = {
                                        new NameValuePair("ip", Conet.ip_imei),
                                        new NameValuePair("imei", Conet.imei2),
                                        new NameValuePair("channelid", Conet.qid),
                                        new NameValuePair("gameid", Conet.gid),
                                        new NameValuePair("_manufacturer", android.os.Build.BRAND),
                                        new NameValuePair("_ryos", "android"),
                                        new NameValuePair("oaid", Conet.oaid),
                                        new NameValuePair("_ryosversion", Build.VERSION.RELEASE)

                                };

                                String result = HttpUtil.getData(Conet.uirInit, data);
                                System.out.println("初始化完成后热云接口：" + result);
                                JSONObject object  = new JSONObject(result);
                                String status = object.getString("status");
                                if(status.equals("-1")){
                                    Message msg = Message.obtain();
                                    msg.what =RESULT_INIT_SURE;
                                    handler.sendMessage(msg);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }.start();
                    LediDialog.quick(activity);
                    // 初始化成功哦
                    if (onSdkSdk44755InitListener != null) {
                        onSdkSdk44755InitListener.onInitResult(true);
                    }

                    System.out
                            .println("初始化成功..............................");

                    break;
                case 4:
                    if (rechargDialog != null) {
                        rechargDialog.dismiss();
                    }
                    break;
                case 5:
                    if (rechargDialog != null) {
                        rechargDialog.dismiss();
                    }
                    if (arraylist != null && arraylist.size() > 0) {
                        Intent intent1 = new Intent(context,
                                BuyRechargeDialogActivity.class);
                        Bundle b = new Bundle();
                        b.putParcelableArrayList("BodyList", arraylist);
                        intent1.putExtras(b);
                        context.startActivity(intent1);
                    } else {
                        Intent intent2 = new Intent(context,
                                BuyRechargeActivity.class);
                        context.startActivity(intent2);
                    }
                    break;

                case 6:
                    System.out.println("支付界面弹出实名认证 66666。。。。。。。。。。。。。。。。");
                    // The map built by getCard carries status, rebate list, usable coupon, coupon
                    // and wallet money as read from the card response; any key the response lacked
                    // comes out null.
                    Map<String, Object> strResult2 = (Map<String, Object>) msg.obj;
                    Conet.mStatus = (String) strResult2.get("status");
                    Conet.mRebateList = (ArrayList<Rebate>) strResult2
                            .get("rebates");
                    Conet.platAvailableMoney = (String) strResult2
                            .get("usable_coupon");
                    Conet.coupon = (String) strResult2.get("coupon");
                    Conet.WallMoney = (String) strResult2.get("money");
                    // The real-name check reports back through handler2, which decides whether
                    // payment goes on.
                    HttpRealname.sharepayRealname(activity, handler2);
                    break;

                case 8:  //充值成功

                    // Code 8 comes from a status of 1 in any payfinish method; Conet.money still
                    // holds the amount from payMoney.
                    if (sdk44755PayCallBack != null) {
                        sdk44755PayCallBack.paySuccess(Conet.uid, Conet.money);
                    }
                    if (startServiceIntent != null) {
                        context.stopService(startServiceIntent);
                        startServiceIntent = null;
                    }
                    break;
                case 9:
                    // Stops the polling task of the latest payfinish before reporting failure with
                    // the stored message.
                    MsgManager.removeMsgTask(msgkey);
                    if (sdk44755PayCallBack != null) {
                        sdk44755PayCallBack.payFail(messages);
                    }
                    if (startServiceIntent != null) {
                        context.stopService(startServiceIntent);
                        startServiceIntent = null;
                    }
                    break;
                case RESULT_INIT_SURE:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Second main-thread handler for real-name results: 1102 and 1104 go on to pricing, 1103 shows
     * a failure toast and 1105 asks the player for name and ID number.
     */
    static Handler handler2 = new Handler() { //用户未实名认证

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1102:
                    methodOfGetMoney(Conet.money);
                    break;
                case 1103:
                    showToast("身份证号码验证失败，请重新尝试！");
                    break;
                case 1104:
                    // Assumes the dialog from code 1105 exists, as this code follows a check
                    // started from it.
                    realNameDialog.dismiss();
                    methodOfGetMoney(Conet.money);
                    break;
                case 1105:
                    realNameDialog = new Dialog(activity, Util.getResID(activity,
                            "ledi_myDialogTheme", "style"));
                    realNameDialog.setContentView(Util.getResID(activity,
                            "ledi_pay_realname", "layout"));
                    LinearLayout lookView = (LinearLayout) realNameDialog.findViewById(Util.getResID(activity, "realname_look", "id"));
                    lookView.setVisibility(View.GONE);
                    Button realNameSure = (Button) realNameDialog.findViewById(Util
                            .getResID(activity, "pay_realname_yes2", "id"));
                    realNameSure.setVisibility(View.VISIBLE);
                    final EditText realNameInput = (EditText) realNameDialog.findViewById(Util.getResID(activity, "pay_realname", "id"));
                    final EditText idCardInput = (EditText) realNameDialog.findViewById(Util.getResID(activity, "pay_realname2", "id"));
                    ImageView back = (ImageView) realNameDialog.findViewById(Util
                            .getResID(activity, "realname_back", "id"));

                    // Rebuilt on every 1105 so it reads the input fields of the dialog just
                    // created.
                    mListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == Util.getResID(activity,
                                    "pay_realname_yes2", "id")) {
                                realname_name_pay = realNameInput.getText()
                                        .toString().trim();
                                realname_name2_pay = idCardInput.getText()
                                        .toString().trim();
                                // The typed name and ID are checked with handler2 passed along,
                                // and the progress dialog is hidden.
                                HttpRealname.checkRealNameInformation(activity,
                                        realname_name_pay, realname_name2_pay, handler2);

                                if (rechargDialog != null) {
                                    rechargDialog.dismiss();
                                }
                            }
                            if (v.getId() == Util.getResID(activity, "realname_back", "id")) {
                                // Back skips the check and goes on to pricing only when pay_verify
                                // is 3; otherwise it does nothing and the dialog stays open.
                                if (Conet.pay_verify == 3) {
                                    realNameDialog.dismiss();
                                    methodOfGetMoney(Conet.money);
                                }
                            }
                        }
                    };
                    back.setOnClickListener(mListener);
                    realNameSure.setOnClickListener(mListener);

                    if (rechargDialog != null) {
                        rechargDialog.dismiss();
                    }
                    realNameDialog.show();
                    break;
            }
        }
    };


    private static View.OnClickListener mListener;

    /**
     * Finds the discount for the amount, sets Conet.mMoney and opens the card screen when cards
     * exist, else checks identity before the web recharge screen. Example: rebates giving -1 then
     * 90 for 100 set mReDiscount to 9, and with is_discount mMoney becomes 90.
     */
    private static void methodOfGetMoney(int money) {
        Conet.money = money;
        // An empty or null rebate list leaves mReDiscount as it was.
        if (Conet.mRebateList != null && Conet.mRebateList.size() != 0) {
            for (int i = 0; i < Conet.mRebateList.size(); i++) {
                Rebate rebate = Conet.mRebateList.get(i);
                // A null entry ends the search and leaves mReDiscount as it was.
                if (rebate == null) {
                    break;
                }
                int dc = rebate.getRebate(Conet.money);

                if (dc != -1) {

                    // Integer division: 95 gives 9, so a discount is kept in whole tenths.
                    Conet.mReDiscount = dc / 10;
                    break;
                } else {
                    // No rebate matched by the last entry, so the price stays full at 10 tenths.
                    if (i == Conet.mRebateList.size() - 1) {
                        Conet.mReDiscount = 10;
                    }
                }
            }
        }
        if (Conet.is_discount) {
            Conet.mMoney = (int) Math.ceil(money * Conet.mReDiscount / 10);
        } else {
            // Without a discount the charged amount is the order amount and the rate is reset to
            // full.
            Conet.mMoney = Conet.money;
            Conet.mReDiscount = 10;
        }
        if (rechargDialog != null) {
            rechargDialog.dismiss();
        }
        if (arraylist != null && arraylist.size() > 0) {
            Intent intent1 = new Intent(context,
                    BuyRechargeDialogActivity.class);
            Bundle c = new Bundle();
            c.putParcelableArrayList("BodyList", arraylist);
            intent1.putExtras(c);
            context.startActivity(intent1);
        } else {
            IsIdentityAuthentication();
        }

    }

    /**
     * Asks the server on a new thread whether the user is identity-authenticated: 0 shows the
     * real-name float on the main thread, 1 and 3 open the web recharge screen, and any other
     * value, a non-200 code or bad JSON does nothing.
     */
    private static void IsIdentityAuthentication() {
        //调网络看一下Identity_authenticate 是什么
        new Thread(new Runnable() {
            @Override
            public void run() {
                NameValuePair[] data = {
                        new NameValuePair("user_id", Conets.login_uid),
                        new NameValuePair("game_id", Conet.gid)
                };
                String result = HttpUtil.getData(Conet.IsIdentityAuthenticationt_pay, data);

                try {
                    JSONObject json = new JSONObject(result);
                    if (json.has("code")) {
                        int code = json.getInt("code");
                        if (code == 200) {
                            if (json.has("result")) {
                                // The "result" field holds JSON in a string, so it is parsed a
                                // second time.
                                JSONObject result1 = new JSONObject(json.getString("result"));
                                if (result1.has("authenticate")) {
                                    if (result1.getInt("authenticate") == 0) {
                                        QTController.getInstance().post2MainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                RealnameFloat.onCreateInit(activity, false, true);

                                            }
                                        });
                                    } else if (result1.getInt("authenticate") == 1) {
                                        Intent intent2 = new Intent(context,
                                                BuyRechargeActivity_webview.class);
                                        context.startActivity(intent2);
                                    } else if (result1.getInt("authenticate") == 3) {
                                        Intent intent3 = new Intent(context,
                                                BuyRechargeActivity_webview.class);
                                        context.startActivity(intent3);
                                    }

                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fetches cards, rebates and balance for the pending order and always sends one message: what
     * 6 with the map on a parsed answer, or what 0, which matches no handler case, on an empty
     * answer or a JSON error.
     */
    private static void getCard() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The encryptkey is MD5.getMD5 of the last ten characters of MD5.getMD5 of a fixed
                // prefix plus the uid; quickPay and quickPayAndMoneylist build it the same way.
                String bindListHash = MD5.getMD5("bindlist_type_2_by_id_" + Conet.uid);
                String encodeKey = bindListHash.substring(bindListHash.length() - 10);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("status", "0");
                NameValuePair[] orderInfo;
                orderInfo = new NameValuePair[]{
                        new NameValuePair("identity_id", Conet.uid),
                        new NameValuePair("identity_type", "2"),
                        new NameValuePair("encryptkey", MD5.getMD5(encodeKey)),
                        new NameValuePair("sid", Conet.session_id),
                        new NameValuePair("cash", "" + Conet.money),
                        new NameValuePair("channel_id", Conet.qid),
                        new NameValuePair("game_id", Conet.gid),
                        new NameValuePair("oaid", Conet.oaid),
                        new NameValuePair("device", "android")
                };
                String str = HttpUtil.getData(Conet._url, orderInfo);
                Message msg = new Message();
                if (str != null && !"".equals(str)) {
                    try {
                        JSONObject responseJSONObj = new JSONObject(str);
                        if (responseJSONObj.has("status")) {
                            map.put("status", "" + responseJSONObj.getInt("status"));
                        }
                        if (responseJSONObj.has("rebates")) {
                            map.put("rebates", HttpUtil.parseList(responseJSONObj.getJSONArray("rebates")));
                        }
                        if (responseJSONObj.has("usable_coupon")) {
                            map.put("usable_coupon", "" + responseJSONObj.getInt("usable_coupon"));
                        }
                        if (responseJSONObj.has("coupon")) {
                            map.put("coupon", responseJSONObj.getString("coupon"));
                        }
                        if (responseJSONObj.has("money")) {
                            map.put("money", responseJSONObj.getString("money"));
                        }
                        if (responseJSONObj.has("cardlist")) {
                            // The list is replaced only when the answer has "cardlist", so
                            // otherwise cards from an earlier request stay in arraylist.
                            arraylist = new ArrayList<Body>();
                            String jsonck = responseJSONObj.getString("cardlist");
                            JSONArray resultObj = new JSONArray(jsonck);
                            for (int m = 0; m < resultObj.length(); m++) {
                                JSONObject jsonObject = resultObj.getJSONObject(m);
                                Body body = new Body();
                                if (jsonObject.has("bindid")) {
                                    body.setBindid(jsonObject.getString("bindid"));
                                }
                                if (jsonObject.has("card_last")) {
                                    body.setCard_last(jsonObject.getString("card_last"));
                                }
                                if (jsonObject.has("card_name")) {
                                    String card_name = jsonObject.getString("card_name");
                                    // The last three characters become the card type and the rest
                                    // the name: "ABCDEFG" gives name "ABCD" and type "EFG"; a name
                                    // under three characters makes substring throw.
                                    int num = card_name.length() - 3;
                                    String s = card_name.substring(num);
                                    body.setCard_name(card_name.substring(0, num));
                                    body.setCard_type(s);
                                }
                                arraylist.add(body);
                            }
                        }
                        msg.obj = map;
                        msg.what = 6;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                handler.sendMessage(msg);
            }
        }).start();
    }


    /**
     * Reloads the bound-card list: a "cardlist" sends what 5, which opens the card screen or the
     * plain recharge screen; an "error_msg" sends what 0, which handler ignores.
     */
    public static void quickPay() { //绑卡信息查询成功
        String bindListHash = MD5.getMD5("bindlist_type_2_by_id_" + Conet.uid);
        String encodeKey = bindListHash.substring(bindListHash.length() - 10);
        // Built on the calling thread so the request carries the uid, session and amount of that
        // moment.
        NameValuePair[] binds_orderInfo = new NameValuePair[]{
                new NameValuePair("identity_id", Conet.uid),
                new NameValuePair("identity_type", "2"),
                new NameValuePair("encryptkey", MD5.getMD5(encodeKey)),
                new NameValuePair("sid", Conet.session_id),
                new NameValuePair("oaid", Conet.oaid),
                new NameValuePair("cash", "" + Conet.money),
                new NameValuePair("device", "android")
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                YiPayBindResult = Post.getData(Conet.platformCardUrl,
                        binds_orderInfo);
                // Cleared before parsing, so a null response leaves an empty list rather than the
                // old cards.
                arraylist = new ArrayList<Body>();
                if (YiPayBindResult != null) {
                    JSONObject responseJSONObj = null;
                    try {
                        responseJSONObj = new JSONObject(YiPayBindResult);
                        if (responseJSONObj.has("cardlist")) {

                            String jsonck = responseJSONObj.getString("cardlist");
                            JSONArray resultObj = new JSONArray(jsonck);
                            for (int m = 0; m < resultObj.length(); m++) {
                                JSONObject jsonObject = resultObj.getJSONObject(m);
                                Body body = new Body();
                                if (jsonObject.has("bindid")) {
                                    body.setBindid(jsonObject.getString("bindid"));
                                }
                                if (jsonObject.has("card_last")) {
                                    body.setCard_last(jsonObject.getString("card_last"));
                                }
                                if (jsonObject.has("card_name")) {
                                    String card_name = jsonObject.getString("card_name");
                                    int num = card_name.length() - 3;
                                    String s = card_name.substring(num);
                                    body.setCard_name(card_name.substring(0, num));
                                    body.setCard_type(s);
                                }
                                arraylist.add(body);
                            }
                            Message msg = new Message();
                            msg.what = 5;
                            handler.sendMessage(msg);

                        } else if (responseJSONObj.has("error_msg")) {

                            Message msg = new Message();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();
    }

    /**
     * Same card lookup as quickPay but against another endpoint, with the given amount and the
     * URL-encoded server name; a null server name or failed encoding makes the outer catch swallow
     * it and nothing is sent.
     */
    public static void quickPayAndMoneylist(String money) {
        String bindListHash = MD5.getMD5("bindlist_type_2_by_id_" + Conet.uid);
        String encodeKey = bindListHash.substring(bindListHash.length() - 10);

        try {

            NameValuePair[] binds_orderInfo = new NameValuePair[]{
                    new NameValuePair("uid", Conet.uid),
                    new NameValuePair("sid", Conet.session_id),
                    new NameValuePair("server_name", URLEncoder.encode(
                            Conet.server_name, "UTF-8")),
                    new NameValuePair("channel_id", Conet.qid),
                    new NameValuePair("cash", money),
                    new NameValuePair("device", "android"),
                    new NameValuePair("identity_type", "2"),
                    new NameValuePair("oaid", Conet.oaid),
                    new NameValuePair("encryptkey", MD5.getMD5(encodeKey))
            };
            new Thread(new Runnable() {
                @Override
                public void run() {
                    YiPayBindResult = Post.getData(Conet.YeeUrlBindStr,
                            binds_orderInfo);
                    arraylist = new ArrayList<Body>();
                    if (YiPayBindResult != null) {
                        JSONObject responseJSONObj = null;
                        try {
                            responseJSONObj = new JSONObject(YiPayBindResult);
                            if (responseJSONObj.has("cardlist")) {

                                String jsonck = responseJSONObj.getString("cardlist");
                                JSONArray resultObj = new JSONArray(jsonck);
                                for (int m = 0; m < resultObj.length(); m++) {
                                    JSONObject jsonObject = resultObj.getJSONObject(m);
                                    Body body = new Body();
                                    if (jsonObject.has("bindid")) {
                                        body.setBindid(jsonObject.getString("bindid"));
                                    }
                                    if (jsonObject.has("card_last")) {
                                        body.setCard_last(jsonObject.getString("card_last"));
                                    }
                                    if (jsonObject.has("card_name")) {
                                        String card_name = jsonObject.getString("card_name");
                                        int num = card_name.length() - 3;
                                        String s = card_name.substring(num);
                                        body.setCard_name(card_name.substring(0, num));
                                        body.setCard_type(s);
                                    }
                                    arraylist.add(body);
                                }
                                Message msg = new Message();
                                msg.what = 5;
                                handler.sendMessage(msg);

                            } else if (responseJSONObj.has("error_msg")) {

                                Message msg = new Message();
                                msg.what = 0;
                                handler.sendMessage(msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }).start();
        } catch (Exception e1) {
        }
    }

    /**
     * Asks Conet.status_ about the order: 0 stores the message and sends failure (9), 1 sends
     * success (8), 3 starts a polling task; other statuses and parse errors do nothing.
     */
    public static void payfinish(String orderid) {
        // The same key is passed to the polling task, so follow-up queries send the key of this
        // first one.
        final String key = MD5.Stringmd5();

        NameValuePair[] binds_orderInfo = new NameValuePair[]{
                new NameValuePair("orderid", orderid),
                new NameValuePair("oaid", Conet.oaid),
                new NameValuePair("key", key)
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayStatus = Post.getData(Conet.status_,
                        binds_orderInfo);
                if (PayStatus != null && !PayStatus.equals("")) {
                    JSONObject responseJSONObj = null;
                    try {
                        responseJSONObj = new JSONObject(PayStatus);
                        if (responseJSONObj.has("status")) {
                            int status = responseJSONObj.getInt("status");
                            switch (status) {
                                case 0:
                                    messages = responseJSONObj.getString("msg");
                                    Message msg = new Message();
                                    msg.what = 9;
                                    handler.sendMessage(msg);
                                    break;
                                case 1:
                                    //充值成功
                                    Message msg2 = new Message();
                                    msg2.what = 8;
                                    handler.sendMessage(msg2);
                                    break;
                                case 3:
                                    //正在处理中
                                    Conet.taskIndex++;
                                    msgkey = new MsgKey();
                                    msgkey.setIndex(Conet.taskIndex);
                                    msgTask = new MsgTask(1000, msgkey, key, orderid, 1);
                                    MsgManager.startMsgTask(msgkey, msgTask);
                                    break;
                                default:
                                    break;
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
     * Same as payfinish except that it queries Conet.payifResult.
     */
    public static void payfinish1(String orderid) {
        System.out.println("12345");

        final String key = MD5.Stringmd5();

        NameValuePair[] binds_orderInfo = new NameValuePair[]{
                new NameValuePair("orderid", orderid),
                new NameValuePair("oaid",  Conet.oaid),
                new NameValuePair("key", key)
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayStatus = Post.getData(Conet.payifResult,
                        binds_orderInfo);
                System.out.println("判断支付是否成功接口:" + PayStatus);
                System.out.println("12345");
                if (PayStatus != null && !PayStatus.equals("")) {
                    JSONObject responseJSONObj = null;
                    try {
                        responseJSONObj = new JSONObject(PayStatus);
                        if (responseJSONObj.has("status")) {
                            int status = responseJSONObj.getInt("status");
                            switch (status) {
                                case 0:
                                    messages = responseJSONObj.getString("msg");
                                    Message msg = new Message();
                                    msg.what = 9;
                                    handler.sendMessage(msg);
                                    break;
                                case 1:
                                    //充值成功
                                    Message msg2 = new Message();
                                    msg2.what = 8;
                                    handler.sendMessage(msg2);

                                    break;
                                case 3:
                                    //正在处理中
                                    Conet.taskIndex++;
                                    msgkey = new MsgKey();
                                    msgkey.setIndex(Conet.taskIndex);
                                    msgTask = new MsgTask(1000, msgkey, key, orderid, 1);

                                    MsgManager.startMsgTask(msgkey, msgTask);
                                    break;
                                default:
                                    break;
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
     * One polling step for a pending order; count says how many steps have run. Status 0 or 1
     * reports and removes the task kept in msgkey; status 3 plans the next step.
     */
    public static void payfinishagain(String orderid, final String key, int index, final int count) {

        NameValuePair[] binds_orderInfo = new NameValuePair[]{
                new NameValuePair("orderid", orderid),
                new NameValuePair("oaid", Conet.oaid),
                new NameValuePair("key", key)
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayStatus = Post.getData(Conet.payifResult,
                        binds_orderInfo);
                if (PayStatus != null && !PayStatus.equals("")) {
                    JSONObject responseJSONObj = null;
                    try {
                        responseJSONObj = new JSONObject(PayStatus);
                        if (responseJSONObj.has("status")) {
                            int status = responseJSONObj.getInt("status");
                            switch (status) {
                                case 0:
                                    messages = responseJSONObj.getString("msg");
                                    Message msg = new Message();
                                    msg.what = 9;
                                    handler.sendMessage(msg);
                                    MsgManager.removeMsgTask(msgkey);
                                    break;
                                case 1:
                                    //充值成功
                                    Message msg2 = new Message();
                                    msg2.what = 8;
                                    handler.sendMessage(msg2);

                                    MsgManager.removeMsgTask(msgkey);
                                    break;
                                case 3:
                                    //正在处理中
                                    MsgKey key1 = new MsgKey();
                                    key1.setIndex(index);
                                    // The wait grows with count, in milliseconds: 1 gives 2000, 2
                                    // and 3 give 5000, 4 and 5 give 10000 and 6 gives 300000; at 7
                                    // the order is reported failed instead.
                                    int t = 0;
                                    switch (count) {
                                        case 1:
                                            t = 2 * 1000;
                                            break;
                                        case 2:
                                            t = 5 * 1000;
                                            break;
                                        case 3:
                                            t = 5 * 1000;
                                            break;
                                        case 4:
                                            t = 10 * 1000;
                                            break;
                                        case 5:
                                            t = 10 * 1000;
                                            break;
                                        case 6:
                                            t = 300 * 1000;
                                            break;
                                        case 7:
                                            messages = responseJSONObj.getString("msg");
                                            Message msg1 = new Message();
                                            msg1.what = 9;
                                            handler.sendMessage(msg1);
                                            break;
                                        default:
                                            break;
                                    }
                                    // The next task carries count + 1, but is started only while
                                    // count is below 7, so at most six follow-ups run.
                                    msgTask = new MsgTask(t, key1, key, orderid, count + 1);
                                    if (count < 7) {
                                        MsgManager.startMsgTask(key1, msgTask);
                                    }
                                    break;
                                default:
                                    break;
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
     * Shows the quit dialog with the caller's listener and releases the ad manager.
     */
    public static void finishGame(Activity activity,
                                  Sdk44755QuitListener sdk44755QuitListener) {
        Operate.activity = activity;
        QuitDialog.onCreateInit(Operate.activity, sdk44755QuitListener);

        if (adWindowShowManger != null) {
            adWindowShowManger.onAdsDestroy(activity);
        }

    }

    /**
     * Uses the stored activity, so the toast appears on whatever screen last set it.
     */
    public static void showToast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    public void guangbi() {
        adWindowShowManger.showAdDialog(1);
    }

    /**
     * FloatView calls must run on the main thread; off it, the call is posted to ctx or else to
     * the stored activity. When both are null it goes on in the current thread.
     */
    public static void showFloatView(final Activity ctx, final int x, final int y, final boolean isLand) {
        if (!isMainThread()) { //不是主线程
            if (ctx != null){
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFloatView(ctx, x, y, isLand);
                    }
                });
                return;
            } else  if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFloatView(activity, x, y, isLand);
                    }
                });
                return;
            }
        }
        FloatView.showFloatView(ctx, 0, y, isLand);
    }

    public static void hideFloatView() {
        FloatView.hideFloatView();
    }

    /**
     * Caches the role locally and reports it with device data on a worker thread; sid must be
     * numeric, as Integer.valueOf throws before anything is sent.
     */
    public static void submitRoleInfo(final String roleId,
                                      final String roleName, final String roleLevel, String sid,
                                      String sName, String vip, String yuanbao) {
        if (roleName != null) {
            Conet.rolename = roleName;
        }
        final String gameid = Conet.gid; // 手游id
        Conets.sid = Integer.valueOf(sid);  //区服ID
        Conet.oaid  = MsaIdHelper.getInstance().getOaid();
        Log.e("oaid", "payment" + Conet.oaid);

        // The number from UtilOthers.InitSIM goes into Conet.phone and into the report below.
        Conet.phone = UtilOthers.InitSIM(activity);
        Log.i("手机号：", "手机号：" + Conet.phone);
        // Note the order here: server name, role name, role id.
        submitRoleInfo(sName, roleName, roleId);
        new Thread(new Runnable() {
            @Override
            public void run() {

                NameValuePair[] data = {
                        new NameValuePair("gid", gameid),
                        new NameValuePair("uid", Conet.uid),
                        new NameValuePair("roleId", roleId),
                        new NameValuePair("roleName", UtilOthers.string2Unicode(roleName)),
                        new NameValuePair("roleLevel", roleLevel),
                        new NameValuePair("sid", sid),  //服务器id
                        new NameValuePair("sName", UtilOthers.string2Unicode(sName)),
                        new NameValuePair("vip", vip),
                        new NameValuePair("yuanbao", yuanbao),
                        new NameValuePair("qid", Conet.qid),
                        new NameValuePair("oaid", Conet.oaid),
                        new NameValuePair("mobile", Conet.phone),
                        new NameValuePair("ip", Conet.ip_imei),
                        new NameValuePair("sign", MD5.getMD5("game_id=" + gameid + "role_id=" + roleId + "sid=" + sid + "uid=" + Conet.uid + Conet.roleInfo_sign)),
                        new NameValuePair("imei", Conet.imei2),
                        new NameValuePair("oaid", Conet.oaid),
                        new NameValuePair("SDKVersion", "2.0.4"),
                        new NameValuePair("gameVersion", AppTools.getVersionName(activity)),
                        new NameValuePair("permissiongranted", LocalPackagesHelper.getAllPermissionsAccessString(activity)),
                        new NameValuePair("login_uid", Conets.login_uid)

                };
                String roles = HttpUtil.getData(Conet.roleInfo, data);
                System.out.println("角色验证接口1:" + roles + ",qid:" + Conet.qid + ",imei:" + Conet.imei2 + ",oaid:" + Conet.oaid +",SDKVersion:2.0.4,gameVersion:" + AppTools.getVersionName(activity));
             }
        }).start();
    }

    /**
     * Sends a report carrying only the IMEI.
     */
    public static void roleInfo1() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NameValuePair[] data = {
                        new NameValuePair("imei", Conet.imei2),
                };
                String roles = HttpUtil.getData(Conet.roleInfo, data);
                System.out.println("角色验证接口2:" + roles);
            }
        }).start();
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }


    /**
     * Registered on the stored activity; onDestroy sees this receiver as the mark that the watch
     * is running.
     */
    private void doRegisterReceiver() {
        chatMessageReceiver = new ChatMessageReceiver();
        IntentFilter filter = new IntentFilter(
                "com.qitian.servicecallback.content");
        activity.registerReceiver(chatMessageReceiver, filter);
    }

    private void unRegisterReceiver() {
        activity.unregisterReceiver(chatMessageReceiver);
    }

    public void startJWebSClientService() {

        Intent intent = new Intent(activity, JWebSocketClientService.class);
        activity.startService(intent);
    }

    /**
     * BIND_AUTO_CREATE creates the service when needed; serviceConnection receives the binder once
     * it is connected.
     */
    private void bindService() {
        Intent bindIntent = new Intent(activity, JWebSocketClientService.class);
        activity.bindService(bindIntent, serviceConnection,
                Context.BIND_AUTO_CREATE);

    }

    /**
     * Handles pushes from the WebSocket service: type "noRealName" dispatches a FAILED event, and
     * any other type shows the real-name float and unbinds the service on the main thread.
     */
    private class ChatMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.e("ChatMessageReceiver", "c" + message);
            try {
                JSONObject object = new JSONObject(message);
                String type = object.getString("type");
                if (type.equals("noRealName")) {
                    EventToSendEvent eventToSendEvent = new EventToSendEvent(EventToSendEvent.FAILED);
                    QTController.getInstance().getEventManager().dispatchEvent(eventToSendEvent);
                } else {
                    QTController.getInstance().post2MainThread(new Runnable() {
                        @Override
                        public void run() {
                            RealnameFloat.onCreateInit(activity, false, false);
                            // Unbinds through instance, so the watch must have been started on the
                            // getInstance object; onDestroy later catches the second unbind.
                            activity.unbindService(instance.serviceConnection);
                        }
                    });
                }
            } catch (JSONException e) {
            }

        }
    }

    /**
     * Unbinding a connection that is not bound makes Android throw IllegalArgumentException.
     */
    public void unindService() {
        activity.unbindService(serviceConnection);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("onServiceDisconnected", "服务与活动成功断开");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            Log.e("serviceConnection", "服务与活动成功绑定");
            // Keeps the binder, the service and its client for later use by this instance.
            binder = (JWebSocketClientService.JWebSocketClientBinder) service;
            jWebSClientService = binder.getService();
            mJWebSocketClient = jWebSClientService.client;
        }
    };

    public void onCreate(Activity activity) {
        Operate.activity = activity;

    }

    /**
     * Starts the service, binds to it and registers for its broadcasts; onDestroy undoes the last
     * two.
     */
    public void startRealNameWatch() {
        startJWebSClientService();
        bindService();
        doRegisterReceiver();
    }

    public static void resume(Activity activity) {
        if (adWindowShowManger != null) {
            adWindowShowManger.onAdsResume(activity);
        }
    }

    public static void pause(Activity activity) {
        if (adWindowShowManger != null) {
            adWindowShowManger.onAdsPause(activity);
        }
    }

    public static void onDestroy() {
        // 只有实名推送开始后才注册了接收者、绑定了服务
        if (instance == null || instance.chatMessageReceiver == null) {
            return;
        }
        instance.unRegisterReceiver();
        // Cleared so a second onDestroy returns early.
        instance.chatMessageReceiver = null;
        try {
            activity.unbindService(instance.serviceConnection);
        } catch (IllegalArgumentException e) {
            // 收到推送时已解绑
        }
    }

    /**
     * Recreates the ad manager only when one exists, so before init it stays null.
     */
    private static void reSetAd() {
        if (adWindowShowManger != null) {
            adWindowShowManger.onAdsDestroy(activity);
            adWindowShowManger = new AdWindowShowManger(activity);
        }
    }

    public static void setRegister(String phone, boolean isSms) {
    }
}
