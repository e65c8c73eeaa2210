/*
 * Drives a phone-number sign-up and login panel shown inside a larger pager dialog, with two modes
 * chosen by a static flag: SMS verification code (mode 0) and password (mode 1). Every click on
 * the inflated layout goes through one onClick, which checks input on the UI thread and then
 * starts background threads for network requests. Their outcomes come back as numbered messages to
 * a static Handler, which shows toasts, starts the 60-second resend countdown and SMS auto-fill,
 * closes dialogs on success and builds a real-name form on request. Most state lives in static
 * fields, so the most recently constructed instance supplies the activity, dialog and widgets that
 * every Handler callback touches. WeChat authorization and the agreement pages in local web views
 * are offered from the same panel.
 */
package com.belvotia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.bean.InitSdkServerInfoBean;
import com.belvotia.biz.FatherBiz;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.AppTools;
import com.belvotia.util.Conet;
import com.belvotia.util.HttpRealname;
import com.belvotia.util.JsonUtils;
import com.belvotia.util.LocalPackagesHelper;
import com.belvotia.util.Operate;
import com.belvotia.util.SDK_UrlHelper;
import com.belvotia.util.SPUtils;
import com.belvotia.util.Util;
import com.belvotia.util.VerificationCodeUtils;
import com.ta.utdid2.android.utils.StringUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for its own views and dispatches on view ids looked up by
 * resource name at runtime.
 */
public class RegisterUser implements View.OnClickListener {
	/**
	 * Static so the static Handler can close the host dialog after login; each constructor call
	 * overwrites it, as it does mActivity.
	 */
	private static MainPagerActivityDialog mainDialog;
	private View view;
	private CheckBox cbLogin;
	private EditText phone_name_edit;
	/**
	 * Static because the Handler's SMS callback writes the received code into this field.
	 */
	private static EditText phone_name_edit_pass;
	/**
	 * Disabled by message 20 and enabled again by the countdown's onFinish.
	 */
	private static Button bind_phone_yanzheng;
	private static Button registBtn;
	private static Button wxlogin;
	/**
	 * Used by the static Handler for toasts, dialogs and resource lookups.
	 */
	private static Activity mActivity;
	private static View.OnClickListener mListener;
	/**
	 * userName is set only when the registration response carries a username, and message 1104
	 * copies it back into Conet.userName.
	 */
	private static String userName;
	/**
	 * Refreshed from the phone field at the start of every click; background threads and Handler
	 * cases read it later, so they see whatever the latest click stored.
	 */
	private static String phoneNum;
	private TextView landing_phone_zhuche;

	private TextView login_password;
	private TextView login_yz;
	
	private LinearLayout phone_login_yz;
	private LinearLayout phone_login_password;
	
	private ImageView ledi_login_close_eye_yz;
	private EditText password_edit_phone;
	static SDK_UrlHelper urlhelper = new SDK_UrlHelper();
	/**
	 * The typed code, captured on the UI thread before the request thread starts and read by that
	 * thread for phonecode.
	 */
	private static String identifyCode;
	/**
	 * Error text for Handler case 1: the server's msg field, or the network-error fallback.
	 */
	private static String msgs;
	private static String realname_name_pay;
	private static String realname_name2_pay;
	/**
	 * Loading dialog made by dialogShow; Handler cases 1 and 1104, and case 0 when mainDialog is
	 * set, dismiss it, so dialogShow must run before those messages arrive.
	 */
	private static Dialog dialog;
	/**
	 * Rebuilt each time message 1101 is handled.
	 */
	private static Dialog realNameDialog;
	private String uid;
	private String nickname;
	private String msgStr = "";

	private TextView user_agreement;
	private TextView privacy_agreement;
	private IWXAPI mIWXAPI;
	
    
	/**
	 * 0 selects verification-code registration/login, 1 selects password login; it decides which
	 * parameter map the register request sends.
	 */
	static int loginMode = 0;
	/**
	 * Created by message 20; cancelled on a mode switch or register click, and cancelled and
	 * nulled by dialogDismiss.
	 */
	private static VerificationCodeUtils verificationCodeUtils;


	/**
	 * Inflates the layout by resource name, binds the widgets, makes this the click listener for
	 * them, then registers the WeChat API. The app id comes from the cached server-init JSON in
	 * preferences; when that JSON or its bl section is missing, the id stays null and createWXAPI
	 * and registerApp receive null.
	 */
	public RegisterUser(Activity activity, MainPagerActivityDialog dialog) {
		mainDialog = dialog;
		mActivity = activity;
		view = View.inflate(mActivity, Util.getResID(mActivity, "ledi_register_user", "layout"), null);

		cbLogin = (CheckBox) view.findViewById(Util.getResID(mActivity, "cb_login", "id"));
		phone_name_edit = (EditText) view.findViewById(Util.getResID(mActivity, "phone_name_edit", "id"));
		phone_name_edit_pass = (EditText) view.findViewById(Util.getResID(mActivity, "phone_name_edit_pass", "id"));
		bind_phone_yanzheng = (Button) view.findViewById(Util.getResID(mActivity, "bind_phone_yanzheng", "id"));
		registBtn = (Button) view.findViewById(Util.getResID(mActivity, "register_btn", "id"));
		landing_phone_zhuche = (TextView) view.findViewById(Util.getResID(mActivity, "landing_phone_zhuche", "id"));

		wxlogin = (Button) view.findViewById(Util.getResID(mActivity, "wxlogin", "id"));
		LoginFragment.setChangeColorText(wxlogin);

		login_password = (TextView) view.findViewById(Util.getResID(mActivity, "login_password", "id"));
		login_yz = (TextView)view.findViewById(Util.getResID(mActivity, "login_yz", "id"));
		
		phone_login_yz = (LinearLayout)view.findViewById(Util.getResID(mActivity, "phone_login_yz", "id"));
		phone_login_password = (LinearLayout)view.findViewById(Util.getResID(mActivity, "phone_login_password", "id"));
		
		ledi_login_close_eye_yz = (ImageView)view.findViewById(Util.getResID(mActivity, "ledi_login_close_eye_yz", "id"));
		password_edit_phone = (EditText)view.findViewById(Util.getResID(mActivity, "password_edit_phone", "id"));

		user_agreement = (TextView) view.findViewById(Util.getResID(mActivity, "user_agreement", "id"));
		privacy_agreement = (TextView) view.findViewById(Util.getResID(mActivity, "privacy_agreement", "id"));

		user_agreement.setOnClickListener(this);
		privacy_agreement.setOnClickListener(this);

		wxlogin.setOnClickListener(this);
		registBtn.setOnClickListener(this);
		bind_phone_yanzheng.setOnClickListener(this);

		login_password.setOnClickListener(this);
		login_yz.setOnClickListener(this);
		phone_login_yz.setOnClickListener(this);
		phone_login_password.setOnClickListener(this);
		ledi_login_close_eye_yz.setOnClickListener(this);

		String wx_appid = null;
		InitSdkServerInfoBean sdkServerInfoBean = JsonUtils.object((String) SPUtils.get(activity, "key_init_server_info_json", ""), InitSdkServerInfoBean.class);
		if (sdkServerInfoBean != null && sdkServerInfoBean.getBl() != null) {
			 wx_appid = sdkServerInfoBean.getBl().getWx_appid();
		}
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		mIWXAPI = WXAPIFactory.createWXAPI(activity, wx_appid, true);
		// 将应用的appId注册到微信
		mIWXAPI.registerApp(wx_appid);
	}

	/**
	 * The two agreement checks are independent ifs; the remaining ids form one if-else chain, so
	 * one click runs at most one action branch.
	 */
	@Override
	public void onClick(View v) {
		// Read before dispatch so every branch, and any thread it starts, sees the current phone
		// text.
		phoneNum = phone_name_edit.getText().toString().trim();

		if (v.getId() == Util.getResID(mActivity, "user_agreement", "id")) {
			showAgreement("1");
		}

		if (v.getId() == Util.getResID(mActivity, "privacy_agreement", "id")) {
			showAgreement("2");
		}

		// Code request: rejects an empty or malformed number, then queries the server in the
		// background. A result of 1 becomes message 19 (already-registered toast); any other
		// result becomes message 20, which starts the countdown and SMS listener. An empty
		// response sends no message, so the button stays usable.
		if (v.getId() == Util.getResID(mActivity, "bind_phone_yanzheng", "id")) {
			if (StringUtils.isEmpty(phoneNum)) {
				Toast.makeText(mActivity, "请输入手机号！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Util.isMobileNO(phoneNum)) {
				Toast.makeText(mActivity, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
				return;
			}
			// Refreshes the global oaid on the UI thread; the registration parameter maps read it
			// later.
			Conet.oaid = MsaIdHelper.getInstance().getOaid();
			new Thread(new Runnable() {
				public void run() {
					try {
						NameValuePair[] data = {
								new NameValuePair("phone", phoneNum),
								new NameValuePair("type","phone_login"),

						};
						// An exception here is only printed, so no message reaches the Handler and
						// the UI keeps its current state.
						String result = HttpUtil.getData(Conet.login_registerphone_yanzheng, data);
						Log.e("手机号注册获取验证码接口", "手机号注册获取验证码接口： "+result);
						if (!result.equals("")) {
							if (FatherBiz.getResult(result) == 1) {
								Message msg = new Message();
								msg.what = 19;
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 20;
								handler.sendMessage(msg);
							}
						} else {
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

		} else if (v.getId() == Util.getResID(mActivity, "register_btn", "id")) {
			// Order: empty phone, stop SMS listening, agreement checkbox, loading dialog, then the
			// mode's own field. Every failure after dialogShow calls dialogDismiss, as
			// checkUserInformation does, so the loading dialog does not stay up.
			if (phone_name_edit.getText().toString().isEmpty()) {
				showToast("请输入手机号");
				return;
			}
			// Stops SMS listening once the user submits, so a code arriving afterwards does not
			// rewrite the field.
			if (verificationCodeUtils != null) {
				verificationCodeUtils.cancelGetVerificationCode(mActivity);
			}
			if (!cbLogin.isChecked()) {
				Toast.makeText(mActivity, "请勾选《用户协议》", Toast.LENGTH_LONG).show();
				return;
			}
			dialogShow();
			identifyCode = phone_name_edit_pass.getText().toString().trim();
			String password = password_edit_phone.getText().toString();

			// Mode 1 requires only the password and mode 0 only the code; the other field is not
			// checked.
			if(loginMode==1) {
				if(password.isEmpty()) {
					showToast("密码不能为空");
					dialogDismiss();
					return;
				}
			}else {
				if (identifyCode.isEmpty()) {
					showToast("验证码不能为空");
					dialogDismiss();
					return;
				}
			}
			if (checkUserInformation()) {
				// When checkInter returns true the click ends here and no request is sent.
				if (Util.checkInter(mActivity, false)) {
					return;
				}
				new Thread(new Runnable() {
					public void run() {
						// Both maps are built on every submit, but only the one matching loginMode
						// is joined into the query: the code map carries phonecode, the password
						// map carries password plus the permission string.
						String password = password_edit_phone.getText().toString();
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("g", "r");
						data.put("gid", Conet.gid);
						data.put("username",phoneNum);
						data.put("qid", Conet.qid);
						data.put("imei", Conet.imei);
						data.put("oaid",Conet.oaid);
						data.put("mobile", phoneNum);
						data.put("SDKVersion", "2.0.4");
						data.put("gameVersion", AppTools.getVersionName(mActivity));
						data.put("phonecode", identifyCode);
						HashMap<String, String> data2 = new HashMap<String, String>();
						data2.put("g", "r");
						data2.put("gid", Conet.gid);
						data2.put("username",phoneNum);
						data2.put("qid", Conet.qid);
						data2.put("imei", Conet.imei);
						data2.put("oaid",Conet.oaid);
						data2.put("mobile", phoneNum);
						data2.put("password", password);
						data2.put("SDKVersion", "2.0.4");
						data2.put("gameVersion", AppTools.getVersionName(mActivity));
						data2.put("permissiongranted", LocalPackagesHelper.getAllPermissionsAccessString(mActivity));
						try {
							String query = null;
							if(loginMode==1) {
								Log.e("pwd", "pwd");
								query = Util.SplitJointStr(data2);
								// Stores the typed password before sending; on success the mode 1
								// block below writes it again.
								MainPagerActivityDialog.sp_put("pwd",password_edit_phone.getText().toString());
							}else if(loginMode==0) {
								Log.e("pwd", "yz");
								query = Util.SplitJointStr(data);
							}
							// r defaults to -1 when the response is not JSON or lacks an integer
							// r; only 0 counts as success. Example:
							// {"r":0,"uid":"5","session_id":"a"} stores uid and session and sends
							// message 0; {"r":2,"msg":"x"} sets msgs to "x" and sends message 1
							// with arg1 2.
							String result = FatherBiz.getString(query , false);
							JSONObject obj = null;
							int r = -1;
							try {
								obj = new JSONObject(result);
								r = obj.getInt("r");

							} catch (Exception e) {
								r = -1;
							}
							if (r == 0) {

								// Each optional field is copied only when present in the response.
								if (obj.has("uid")) {
									uid = obj.getString("uid");

								}
								if (obj.has("session_id")) {
									Conet.session_id = obj.getString("session_id");
								}
								// In mode 0 the server's pwd is what stays stored; in mode 1 the
								// typed password written after the commits overrides it.
								if (obj.has("pwd")) {
									String pwd = obj.getString("pwd");
									MainPagerActivityDialog.sp_put("pwd",pwd);
									MainPagerActivityDialog.sp_put("username_phone", phoneNum);

								}
								// 账号 手机
								Conet.phone = phoneNum;
								// The phone number is the default user name, replaced when the
								// response carries username.
								Conet.userName = phoneNum;
								if (obj.has("username")) {
									Conet.userName = obj.getString("username");
									userName = Conet.userName;
								}
								// Both preference edits are committed synchronously before the
								// Handler is told of success.
								SharedPreferences.Editor ed = MainPagerActivityDialog.pfData.edit();
								ed.putInt("newUserIndex", 1);
								ed.commit();

								SharedPreferences.Editor editor = MainPagerActivityDialog.pfUser.edit();
								editor.putString("userName", phoneNum);
								editor.putBoolean("isRemember", true);
								editor.commit();

								// Hands the whole raw response to saveUserInfor.
								Util.saveUserInfor(result);
								if(loginMode==1) {
									MainPagerActivityDialog.sp_put("username_phone", phoneNum);
									MainPagerActivityDialog.sp_put("pwd", password_edit_phone.getText().toString());
								}

								Message msg1 = new Message();
								msg1.arg1 = r;
								msg1.what = 0;
								handler.sendMessage(msg1);

							} else {

								// An unparseable response leaves obj null and shows the fixed
								// network-error text; a parsed body without msg makes getString
								// throw, and the outer catch sets the same text.
								msgs = obj == null ? "网络连接异常" : obj.getString("msg");
								Message msg1 = new Message();
								msg1.arg1 = r;
								msg1.what = 1;
								handler.sendMessage(msg1);
							}

						} catch (Exception e) {
							msgs = "网络连接异常";
							// Equivalent to message 1 with arg1 -1, matching the parse-failure
							// path.
							handler.obtainMessage(1, -1, 0).sendToTarget();
						}
					}
				}).start();

			}

		}else if(v.getId() == Util.getResID(mActivity, "wxlogin", "id")) {//微信登录
			// WeChat authorization re-reads the app id on each click. A null or empty id shows a
			// not-yet-available toast; otherwise a missing WeChat app stops the click, then the
			// agreement checkbox is checked before the request is sent.
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo";
			String wx_appid = "";
			InitSdkServerInfoBean sdkServerInfoBean = JsonUtils.object((String) SPUtils.get(mActivity, "key_init_server_info_json", ""), InitSdkServerInfoBean.class);
			if (sdkServerInfoBean != null && sdkServerInfoBean.getBl() != null) {
				wx_appid = sdkServerInfoBean.getBl().getWx_appid();
			}
			Log.e("sdk","微信appid:"+wx_appid);
			if(wx_appid==null||wx_appid.isEmpty()) {
				Toast.makeText(mActivity, "暂未开通", Toast.LENGTH_SHORT).show();
				return;
			}else {
				// The install check runs only when mIWXAPI exists.
				if(mIWXAPI!=null) {
					if (!mIWXAPI.isWXAppInstalled()) {
						Toast.makeText(mActivity, "请先安装微信", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			if (!cbLogin.isChecked()) {
				Toast.makeText(mActivity, "请勾选《用户协议》", Toast.LENGTH_LONG).show();
				return;
			}
			mIWXAPI.sendReq(req);
			Conet.LoginFragment_wx = true;
		}else if(v.getId() == Util.getResID(mActivity, "login_password", "id")) {//密码
			// Switches to password mode: shows the password row, hides the code row, relabels the
			// button and stops any SMS listening.
			login_password.setVisibility(View.GONE);
			login_yz.setVisibility(View.VISIBLE);
			phone_login_yz.setVisibility(View.GONE);
			phone_login_password.setVisibility(View.VISIBLE);
			registBtn.setText("登录");
			loginMode = 1;
			if (verificationCodeUtils != null) {
				verificationCodeUtils.cancelGetVerificationCode(mActivity);
			}
		}else if(v.getId() == Util.getResID(mActivity, "login_yz", "id")) {//验证码
			// Reverse of the password switch, restoring code mode and its button label.
			login_password.setVisibility(View.VISIBLE);
			login_yz.setVisibility(View.GONE);
			phone_login_yz.setVisibility(View.VISIBLE);
			phone_login_password.setVisibility(View.GONE);
			registBtn.setText("注册/登录");
			loginMode = 0;
			if (verificationCodeUtils != null) {
				verificationCodeUtils.cancelGetVerificationCode(mActivity);
			}
		}else if(v.getId() == Util.getResID(mActivity, "ledi_login_close_eye_yz", "id")) {//睁眼闭眼
			// Toggles between masked and plain text, and the eye icon follows the state.
			TransformationMethod methodOld = password_edit_phone.getTransformationMethod();
			if (PasswordTransformationMethod.getInstance().equals(methodOld)) {
				password_edit_phone.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				ledi_login_close_eye_yz.setImageResource(Util.getResID(mActivity,"ledi_login_open_eye","drawable"));
			}else {
				password_edit_phone.setTransformationMethod(PasswordTransformationMethod.getInstance());
				ledi_login_close_eye_yz.setImageResource(Util.getResID(mActivity,"ledi_login_close_eye","drawable"));
			}
		}
	}

	/**
	 * Returns false on the first failing rule (empty phone, phone rejected by checkUserName, or an
	 * empty nickname while Conet.userWay is 0) and closes the loading dialog, since it runs after
	 * dialogShow.
	 */
	public boolean checkUserInformation() {
		if (TextUtils.isEmpty(phoneNum)) {
			dialogDismiss();
			showToast("请输入手机号");
			return false;
		}
		if (!Util.checkUserName(phoneNum)) {
			dialogDismiss();
			showToast("手机号格式不正确");
			return false;
		}

		if ((Conet.userWay == 0) && TextUtils.isEmpty(nickname)) {
			dialogDismiss();
			showToast("请输入昵称,或随机生成昵称");
			return false;
		}

		return true;
	}

	/**
	 * Built during class initialization with the no-argument constructor, so it binds to that
	 * thread's Looper; the class must first load on a Looper thread, normally the main thread.
	 * Codes: 0 success, 1 failure, 19 and 20 from the code request, and 1101, 1103 and 1104 for
	 * the real-name flow, whose HttpRealname calls are given this Handler.
	 */
	@SuppressLint("HandlerLeak")
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:// realname
				// After success it passes this Handler to shareRealname and fires a background
				// report to TerraceUrl2, ignoring both its response and its errors.
				HttpRealname.shareRealname(mActivity, handler);
				new Thread() {
					public void run() {
						super.run();
						try {
							NameValuePair[] data = { new NameValuePair("g", "r"), new NameValuePair("gid", Conet.gid),
									new NameValuePair("username", phoneNum), new NameValuePair("mobile", phoneNum),
									new NameValuePair("qid", Conet.qid), new NameValuePair("imei", Conet.imei),
									new NameValuePair("oaid",Conet.oaid), new NameValuePair("ip", Conet.ip_imei) };
							HttpUtil.getData(Conet.TerraceUrl2, data);
						} catch (Exception e) {
						}
					};
				}.start();
				// Sends the login notification, then closes both dialogs only when a host dialog
				// is set.
				Operate.sendLoginSuccessNotify();
				if(RegisterUser.mainDialog!=null) {
					RegisterUser.mainDialog.dismiss();
					dialog.dismiss();
				}
				break;
			case 1:
				showToast(msgs);
				dialog.dismiss();
				break;

			// Sent when the code request returns 1.
			case 19:
				showToast("手机号已注册");
				break;
			// Disables the button, starts listening for an incoming SMS code, and runs a 60-second
			// countdown with one-second ticks.
			case 20:
				bind_phone_yanzheng.setEnabled(false);
				

				verificationCodeUtils = new VerificationCodeUtils();
				verificationCodeUtils.getVerificationCode(mActivity, new VerificationCodeUtils.OnSMSReceiverListener() {
					
					@Override
					public void onSMSReceiver(final String code ) {
						// Posts to the Handler so the text field is written on the Handler's
						// thread rather than the listener's.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								if(!TextUtils.isEmpty(code)) {
									if(phone_name_edit_pass!=null) {
										phone_name_edit_pass.setText(""+code);
										// Once a non-empty code is filled in, listening stops; the
										// countdown keeps running until it finishes.
										verificationCodeUtils.cancelGetVerificationCode(mActivity);
										showToast("获取验证码成功");
									}
								}
							}
						});
					}
				});
				showToast("获取验证码中...");
				new CountDownTimer(60 * 1000, 1000) {

					public void onTick(long millisUntilFinished) {
						// Integer division truncates, so 45,900 ms left shows 45 and 59,999 shows
						// 59.
						bind_phone_yanzheng.setText("请等待  " + millisUntilFinished / 1000);
					}

					public void onFinish() {
						bind_phone_yanzheng.setText("获取验证码");
						bind_phone_yanzheng.setEnabled(true);
					}

				}.start();

				break;

			// Closes the host dialog and builds a real-name form with its look section hidden,
			// which touching outside cannot close. The confirm button sends the two trimmed field
			// values to checkRealNameInformation with this Handler, so its results return here.
			case 1101:// 实名制验证

				mainDialog.dismiss();
				realNameDialog = new Dialog(mActivity, Util.getResID(mActivity, "ledi_myDialogTheme", "style"));
				realNameDialog.setContentView(Util.getResID(mActivity, "ledi_pay_realname", "layout"));
				LinearLayout lookView = (LinearLayout) realNameDialog
						.findViewById(Util.getResID(mActivity, "realname_look", "id"));
				lookView.setVisibility(View.GONE);
				final Button realname_yes2 = (Button) realNameDialog
						.findViewById(Util.getResID(mActivity, "pay_realname_yes2", "id"));
				realname_yes2.setVisibility(View.VISIBLE);
				final EditText realname_name = (EditText) realNameDialog
						.findViewById(Util.getResID(mActivity, "pay_realname", "id"));
				final EditText realname_name2 = (EditText) realNameDialog
						.findViewById(Util.getResID(mActivity, "pay_realname2", "id"));

				realNameDialog.setCanceledOnTouchOutside(false);
				mListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == Util.getResID(mActivity, "pay_realname_yes2", "id")) {
							realname_name_pay = realname_name.getText().toString().trim();
							realname_name2_pay = realname_name2.getText().toString().trim();
							HttpRealname.checkRealNameInformation(mActivity, realname_name_pay, realname_name2_pay,
									handler);
						}
					}
				};
				realname_yes2.setOnClickListener(mListener);
				realNameDialog.show();

				break;
			// Shows a toast only; the form stays open for another try.
			case 1103:// 实名制验证
				showToast("身份证号码验证失败，请从新尝试！");
				break;
			// Marks a phone registration, sets Conet.userName from userName (null if the
			// registration response had no username), closes the loading dialog and sends the
			// login notification.
			case 1104:// 实名制验证
				showToast("注册成功");
				System.out.println("手机号注册");
				Operate.setRegister("phoneregister", true);
				Conet.userName = userName;
				System.out.println("realname_name  :" + realname_name2_pay);
				showToast("身份验证成功！");
				dialog.dismiss();
				Operate.sendLoginSuccessNotify();
				break;
			}
		}
	};

	/**
	 * Uses the static activity so the static Handler can call it.
	 */
	private static void showToast(String message) {
		Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Instance Handler: its 1101 case builds the same form as the static one and passes the static
	 * handler for results; 1102 only closes the loading dialog.
	 */
	Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1101:// 实名制验证

				mainDialog.dismiss();
				realNameDialog = new Dialog(mActivity, Util.getResID(mActivity, "ledi_myDialogTheme", "style"));
				realNameDialog.setContentView(Util.getResID(mActivity, "ledi_pay_realname", "layout"));
				LinearLayout lookView = (LinearLayout) realNameDialog
						.findViewById(Util.getResID(mActivity, "realname_look", "id"));
				lookView.setVisibility(View.GONE);
				final Button realname_yes2 = (Button) realNameDialog
						.findViewById(Util.getResID(mActivity, "pay_realname_yes2", "id"));
				realname_yes2.setVisibility(View.VISIBLE);
				final EditText realname_name = (EditText) realNameDialog
						.findViewById(Util.getResID(mActivity, "pay_realname", "id"));
				final EditText realname_name2 = (EditText) realNameDialog
						.findViewById(Util.getResID(mActivity, "pay_realname2", "id"));

				realNameDialog.setCanceledOnTouchOutside(false);
				mListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == Util.getResID(mActivity, "pay_realname_yes2", "id")) {
							realname_name_pay = realname_name.getText().toString().trim();
							realname_name2_pay = realname_name2.getText().toString().trim();
							HttpRealname.checkRealNameInformation(mActivity, realname_name_pay, realname_name2_pay,
									handler);
						}
					}
				};
				realname_yes2.setOnClickListener(mListener);
				realNameDialog.show();

				break;
			case 1102:// 实名制验证
				System.out.println("手机号注册");
				dialog.dismiss();

				break;

			}
		};
	};
	/**
	 * Shows the host dialog again when the dialog it is attached to is dismissed.
	 */
	private DialogInterface.OnDismissListener AgreementDialogDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			mainDialog.show();
		}
	};

	/**
	 * Creates a fresh loading dialog on every call and overwrites the static reference, so only
	 * the latest one can be closed through it.
	 */
	public void dialogShow() {
		dialog = new Dialog(mActivity, Util.getResID(mActivity, "ledi_myDialogTheme", "style"));
		dialog.setContentView(Util.getResID(mActivity, "ledi_load_dialog", "layout"));
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		dialog.show();
	}

	/**
	 * Accepts a null dialog; it also stops and discards the SMS listener, so the next code request
	 * creates a new one.
	 */
	public void dialogDismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}

		if (verificationCodeUtils != null) {
			verificationCodeUtils.cancelGetVerificationCode(mActivity);
		}
		verificationCodeUtils = null;
	}

	/**
	 * Returns the layout inflated in the constructor.
	 */
	public View getView() {
		return view;
	}

	/**
	 * Type "1" loads the user agreement asset and "2" the privacy page; any other value loads
	 * nothing and hides neither image. Back cannot cancel the dialog; only the sure button or the
	 * visible image closes it.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showAgreement(String type) {
		final Dialog dialog = new Dialog(mActivity, Util.getResID(mActivity, "qi_dialog_activity", "style"));
		dialog.setContentView(Util.getResID(mActivity, "ledi_login_agreement", "layout"));
		WebView webView = (WebView) dialog.findViewById(Util.getResID(mActivity, "agreement_webview", "id"));
		// 支持使用javascript
		webView.getSettings().setJavaScriptEnabled(true);
		// 支持缩放
		webView.getSettings().setSupportZoom(true);
		// 自适应屏幕
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// 设置webViewClient
		webView.setWebChromeClient(new WebChromeClient());
		// Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
		// to another app.
		webView.setWebViewClient(new WebViewClient() {

		});
		// 加载需要显示的网页
		if (type.equals("1")) {
			webView.loadUrl("file:///android_asset/user_agreement.html");
		} else if (type.equals("2")) {
			webView.loadUrl("file:///android_asset/privacy_agreement.html");
		}
		dialog.setCancelable(false);
		Button agreementSure = (Button) dialog
				.findViewById(Util.getResID(mActivity, "agreement_sure", "id"));
		
		agreementSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		final ImageView userAgreement = (ImageView) dialog.findViewById(Util.getResID(mActivity, "declare_user_agressment", "id"));
		final ImageView privacyAgreement = (ImageView) dialog.findViewById(Util.getResID(mActivity, "declare_privacy_agreemen", "id"));
		if (type.equals("1")) {
			userAgreement.setVisibility(View.VISIBLE);
			privacyAgreement.setVisibility(View.GONE);
		} else if(type.equals("2")) {
			userAgreement.setVisibility(View.GONE);
			privacyAgreement.setVisibility(View.VISIBLE);
		}

		userAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		privacyAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.create();
		dialog.show();

	}
}
