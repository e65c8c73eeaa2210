/*
 * Builds the login page view used by MainPagerActivityDialog and runs four flows from it: account
 * login, one-tap registration, WeChat login and a follow-up real-name check. Each flow ends in
 * loginByUIInfo, which posts a form from a worker thread through FatherBiz and reports the result
 * code to the static handler on the main thread. On success, the account path goes on to handler2
 * for real-name and phone handling, while the WeChat path notifies success at once. The instance,
 * the worker threads and the static handlers share state through static fields such as userName,
 * passWord, mobileNum, strResult, mActivity and mainDialog. The constructor must therefore run
 * before any static handler or showToast is used.
 */
package com.belvotia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvotia.adapter.DialogViewAccountAdapter;
import com.belvotia.bean.InitSdkServerInfoBean;
import com.belvotia.biz.FatherBiz;
import com.belvotia.controller.QTController;
import com.belvotia.db.UserAccountDao;
import com.belvotia.db.UserEntity;
import com.belvotia.dialog.ScreenDialog;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.floatwindow.net.SDKCallBackUtil;
import com.belvotia.floatwindow.net.SDKOKHttpUtils;
import com.belvotia.interfaces.OnPopupwindowClickListener;
import com.belvotia.model.QTDataBean;
import com.belvotia.util.AppTools;
import com.belvotia.util.Conet;
import com.belvotia.util.HttpRealname;
import com.belvotia.util.JsonUtils;
import com.belvotia.util.LocalPackagesHelper;
import com.belvotia.util.Operate;
import com.belvotia.util.SPUtils;
import com.belvotia.util.Util;
import com.belvotia.util.UtilOthers;
import com.belvotia.utils.QTSPUtils;
import com.belvotia.view.ISdk44755WxLoginView;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not an Android Fragment subclass: a plain object that inflates its own view (returned by
 * getView), acts as the click listener for that view, and receives the WeChat auth code through
 * ISdk44755WxLoginView.
 */
@SuppressLint("ValidFragment")
public class LoginFragment implements OnClickListener, OnCheckedChangeListener, ISdk44755WxLoginView {
    private String TAG = "qitian";
    /**
     * Response code of the latest one-tap registration or login request. It is written by the
     * worker threads. 0 is success; in loginByUIInfo 1 becomes message 101, 2 becomes 102, and any
     * other value becomes arg1 -1.
     */
    static int result;
    private CheckBox cbLogin;
    private ImageButton drop_down;
    private EditText etPassWord;
    private EditText etUserName;
    private Context mContext;
    private String pfPw;
    private String pfUn;
    private DialogViewAccountAdapter dialogViewAccountAdapter;
    private CheckBox remember_password;
    /**
     * Static so that the static handlers can close the login dialog; the constructor sets it each
     * time it runs.
     */
    private static MainPagerActivityDialog mainDialog;
    public static Button login;
    /**
     * Static context for showToast and the static handlers; it must be set by the constructor
     * before any of them run.
     */
    private static Activity mActivity;
    /**
     * Opened on the "userInfo" preferences file. The constructor reads "username" and "password"
     * from it to prefill the fields, and successful logins or a confirmed registration write them
     * back.
     */
    public static SharedPreferences sp;
    /**
     * Opened on the same "userInfo" file as sp.
     */
    public static SharedPreferences sp1;
    private static String realname_name2_pay;
    private static String realname_name_pay;
    /**
     * Phone number taken from the "mobile" field of the last login response. It is sent in the
     * account login report, and handler2 cases 1102 and 1104 use it: empty leads to the bind-phone
     * screen, non-empty leads to the success notification.
     */
    private static String mobileNum;
    private static Dialog realNameDialog;
    private static OnClickListener mListener;
    /**
     * Credentials in flight, shared by the UI thread, the worker threads and the static handlers.
     * Each entry path writes both userName and passWord before loginByUIInfo runs; flag 30 relies
     * on them as they are.
     */
    public static String userName = "";
    public static String passWord = "";
    private View view;
    /**
     * Set true by the login button and after a registration login; the static handler resets it to
     * false on every message it receives.
     */
    public static boolean isfirstbtn = false;
    private TextView loading_tv;
    public static int i = 60;
    /**
     * Set true only after a WeChat auth request is sent. The static handler checks it, together
     * with Conet.LoginFragment_wx, to take the WeChat success branch instead of the real-name
     * branch.
     */
    public static boolean iswxlogin;
    /**
     * Raw body of the last login response. handler2 case 1102 parses it again for "mobile", so it
     * must hold a login response by the time that message arrives.
     */
    static String strResult;

    /**
     * Created and registered in the constructor with the app id from the cached init info. The
     * auth request in onClick is sent through this instance.
     */
    private IWXAPI mIWXAPI;
    private ImageView ledi_login_close_eye;
    private TextView user_agreement;
    private TextView privacy_agreement;

    /**
     * Assignment order matters here: mActivity must be set before setChangeColorText and the
     * resource lookups run, because those read the static field rather than the parameter.
     */
    public LoginFragment(Activity activity, MainPagerActivityDialog dialog) {
        mActivity = activity;
        mContext = activity;
        mainDialog = dialog;
        // sp and sp1 both point at the same private "userInfo" file.
        sp = mActivity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sp1 = mActivity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // init_view
        view = View.inflate(activity, Util.getResID(mActivity, "ledi_login", "layout"), null);
        etUserName = (EditText) view.findViewById(Util.getResID(mActivity, "name_edit", "id"));
        etPassWord = (EditText) view.findViewById(Util.getResID(mActivity, "password_edit", "id"));
        etPassWord.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        cbLogin = (CheckBox) view.findViewById(Util.getResID(mActivity, "cb_login", "id"));
        drop_down = (ImageButton) view.findViewById(Util.getResID(mActivity, "xiala_img", "id"));
        quickbtn = (Button) view.findViewById(Util.getResID(mActivity, "register", "id"));
        login = (Button) view.findViewById(Util.getResID(mActivity, "load", "id"));
        wxlogin = (Button) view.findViewById(Util.getResID(mActivity, "wxlogin", "id"));
        // Restyles the WeChat button label from its fifth character onward.
        setChangeColorText(wxlogin);

        loading_tv = (TextView) view.findViewById(Util.getResID(mActivity, "login_tv", "id"));
        getbackPassword = (TextView) view.findViewById(Util.getResID(mActivity, "landing_getback_password", "id"));
        ledi_login_close_eye = (ImageView)view.findViewById(Util.getResID(mActivity, "ledi_login_close_eye", "id"));
        user_agreement = (TextView)view.findViewById(Util.getResID(mActivity, "user_agreement", "id"));
        privacy_agreement = (TextView)view.findViewById(Util.getResID(mActivity, "privacy_agreement", "id"));
        user_agreement.setOnClickListener(this);
        privacy_agreement.setOnClickListener(this);
        ledi_login_close_eye.setOnClickListener(this);
        getbackPassword.setOnClickListener(this);

        // A stored username containing "wx_" is not copied into the fields; any other stored pair
        // is. fillLastAccount at the end of the constructor can still overwrite either result.
        if(sp.getString("username", "").indexOf("wx_")!=-1){
            //为true，qq或者微信登录的账号
        }else{
            etUserName.setText(sp.getString("username", ""));
            etPassWord.setText(sp.getString("password", ""));// init_value
        }



        // Clearing the account field also clears the password field, so a saved password does not
        // stay next to a different name. The register button also requires this field to be empty.
        etUserName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(etUserName.getText())) {
                    etPassWord.setText("");
                    // 监听到用户清空了账号
                }
            }
        });
        //获取init接口返回的微信的appid
        InitSdkServerInfoBean initSdkServerInfoBean = JsonUtils.object((String) SPUtils.get(activity, "key_init_server_info_json",""), InitSdkServerInfoBean.class);
        String wxappid = null;
        if (initSdkServerInfoBean != null) {
            if (initSdkServerInfoBean.getBl()!=null) {
                wxappid = initSdkServerInfoBean.getBl().getWx_appid();
            }
        }
        mIWXAPI = WXAPIFactory.createWXAPI(activity, wxappid, true);
        mIWXAPI.registerApp(wxappid);

        // Chooses the scrolling notice text. With status 1, the title is shown when it is
        // non-null, otherwise the layout text is kept. With any other status, the notice is shown
        // repeated four times with spaces between. The fixed contact line is shown when the notice
        // is empty or when gameInfor is null.
        if (Conet.gameInfor != null) {

            if (Conet.gameInfor.getStatus() == 1) {

                if (Conet.gameInfor.getTitle() != null) {

                    loading_tv.setText(Conet.gameInfor.getTitle());

                }
            } else {
                if (Conet.gameInfor.getNotice() == null || Conet.gameInfor.getNotice().equals("")) {

                    loading_tv.setText("客服QQ:100000000   客服QQ:100000000   客服QQ:100000000   客服QQ:100000000   客服QQ:100000000");
                } else {

                    loading_tv.setText(Conet.gameInfor.getNotice() + "      " + Conet.gameInfor.getNotice() + "      " + Conet.gameInfor.getNotice() + "      " + Conet.gameInfor.getNotice() + "      ");
                }
            }
        } else {
            loading_tv.setText("客服QQ:100000000   客服QQ:100000000   客服QQ:100000000   客服QQ:100000000   客服QQ:100000000");
            System.out.println("...............3");
        }
        loading_tv.setOnClickListener(this);
        // listener
        quickbtn.setOnClickListener(this);
        login.setOnClickListener(this);
        wxlogin.setOnClickListener(this);
        drop_down.setOnClickListener(this);

        //填入最近一次登录过的账号
        fillLastAccount();

    }

    //填入最近一次登录过的账号
    private void fillLastAccount() {
        // The fields are replaced only when the stored entry has both a non-empty name and a
        // non-empty password. Otherwise the values set from sp stay.
        UserEntity user = UserAccountDao.getLastOne(mActivity);

        if (user != null && !TextUtils.isEmpty(user.getUserName()) && !TextUtils.isEmpty(user.getUserPassword())) {
            etUserName.setText(user.getUserName());
            etPassWord.setText(user.getUserPassword());
        }
    }

    /**
     * One-tap registration: no request is sent when Util.checkInter returns true. On success the
     * worker stores the new identity and calls save, and the actual login starts only after the
     * user presses save in that dialog. Failures are sent to handlers as what 0 with arg1 1, which
     * shows a toast.
     */
    public void quickLogin() {

        if (Util.checkInter(mActivity, false)) {
            return;
        }

        UtilOthers.dialogShow(mActivity);
        new Thread() {
            @Override
            public void run() {
                super.run();

                HashMap<String, String> maps = new HashMap<>();
                // "g" = "qr" is the registration form value; the same value is used again in the
                // report that handlers sends after the registration login.
                maps.put("g", "qr");
                maps.put("gid", Conet.gid);
                maps.put("qid", Conet.qid);
                maps.put("imei", Conet.imei);
                maps.put("oaid", Conet.oaid);
                maps.put("SDKVersion", "2.0.4");
                maps.put("gameVersion", AppTools.getVersionName(mActivity));
                maps.put("permissiongranted", LocalPackagesHelper.getAllPermissionsAccessString(mActivity));
                String jsonQuickLoginBefore = null;
                try {
                    String httpBody = Util.SplitJointStr(maps);

                    jsonQuickLoginBefore = FatherBiz.getString(httpBody, false);
                    // The code is kept both locally and in the static result field.
                    int quickResult = result = FatherBiz.getResult(jsonQuickLoginBefore);
                    System.out.println("一键注册接口：" + quickResult);
                    if (quickResult == 0) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(jsonQuickLoginBefore);

                            // The single-argument URLDecoder.decode uses the platform default
                            // charset.
                            userName = URLDecoder.decode(jsonObject.getString("username"));
                            passWord = URLDecoder.decode(jsonObject.getString("password"));
                            uid = URLDecoder.decode(jsonObject.getString("uid"));
                            Conet.session_id = jsonObject.getString("session_id");

                            Conet.uid = uid;

                            // save is called from the worker thread, but it posts its dialog work
                            // to the main thread through QTController.post2MainThread.
                            LoginFragment.this.save(userName, passWord);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed success body is handled the same way as a failed
                            // registration.
                            handlers.obtainMessage(0, 1, 0).sendToTarget();
                        }

                    } else {
                        handlers.obtainMessage(0, 1, 0).sendToTarget();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handlers.obtainMessage(0, 1, 0).sendToTarget();
                }

            }
        }.start();
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * construction has to happen on a Looper thread for these view updates to work. what 0 carries
     * the registration outcome: arg1 0 comes from the save button, and arg1 1 means failure. what
     * 1 with arg1 0 finishes a login and closes the dialog.
     */
    private Handler handlers = new Handler() {

        public void handleMessage(Message msg) {
            // Returns before dialogDismiss, so the progress dialog stays up in this case.
            if (msg.arg1 == -1) {
                showToast("注册失败，请稍后");
                return;
            }
            UtilOthers.dialogDismiss();
            switch (msg.what) {
                case 0:// register

                    if (msg.arg1 == 0) {
                        System.out.println("普通注册成功");
                        // The fields get the new credentials first, because loginByUIInfo(10)
                        // reads the account and password back from the fields.
                        etUserName.setText(userName);
                        etPassWord.setText(passWord);
                        loginByUIInfo(10);
                        LoginFragment.isfirstbtn = true;
                        // Switches the field so the generated password is visible to the user.
                        etPassWord.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        Util.GetandCurrentImage(mainDialog, mActivity);
                        new Thread() {
                            public void run() {
                                super.run();
                                try {
                                    // Background report of the registration to Conet.TerraceUrl2.
                                    // Any exception is swallowed, so it never affects the login.
                                    NameValuePair[] registerInfo = {new NameValuePair("g", "qr"), new NameValuePair("gid", Conet.gid),
                                            new NameValuePair("qid", Conet.qid), new NameValuePair("imei", Conet.imei), new NameValuePair("ip", Conet.ip_imei)};

                                    HttpUtil.getData(Conet.TerraceUrl2, registerInfo);

                                } catch (Exception e) {
                                }
                            }
                        }.start();

                    } else if (msg.arg1 == 1) {
                        LoginFragment.showToast("注册失败,请稍后再试..");
                    }

                    break;
                case 1:
                    if (msg.arg1 == 0) {
                        Conet.userName = userName;
                        Operate.sendLoginSuccessNotify();
                        if (mainDialog != null) {
                            mainDialog.dismiss();
                        }
                    } else if (msg.arg1 == 1) {
                        LoginFragment.showToast("您的密码已经修改.请通过其他方式登录");
                    }

                    break;
            }
        }
    };

    /**
     * Stores the same keys that loginByUIInfo writes on success: newUserIndex = 1 in pfData, the
     * user name in pfUser with passWord removed, and both credentials in sp. It runs when the user
     * confirms saving a new account.
     */
    private void save2OldCache() {
        Editor editor = MainPagerActivityDialog.pfData.edit();
        editor.putInt("newUserIndex", 1);
        editor.commit();

        Editor editor1 = MainPagerActivityDialog.pfUser.edit();
        editor1.putString("userName", userName);
        editor1.remove("passWord"); // 密码不以明文保存
        editor1.commit();

        Editor editor2 = LoginFragment.sp.edit();
        editor2.putString("username", userName);
        editor2.putString("password", passWord);
        editor2.commit();
    }

    /**
     * Uses the static activity, so the static handlers can call it.
     */
    public static void showToast(String text) {
        Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Built at class initialisation, so it binds to the Looper of the thread that loads the class.
     * loginByUIInfo sends it what 0 with arg1 0 on success, what 0 with arg1 -1 on other codes or
     * exceptions, and what 101 or 102 for codes 1 and 2.
     */
    private static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            isfirstbtn = false;
            UtilOthers.dialogDismiss();

            // The checks run in this order because messages 101 and 102 are built with
            // Message.obtain and keep arg1 at 0. For example, code 1 sends what 101 with arg1 0;
            // it passes the -1 test, stops at 101, and never reaches the success branch below.
            if (msg.arg1 == -1) {
                showToast("网络连接异常");
                return;
            }
            if (msg.what == 101) {
                showToast("密码不正确");
                isfirstbtn = false;
                return;
            }
            if (msg.what == 102) {
                showToast("注册新账号必须字母加数字");
                isfirstbtn = false;
                return;
            }
            // WeChat branch: sends a "g" = "r" report with an empty mobile, then notifies success
            // and closes the dialog at once, without any real-name step.
            if (msg.arg1 == 0 && (iswxlogin || Conet.LoginFragment_wx)) {
                new Thread() {
                    public void run() {
                        super.run();
                        try {

                            NameValuePair[] uploadRoleInfo3 = {
                                    new NameValuePair("g", "r"),
                                    new NameValuePair("gid", Conet.gid),
                                    new NameValuePair("username", Conet.userName),
                                    new NameValuePair("mobile", ""),
                                    new NameValuePair("qid", Conet.qid),
                                    new NameValuePair("oaid", Conet.oaid),
                                    new NameValuePair("imei", Conet.imei),
                                    new NameValuePair("ip", Conet.ip_imei)

                            };
                            HttpUtil.getData(Conet.TerraceUrl2, uploadRoleInfo3);
                        } catch (Exception exception) {
                        }
                    }
                }.start();
                Operate.sendLoginSuccessNotify();
                if (mainDialog != null) {
                    UtilOthers.dialogDismiss();
                    mainDialog.dismiss();
                }
            } else {
                // Account branch: starts the real-name check with handler2 as its callback, sends
                // a "g" = "l" report that includes the credentials and mobileNum, and closes the
                // dialog. The success notification is left to handler2.
                if (msg.arg1 == 0) {
                    HttpRealname.shareRealname(mActivity, handler2);
                    new Thread() {

                        @Override
                        public void run() {
                            super.run();
                            try {
                                NameValuePair[] uploadRoleInfo3 = {new NameValuePair("g", "l"), new NameValuePair("gid", Conet.gid),
                                        new NameValuePair("username", userName), new NameValuePair("password", passWord), new NameValuePair("imei", Conet.imei),
                                        new NameValuePair("mobile", mobileNum), new NameValuePair("qid", Conet.qid),
                                        new NameValuePair("ip", Conet.ip_imei)

                                };
                                HttpUtil.getData(Conet.TerraceUrl2, uploadRoleInfo3);
                            } catch (Exception exception) {
                            }
                        }
                    }.start();

                    if (mainDialog != null) {
                        UtilOthers.dialogDismiss();
                        mainDialog.dismiss();
                    }
                }
            }
        }
    };

    public static Button quickbtn;
    public static boolean isquick = true;// 默认true
    public static Button wxlogin;
    /**
     * Receives the real-name flow messages. 1101 builds and shows the input dialog, 1103 shows an
     * error toast, and 1102 and 1104 decide between notifying success and opening the phone
     * binding screen, based on mobileNum.
     */
    static Handler handler2 = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1101:// 弹出实名认证需要的信息

                    // A new dialog is built for every 1101 and replaces the static reference,
                    // which 1104 later dismisses. 1104 therefore expects a 1101 to have run first.
                    realNameDialog = new Dialog(mActivity, Util.getResID(mActivity, "ledi_myDialogTheme", "style"));
                    realNameDialog.setContentView(Util.getResID(mActivity, "ledi_pay_realname", "layout"));

                    LinearLayout realname_look = (LinearLayout) realNameDialog.findViewById(Util.getResID(mActivity, "realname_look",
                            "id"));
                    // realname_look is hidden and only the pay_realname_yes2 button is shown and
                    // given a listener.
                    realname_look.setVisibility(View.GONE);
                    Button pay_realname_yes = (Button) realNameDialog
                            .findViewById(Util.getResID(mActivity, "pay_realname_yes2", "id"));
                    pay_realname_yes.setVisibility(View.VISIBLE);
                    final EditText realname_name = (EditText) realNameDialog.findViewById(Util.getResID(mActivity, "pay_realname",
                            "id"));
                    final EditText realname_name2 = (EditText) realNameDialog.findViewById(Util.getResID(mActivity, "pay_realname2",
                            "id"));
                    ImageView realname_back = (ImageView) realNameDialog
                            .findViewById(Util.getResID(mActivity, "realname_back", "id"));
                    realNameDialog.setCanceledOnTouchOutside(false);
                    mListener = new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (v.getId() == Util.getResID(mActivity, "pay_realname_yes2", "id")) {
                                // The trimmed name and ID text go to
                                // HttpRealname.checkRealNameInformation with handler2, so its
                                // outcome comes back to this same handler.
                                realname_name_pay = realname_name.getText().toString().trim();
                                realname_name2_pay = realname_name2.getText().toString().trim();
                                HttpRealname.checkRealNameInformation(mActivity, realname_name_pay, realname_name2_pay,
                                        handler2);

                            }
                        }
                    };
                    pay_realname_yes.setOnClickListener(mListener);
                    realNameDialog.show();
                    break;
                case 1103:// 实名认证信息错误提示
                    showToast("身份证号码验证失败，请重新尝试！");
                    break;

                case 1102:// 这个消息是已经通过手机获取实名认证接口拿到实名验证需要的手机号码

                    try {
                        // Parses the stored login response again; on a JSONException it only
                        // prints the stack trace, and neither the notification nor the bind screen
                        // runs.
                        JSONObject jsonObject = new JSONObject(strResult);
                        mobileNum = jsonObject.getString("mobile");
                        if (!TextUtils.isEmpty(mobileNum)) {
                            System.out.println(">>>>>>>>>>>>>" + mobileNum);
                            Conet.userName = userName;
                            Operate.sendLoginSuccessNotify();
                        } else {
                            BindPhoneDeclare.onCreateInitBindPhone(mActivity, userName);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1104:// 实名认证的确定按钮被点击后给出的响应消息
                    realNameDialog.dismiss();

                    if (!TextUtils.isEmpty(mobileNum)) {
                        showToast("登录成功");
                        Conet.userName = userName;
                        Operate.sendLoginSuccessNotify();
                    } else {
                        BindPhoneDeclare.onCreateInitBindPhone(mActivity, userName);
                    }

                    break;
                default:
                    break;
            }
        };
    };
    public static String uid = "";
    private TextView getbackPassword;


    /**
     * userFlag 30 means the caller has already set userName and passWord, so the fields are not
     * read; the WeChat path uses 30 and every other caller uses 10. On success the worker writes
     * preferences, saves the account through QTController for flags other than 30, and signals the
     * static handler.
     */
    private void loginByUIInfo(int userFlag) {
        if (userFlag != 30) {
            userName = etUserName.getText().toString();
            passWord = etPassWord.getText().toString();
        }
        // Assigned before the empty checks, so even a rejected attempt updates Conet.userName.
        Conet.userName = userName;//更新到后台的账号名
        if (TextUtils.isEmpty(userName)) {
            // The progress dialog is dismissed here because callers such as the registration path
            // may already have one showing.
            UtilOthers.dialogDismiss();
            showToast("用户名不能为空");
            return;
        }

        if (TextUtils.isEmpty(passWord)) {
            UtilOthers.dialogDismiss();
            showToast("密码不能为空");
            return;
        }
        UserEntity entity=new UserEntity();
        entity.setUserFlag(userFlag);
            System.out.println("自动登录已选中");
            entity.setUserName(userName);
            entity.setUserPassword(passWord);

        UtilOthers.dialogShow(mActivity);
        // 获取oaid
        Conet.oaid = MsaIdHelper.getInstance().getOaid();
        new Thread() {

            @Override
            public void run() {

                super.run();

                HashMap<String, String> maps = new HashMap<>();
                maps.put("g", "l");
                maps.put("gid", Conet.gid);
                maps.put("username", userName);
                maps.put("password", passWord);
                maps.put("imei", Conet.imei);
                maps.put("qid", Conet.qid);
                maps.put("oaid", Conet.oaid);
                maps.put("SDKVersion", "2.0.4");
                maps.put("gameVersion", AppTools.getVersionName(mActivity));
                maps.put("permissiongranted", LocalPackagesHelper.getAllPermissionsAccessString(mActivity));
                try {
                    String httpBody = Util.SplitJointStr(maps);
                    System.out.println("straa加密");
                    // Util.SplitJointStr joins the map into the request body, FatherBiz.getString
                    // sends it, and FatherBiz.getResult extracts the code that drives the branches
                    // below.
                    strResult = FatherBiz.getString(httpBody, false);
                    result = FatherBiz.getResult(strResult);
                    System.out.println("login---：" + strResult);
                    if (result == 0) {
                        try {
                            // A JSON failure here is only logged; the preferences are still
                            // written and a success message is still sent.
                            JSONObject jsonObject = new JSONObject(strResult);
                            mobileNum = jsonObject.getString("mobile");
                            Conet.phone = mobileNum;
                            Conet.uid = jsonObject.getString("uid");
                            Conet.session_id = jsonObject.getString("session_id");
                            uid = jsonObject.getString("uid");
                            System.out.println("登录获取的手机号：" + Conet.phone);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Editor editor = MainPagerActivityDialog.pfData.edit();
                        editor.putInt("newUserIndex", 1);
                        editor.commit();

                        Editor editor1 = MainPagerActivityDialog.pfUser.edit();
                        editor1.putString("userName", userName);
                        editor1.remove("passWord"); // 密码不以明文保存

                        Editor editor2 = sp.edit();
                        editor2.putString("username", userName);
                        editor2.putString("password", passWord);
                        editor2.commit();

                        // editor1 is committed only after this flag is stored, so pfUser is
                        // written last.
                        SPUtils.put(mActivity, "key_auto_login_boolean", true);

                        editor1.commit();

                        // WeChat logins (flag 30) are not added to the account list saved through
                        // QTController.
                        if (userFlag != 30) {
                            QTDataBean qtDataBean = new QTDataBean();
                            qtDataBean.setUsername(userName);
                            qtDataBean.setPwd(passWord);
                            QTController.getInstance().saveAccountinfo(qtDataBean);
                        }
                        Message msgLogin = new Message();
                        msgLogin.arg1 = result;
                        msgLogin.what = 0;
                        handler.sendMessage(msgLogin);

                    }

                    if (result == 1) {
                        Message msg1 = Message.obtain();
                        msg1.what = 101;// 密码错误
                        handler.sendMessage(msg1);
                    }

                    if (result == 2) {
                        Message msg2 = Message.obtain();
                        msg2.what = 102;// 账号必须字母加数字
                        handler.sendMessage(msg2);
                    }

                    // Any code other than 0, 1 or 2 is reported as a connection problem. For
                    // example, code 5 sends what 0 with arg1 -1, and the handler shows "网络连接异常".
                    if (result != 0 && result != 1 && result != 2) {
                        handler.obtainMessage(0, -1, 0).sendToTarget();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(0, -1, 0).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * Reads the account list stored under "QT_SAVE_ACCOUNTLIST_KEY". It returns null when nothing
     * is stored or when Gson fails to parse the value, and the parsed list otherwise, which may be
     * empty.
     */
    private List<QTDataBean> getDataBeanList() {
        String jsonArray = QTSPUtils.getInstance().getString("QT_SAVE_ACCOUNTLIST_KEY", "");
        if (TextUtils.isEmpty(jsonArray)) {
            return null;
        }
        try {
            Type type = new TypeToken<List<QTDataBean>>() {
            }.getType();
            return new Gson().fromJson(jsonArray, type);
        } catch (Exception e) {
        }
        return null;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    private int quickIndex = 0;

    /**
     * Dispatches on view ids looked up by resource name on every click. The two agreement checks
     * are separate ifs; the remaining ids form one else-if chain.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == Util.getResID(mActivity, "user_agreement", "id")) {
            showAgreement("1");
        }
        if (v.getId() == Util.getResID(mActivity, "privacy_agreement", "id")) {
            showAgreement("2");
        }
        if (v.getId() == Util.getResID(mActivity, "landing_getback_password", "id")) {
            // Opens the password recovery dialog and closes the login dialog.
            new PwdMainPagerActivityDialog(mActivity, Util.getResID(mActivity, "ledi_myDialogTheme", "style")).show();
            mainDialog.dismiss();
        } else if (v.getId() == Util.getResID(mActivity, "register", "id")) {

            //注册新账号前账号编辑框必须为空
            if (!TextUtils.isEmpty(etUserName.getText())) {
                Toast.makeText(mActivity, "如需注册新账号，请先清空账号信息", Toast.LENGTH_LONG).show();
                return;
            }

            if (!cbLogin.isChecked()) {
                Toast.makeText(mActivity, "请勾选《用户协议》", Toast.LENGTH_LONG).show();
                return;
            }

            quickLogin();
        } else if (v.getId() == Util.getResID(mActivity, "wxlogin", "id")) {
            //微信登录
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";

            InitSdkServerInfoBean initSdkServerInfoBean = JsonUtils.object((String) SPUtils.get(mActivity, "key_init_server_info_json", ""), InitSdkServerInfoBean.class);
            String wxappid = null;
            if (initSdkServerInfoBean != null && initSdkServerInfoBean.getBl() != null) {
                wxappid = initSdkServerInfoBean.getBl().getWx_appid();
            }
            Log.e("sdk", "微信appid:" + wxappid);
            if (wxappid == null || wxappid.equals("")) {
                Toast.makeText(mActivity, "暂未开通", Toast.LENGTH_SHORT).show();
                return;
            } else {
                IWXAPI wxapi = WXAPIFactory.createWXAPI(mActivity, wxappid);
                if (!wxapi.isWXAppInstalled()) {
                    Toast.makeText(mActivity, "请先安装微信", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if (!cbLogin.isChecked()) {
                Toast.makeText(mActivity, "请勾选《用户协议》", Toast.LENGTH_LONG).show();
                return;
            }

            mIWXAPI.sendReq(req);
            // The flags are changed only after the request has been sent, so every early return
            // above leaves the previous login mode unchanged.
            Conet.LoginFragment_wx = false;
            iswxlogin = true;

        }else if(v.getId() == Util.getResID(mActivity, "ledi_login_close_eye", "id")){
            TransformationMethod method = etPassWord.getTransformationMethod();

            // Switches between masked and plain text and swaps the eye icon to match the current
            // state.
            if (PasswordTransformationMethod.getInstance().equals(method)) {
                etPassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                ledi_login_close_eye.setImageResource(Util.getResID(mActivity, "ledi_login_open_eye", "drawable"));
            } else {
                etPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ledi_login_close_eye.setImageResource(Util.getResID(mActivity, "ledi_login_close_eye", "drawable"));
            }


        } else if (v.getId() == Util.getResID(mActivity, "load", "id")) {
            // Stores the trimmed input and clears both WeChat flags, so the static handler takes
            // the account branch for this login.
            userName = etUserName.getText().toString().trim();
            passWord = etPassWord.getText().toString().trim();
            isfirstbtn = true;
            iswxlogin = Conet.LoginFragment_wx = false;

            if (!cbLogin.isChecked()) {
                Toast.makeText(mActivity, "请勾选《用户协议》", Toast.LENGTH_LONG).show();
                return;
            }

            loginByUIInfo(10);
        } else if (v.getId() == Util.getResID(mActivity, "xiala_img", "id")) {

            final List<QTDataBean> qtDataBeans = getDataBeanList();
            // A missing or unreadable list returns without a message; an empty list shows a toast.
            if (qtDataBeans == null) {
                return;
            }

            if (qtDataBeans.size() == 0) {
                showToast("无账号信息");
                return;
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            dialogViewAccountAdapter = new DialogViewAccountAdapter(mActivity, qtDataBeans, new OnPopupwindowClickListener() {

                @Override
                public void onClick(int tag, int position) {
                    // The adapter callback only checks the range of tag and warns when just one
                    // account exists; nothing is removed here.
                    if (tag < 0)
                        return;
                    if (tag > qtDataBeans.size())
                        return;
                    if (qtDataBeans.size() == 1) {
                        Toast.makeText(mActivity, "您当前只有一个账号记录，请勿删除", Toast.LENGTH_LONG).show();

                    }
                }
            });
            builder.setAdapter(dialogViewAccountAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Selecting a row only fills the statics and the fields from that account; the
                    // user still has to press login.
                    final QTDataBean account = qtDataBeans.get(which);
                    if (account != null) {
                        userName = account.getUsername();
                        passWord = account.getPwd();
                        etUserName.setText(userName);
                        etPassWord.setText(passWord);
                    }
                }
            });
            builder.show();
        }

    }

    /**
     * Flag "1" loads the bundled user agreement page and flag "2" the privacy page. Any other flag
     * loads nothing and leaves both close icons at their layout visibility. The dialog cannot be
     * cancelled, so it closes only through the confirm button or the visible icon.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showAgreement(String flag) {

        System.out.println("ddd==" + Util.getResID(mActivity, "qi_dialog_activity", "style"));
        final Dialog progressDialog = new Dialog(mActivity,
                Util.getResID(mActivity, "qi_dialog_activity", "style"));
        progressDialog.setContentView(Util.getResID(mActivity, "ledi_login_agreement", "layout"));
        WebView agreement_webview = (WebView) progressDialog.findViewById(Util.getResID(mActivity, "agreement_webview", "id"));

        WebSettings webSettings = agreement_webview.getSettings();
        webSettings.setJavaScriptEnabled(true);//开启JavaScript交互
        webSettings.setSupportZoom(true);//允许缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        agreement_webview.setWebChromeClient(new WebChromeClient());
        agreement_webview.setWebViewClient(new WebViewClient() {
        });
        if (flag.equals("1")) {
            agreement_webview.loadUrl("file:///android_asset/user_agreement.html");
        } else if (flag.equals("2")) {
            agreement_webview.loadUrl("file:///android_asset/privacy_agreement.html");
        }

        progressDialog.setCancelable(false);
        Button agreement_sure = (Button) progressDialog.findViewById(Util.getResID(mActivity, "agreement_sure", "id"));
        agreement_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
            }
        });


        ImageView declare_user_agressment = (ImageView) progressDialog.findViewById(Util.getResID(mActivity, "declare_user_agressment", "id"));
        ImageView declare_privacy_agreemen = (ImageView) progressDialog.findViewById(Util.getResID(mActivity, "declare_privacy_agreemen", "id"));

        if (flag.equals("1")) {
            declare_user_agressment.setVisibility(View.VISIBLE);
            declare_privacy_agreemen.setVisibility(View.GONE);
        } else if (flag.equals("2")) {
            declare_user_agressment.setVisibility(View.GONE);
            declare_privacy_agreemen.setVisibility(View.VISIBLE);
        }
        declare_user_agressment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
            }
        });

        declare_privacy_agreemen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
            }
        });

        // create() is called before show(), so the content is built before the dialog is
        // displayed.
        progressDialog.create();
        progressDialog.show();

    }

    /**
     * Root of the inflated login layout, to be placed by the host dialog.
     */
    public View getView() {
        return view;
    }

    /**
     * Exchanges the WeChat auth code for account credentials at Conet.wx_userlogin_url, then logs
     * in with them. A request failure or a response without "username" and "password" ends
     * silently, with nothing shown to the user.
     */
    @Override
    public void onWxLoginReturnCode(final String code) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                HashMap<String, String> maps = new HashMap<>();
                maps.put("game_id", Conet.gid);
                maps.put("channel_id", Conet.qid);
                maps.put("code", code);
                maps.put("imei", Conet.imei);
                Log.e("sdk", "微信登录请求结果username");
                maps.put("SDKVersion", "2.0.4");
                maps.put("gameVersion", AppTools.getVersionName(mActivity));
                maps.put("permissiongranted", LocalPackagesHelper.getAllPermissionsAccessString(mActivity));

                SDKOKHttpUtils.okHttpGet(Conet.wx_userlogin_url, maps, new SDKCallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObject = new JSONObject(response);
                            String wxUsername = jObject.getString("username");
                            String wxPassword = jObject.getString("password");

                            setWxInfo2UiThenLogin(wxUsername, wxPassword);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();


    }

    /**
     * Puts the server-issued credentials into the statics and calls loginByUIInfo with flag 30, so
     * the fields are not read and the account is not added to the saved list.
     */
    private void setWxInfo2UiThenLogin(String username, String pwd) {
        userName = username;
        passWord = pwd;
        loginByUIInfo(30);
    }

    /**
     * Applies the text_style3 appearance from index 4 to the end, with start inclusive and end
     * exclusive. For a seven-character label, characters 4 to 6 are styled. The label must hold at
     * least four characters for setSpan to accept the range.
     */
    protected static void setChangeColorText(Button tvfirst) {
        String first = tvfirst.getText().toString();
        SpannableStringBuilder ts = new SpannableStringBuilder(first);

        int styId = Util.getResID(mActivity, "text_style3", "style");
        // 从第五个字开始改变样式
        ts.setSpan(new TextAppearanceSpan(mActivity, styId), 4, ts.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE); // 后面

        tvfirst.setText(ts);

    }
    /**
     * Shows the generated account and password in ScreenDialog on the main thread. Only the save
     * button moves the flow on: it writes the caches, sends what 0 with arg1 0 to handlers (which
     * fills the fields and logs in), and closes the dialog.
     */
    private void save(final String ids, final String passwords) {
        QTController.getInstance().post2MainThread(new Runnable() {
            @Override
            public void run() {
                ScreenDialog.showDialog(mActivity);
                TextView tv_ID = (TextView) ScreenDialog.dialog.getWindow().findViewById(Util.getResID(mContext, "tv_ID", "id"));
                TextView tv_password = (TextView) ScreenDialog.dialog.getWindow().findViewById(Util.getResID(mContext, "tv_password", "id"));
                Button btn_save = (Button) ScreenDialog.dialog.getWindow().findViewById(Util.getResID(mContext, "btn_save", "id"));
                tv_ID.setText("账号：" + ids);
                tv_password.setText("密码：" + passwords);
                btn_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("save_save", "btn_save");
                        LoginFragment.this.save2OldCache();
                        Message msg = new Message();
                        msg.arg1 = 0; // 只有一键注册成功才会弹出保存
                        msg.what = 0;
                        handlers.sendMessage(msg);
                        ScreenDialog.disDialog();
                    }
                });
            }
        });
    }
}
