/*
 * Builds a password-reset page, returned by getView, where a user enters a user name, phone
 * number, six-digit code and new password, and resets the password through two server requests.
 * The constructor inflates the layout, binds the widgets to one click listener, and keeps the
 * hosting PwdMainPagerActivityDialog, which the back button and the success path dismiss. The
 * listener checks input on the UI thread and starts a worker thread for each request. On success
 * the worker saves the account through QTController and reports by Message codes to the handler
 * built in the static block. That handler shows toasts, runs the resend countdown, or writes
 * preferences and logs in. Widgets, form values and the host are static, so building a new
 * instance rebinds what the one handler reads.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvotia.controller.QTController;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.model.QTDataBean;
import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;
import com.belvotia.util.UtilOthers;
import com.ta.utdid2.android.utils.StringUtils;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;

/**
 * 通过手机验证码重置密码的页面，嵌入到PwdMainPagerActivityDialog中使用
 */
public class RetrievePasswordNew {

    /**
     * Activity from the newest constructor call. The static listener and handler use it for
     * resource lookups, toasts, the login dialog and Operate.login.
     */
    private static Activity mActivity;
    private static ImageView mBack;
    private static EditText mPhoneNum;
    private static EditText newPassword;
    private static Button getIdentifyNum;
    private static Button identifySubmit;
    private static EditText mUserName;
    private static EditText mIdentifyNum;

    /**
     * Trimmed form values. The listener writes them on the UI thread; the worker threads and the
     * handler read them later.
     */
    private static String phoneNum;
    private static String userName;
    private static String identifyCode;
    private static String mNewPassword;

    private static View.OnClickListener mListener;

    /**
     * Inflated root of the page. It is static, so getView on any instance returns the view built
     * by the newest constructor.
     */
    private static View view;
    private Context mContext;

    /**
     * The host adds this view itself; the page never shows it.
     */
    public View getView() {
        return view;
    }

    /**
     * Submit result codes. They share the handler's switch with the get-code codes 51 and 52, so
     * any new code must avoid 0, 1, 51 and 52.
     */
    private static final int RESET_PASSWORD_SUCCESS = 1;
    private static final int RESET_PASSWORD_FAILED = 0;
    /**
     * Assigned through this but static, so the back button and the success case dismiss the host
     * passed to the newest constructor.
     */
    private static PwdMainPagerActivityDialog pwdmainDialog;

    /**
     * Inflates the reset layout with no parent, so the host must attach getView() itself. All
     * widget lookups then search only this view.
     */
    public RetrievePasswordNew(Activity activity, PwdMainPagerActivityDialog pwdmainDialog) {
        mActivity = activity;
        mContext = activity;
        this.pwdmainDialog = pwdmainDialog;

        view = View.inflate(activity,
                Util.getResID(mActivity,
                        "ledi_login_retrieve_password", "layout"),null);

        newPassword = (EditText) view.findViewById(Util
                .getResID(mActivity, "register_password_edit", "id"));
        mPhoneNum = (EditText) view.findViewById(Util.getResID(mActivity,
                "ledi_identify_get_et", "id"));
        mUserName = (EditText) view.findViewById(Util.getResID(mActivity,
                "ledi_identify_username_input_et", "id"));
        mIdentifyNum = (EditText) view.findViewById(Util.getResID(mActivity,
                "ledi_identify_input_et", "id"));
        getIdentifyNum = (Button) view.findViewById(Util.getResID(mActivity,
                "ledi_identify_get_btn", "id"));
        identifySubmit = (Button) view.findViewById(Util.getResID(mActivity,
                "ledi_identify_submit", "id"));
        mBack = (ImageView) view.findViewById(Util.getResID(mActivity,
                "ledi_identify_back", "id"));

        // One listener for back, get-code and submit. It tells them apart by comparing view ids
        // with Util.getResID lookups.
        mListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Read on every click, including back. Trimming makes input of only spaces an
                // empty string.
                phoneNum = mPhoneNum.getText().toString().trim();
                userName = mUserName.getText().toString().trim();

                // Back opens the login dialog and dismisses the host dialog. That id cannot also
                // match the later branches.
                if (view.getId() == Util.getResID(mActivity,
                        "ledi_identify_back", "id")) {
                    UtilOthers.openLoginDialog(mActivity);
                    pwdmainDialog.dismiss();
                }

                if (view.getId() == Util.getResID(mActivity,
                        "ledi_identify_get_btn", "id")) {
                    // 发送验证码到手机,提交进行重置
                    if (!StringUtils.isEmpty(phoneNum)
                            && !StringUtils.isEmpty(userName)) {
                        // Both fields are non-empty here. A failed format check on either one
                        // gives the same toast and sends no request.
                        if (Util.checkUserName(userName)
                                && Util.isMobileNO(phoneNum)) {
                            // The request runs on its own thread so the UI thread never waits on
                            // the network. Replies reach the views only through the handler or
                            // post.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // A code request carries only the user name and the phone
                                        // number.
                                        NameValuePair[] params = {
                                                new NameValuePair("user",
                                                        userName),
                                                new NameValuePair("phone",
                                                        phoneNum) };
                                        // params用来存放提交信息
                                        String _response = HttpUtil.getData(
                                                Conet.getIdentifyCode, params);

                                        System.out
                                                .println("............yanz:"
                                                        + _response);
                                        // Status 0 copies the server's msg into msgs and sends
                                        // code 51 for a toast. Status 1 sends code 52 one second
                                        // later to start the countdown. Any other status, or no
                                        // status field, sends nothing.
                                        if (_response != null) {
                                            JSONObject object = new JSONObject(
                                                    _response);
                                            if (object.has("status")
                                                    && object.getInt("status") == 0) {
                                                System.out.println("msg:"
                                                        + object
                                                        .getString("msg"));
                                                msgs = object.getString("msg");
                                                Message message = new Message();
                                                message.what = 51;
                                                handler.sendMessage(message);
                                            } else if (object.has("status")
                                                    && object.getInt("status") == 1) {
                                                Message message = new Message();
                                                message.what = 52;
                                                handler.sendMessageDelayed(
                                                        message, 1000);
                                                System.out.println("msg52:"
                                                        + object
                                                        .getString("msg"));
                                            }
                                        }
                                        if (_response.equals("")) {
                                            getIdentifyNum.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    getIdentifyNum.setText("获取验证码");
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        // Failures, including a reply that is not valid JSON,
                                        // print the trace and ask QTController to show a
                                        // network-error toast from this worker thread.
                                        e.printStackTrace();
                                        QTController.getInstance().showToast("网络连接异常");
                                    }
                                }
                            }).start();
                        } else {
                            Toast.makeText(
                                    mActivity,
                                    "请输入正确的手机号或用户名！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(
                                mActivity,
                                "请输入正确的信息！",
                                Toast.LENGTH_SHORT).show();
                    }

                } else if (view.getId() == Util.getResID(mActivity,
                        "ledi_identify_submit", "id")) {
                    // 将验证码，新密码发送到服务器进行修改
                    identifyCode = mIdentifyNum.getText().toString().trim();
                    // The code and password are read only on submit. User name and phone come from
                    // the top of onClick.
                    mNewPassword = newPassword.getText().toString().trim();

                    // All four values must be non-empty before any format check. If any one is
                    // missing, the single toast below is shown.
                    if (!StringUtils.isEmpty(userName)
                            && !StringUtils.isEmpty(phoneNum)
                            && !StringUtils.isEmpty(identifyCode)
                            && !StringUtils.isEmpty(mNewPassword)) {
                        // Phone and user name go through Util, the password through
                        // Util.checkPassWord, and the code must be exactly six digits. For
                        // example, "654321" passes, while "65432" and "6543a1" fail.
                        if (Util.isMobileNO(phoneNum)
                                && Util.checkPassWord(mNewPassword)
                                && Util.checkUserName(userName)
                                && identifyCode.matches("\\d{6}")) {

                            // 网络访问进行数据提交
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Submit sends user, phone, code and newpass, read from
                                        // the static fields when the worker runs.
                                        NameValuePair[] params = {
                                                new NameValuePair("user",
                                                        userName),
                                                new NameValuePair("phone",
                                                        phoneNum),
                                                new NameValuePair("code",
                                                        identifyCode),
                                                new NameValuePair("newpass",
                                                        mNewPassword) };
                                        // params用来存放提交信息
                                        String _response = HttpUtil.getData(
                                                Conet.submitNewPassword, params);

                                        System.out.println("............user:"+ userName);
                                        System.out.println("............xxxx_response:"+ _response  );

                                        // The reply must be JSON with a status readable as a
                                        // string. "0" sends RESET_PASSWORD_FAILED, "1" saves the
                                        // account and then sends RESET_PASSWORD_SUCCESS, and any
                                        // other value sends nothing.
                                        JSONObject jobj = new JSONObject(
                                                _response);
                                        String status = jobj
                                                .getString("status");

                                        if (status.equals("0")) {
                                            // 修改密码失败
                                            Message failed = Message.obtain();
                                            failed.what = RESET_PASSWORD_FAILED;
                                            handler.sendMessage(failed);
                                        } else if (status.equals("1")) {
                                            //重置密码成功
                                            //在此保存一下新密码
                                            QTDataBean dataBean = new QTDataBean();
                                            // On status "1" the user name and new password are
                                            // handed to QTController.saveAccountinfo on this
                                            // worker thread. The call is made before the success
                                            // message is sent, so it comes ahead of the login the
                                            // handler starts.
                                            dataBean.setUsername(userName);
                                            dataBean.setPwd(mNewPassword);
                                            QTController.getInstance().saveAccountinfo(dataBean);

                                            Message success = Message.obtain();
                                            success.what = RESET_PASSWORD_SUCCESS;
                                            handler.sendMessage(success);
                                        }

                                    } catch (Exception e) {
                                        // Parse and network failures print the trace and request
                                        // the same network-error toast as the get-code path.
                                        e.printStackTrace();
                                        QTController.getInstance().showToast("网络连接异常");
                                    }

                                }
                            }).start();
                        } else {
                            Toast.makeText(
                                    mActivity,
                                    "有信息格式错误！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // This toast appears whichever of the four values is empty.
                        Toast.makeText(mActivity,"请输入手机号！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };


        // All three views share the listener. Nothing is shown here; the page appears once the
        // host adds getView().
        getIdentifyNum.setOnClickListener(mListener);
        identifySubmit.setOnClickListener(mListener);
        mBack.setOnClickListener(mListener);
    }


    /**
     *  ===========================处理dialog提示信息============================
     */

    private static String msgs = "";
    static {
        // Assigned in the static block. The handler field is declared later with no initializer,
        // so the value set here stays. The handler is bound to the looper of the thread that first
        // initializes the class, and one handler serves every instance.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 51:
                        showToast(msgs);
                        break;
                    // Code sent: the button is disabled for a 60-second countdown in one-second
                    // ticks, so another code cannot be requested until it ends.
                    case 52:
                        showToast("发送成功");
                        getIdentifyNum.setEnabled(false);
                        new CountDownTimer(60 * 1000, 1 * 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // The label shows whole seconds left. For example, 30999 ms gives
                                // "请等待30" because integer division drops the remainder.
                                getIdentifyNum.setText("请等待"
                                        + millisUntilFinished / 1000);
                            }

                            @Override
                            public void onFinish() {
                                getIdentifyNum.setText("获取验证码");
                                getIdentifyNum.setEnabled(true);
                            }// 计时完毕时触发
                        }.start();
                        break;

                    case RESET_PASSWORD_FAILED:
                        showToast("修改失败，请重新尝试！");
                        break;
                    case RESET_PASSWORD_SUCCESS:

                        showToast("密码修改成功，请重新登录！");
                        // 保存新密码并重新登录

                        SharedPreferences.Editor editor = MainPagerActivityDialog.pfData
                                .edit();
                        // Needs MainPagerActivityDialog.pfData and pfUser to be set already.
                        // newUserIndex 1 is committed before the user preferences change.
                        editor.putInt("newUserIndex", 1);
                        editor.commit();

                        SharedPreferences.Editor editor2 = MainPagerActivityDialog.pfUser.edit();
                        // The user preferences keep the reset user name with isRemember on. Both
                        // commits are synchronous, so they finish before Operate.login runs.
                        editor2.putString("userName", userName);
                        editor2.remove("passWord"); // 密码不以明文保存
                        editor2.putBoolean("isRemember", true);
                        editor2.commit();

                        // Login starts only after both commits, and then the host dialog closes.
                        Operate.login(mActivity);

                        pwdmainDialog.dismiss();
                        break;
                    default:;
                }
            }

            // Shows the toast against the static activity set by the newest constructor.
            private void showToast(String msg) {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            }

        };
    }
    private static Handler handler;
}
