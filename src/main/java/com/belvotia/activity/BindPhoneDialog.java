/*
 * Collects a phone number, requests an SMS code for it and submits the code to bind the phone to
 * the account. Background threads call the HTTP endpoints and report to the static handler, which
 * does the UI work: 401 shows the server's message and 402 completes login. Static fields
 * (phoneNum, yanzhengma, _obj, verificationCodeUtils) carry state between the click listener,
 * those threads and the handler. Every way of closing the dialog runs MyOnDismissListener, which
 * stops the SMS listener.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvotia.controller.QTController;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;
import com.belvotia.util.VerificationCodeUtils;
import com.ta.utdid2.android.utils.StringUtils;

import java.net.URLDecoder;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneDialog {

	private static Activity mActivity;
	private static ImageView bind_phone_title;
	private static Button bind_phone_yanzheng, bind_phone_sure;
    private static EditText phone_name_edit, bind_phone_yanzhengma;
    private static String phoneNum, yanzhengma,  msgstr;
    private static Dialog mDialog;
    private static View.OnClickListener mListener;
	private static String _response, _responsegetcode,username;
    
    /**
     * Holds the latest error response; each thread assigns it before sending 401 so the handler
     * reads the matching message.
     */
    static JSONObject _obj;
	private static VerificationCodeUtils verificationCodeUtils;
	
    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes this class,
     * and handleMessage touches views, so that must be the main thread.
     */
    public static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	switch (msg.what) {
				// The server's "msg" field is URL-decoded before display; a missing field only
				// prints the JSONException.
				case 401:
					try {
						Toast.makeText(
								mActivity,URLDecoder.decode(_obj
								.getString("msg")), Toast.LENGTH_SHORT)
								.show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			// Only sent when the bind request returned status "1"; dismissing here also triggers
			// MyOnDismissListener.
			case 402:
				if(phoneNum!=null) {
					Conet.phone=phoneNum;
				}
				Toast.makeText(
						mActivity, "登录成功",
						Toast.LENGTH_SHORT).show();
				Conet.userName = username;
				Operate.sendLoginSuccessNotify();
				bind_phone_yanzheng.setText("获取验证码");
				mDialog.dismiss();
				break;
			}
        }
    };
    
    public static void onCreateInit(Activity activity,String finalUsername) {
    	
    	mActivity = activity;
    	username = finalUsername;
    	mDialog = new Dialog(mActivity, Util.getResID(mActivity, "ledi_myDialogTheme", "style"));
    	mDialog.setContentView(Util.getResID(mActivity, "ledi_login_bind_phone", "layout"));
    	// Attached before any button is wired so every close path cancels the SMS listener.
    	mDialog.setOnDismissListener(MyOnDismissListener);
    	bind_phone_yanzheng = (Button)mDialog.findViewById(Util.getResID(mActivity, "bind_phone_yanzheng", "id"));
    	bind_phone_sure = (Button)mDialog.findViewById(Util.getResID(mActivity, "bind_phone_sure", "id"));
        phone_name_edit= (EditText)mDialog.findViewById(Util.getResID(mActivity, "phone_name_edit", "id"));
        bind_phone_yanzhengma=(EditText)mDialog.findViewById(Util.getResID(mActivity, "phone_name_edit_pass", "id"));
        bind_phone_title=(ImageView)mDialog.findViewById(Util.getResID(mActivity, "bind_phone_title", "id"));
        
        mListener = new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				
				// The title image acts as a skip, completing login with an empty phone just as
				// BindPhoneDeclare's quit views do.
				if (v.getId() == Util.getResID(mActivity, "bind_phone_title", "id")) {
					Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
					Conet.userName = username;
					Conet.phone = "";
					Operate.sendLoginSuccessNotify();
					mDialog.dismiss();
				}
				else if(v.getId() == Util.getResID(mActivity, "bind_phone_yanzheng", "id")) {
					// Stored statically and read later by the confirm branch, so binding uses the
					// number from the last code request, not whatever the field holds at confirm
					// time.
					phoneNum = phone_name_edit.getText().toString().trim();
					if (StringUtils.isEmpty(phoneNum)) {
						Toast.makeText(mActivity, "请输入手机号！", Toast.LENGTH_SHORT).show();
					} else {
						if (!Util.isMobileNO(phoneNum)) {
							Toast.makeText(mActivity, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
						} else {
							// The button stays disabled until the countdown below finishes.
							bind_phone_yanzheng.setEnabled(false);
							verificationCodeUtils = new VerificationCodeUtils();
							// The SMS callback is posted to the handler so the code field is
							// filled on the main thread; listening is cancelled once a code
							// arrives.
							verificationCodeUtils.getVerificationCode(mActivity, new VerificationCodeUtils.OnSMSReceiverListener() {
								
								@Override
								public void onSMSReceiver(final String code) {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											if (!TextUtils.isEmpty(code) && bind_phone_yanzhengma != null) {
												bind_phone_yanzhengma.setText(code+"");
												verificationCodeUtils.cancelGetVerificationCode(mActivity);
												Toast.makeText(mActivity, "获取验证码成功", Toast.LENGTH_SHORT).show();
											}
										}
									});
								}
							});
							// Requests the SMS code with user, oaid and phone; only status "0"
							// produces a visible result (the 401 message).
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									try {
										NameValuePair[] params = {new NameValuePair("user", finalUsername),
												new NameValuePair("oaid", Conet.oaid),
												new NameValuePair("phone", phoneNum) };
										_responsegetcode = HttpUtil.getData(Conet.login_bindphone, params);
										System.out.println("username:" + finalUsername + ",验证码接口："+ _responsegetcode);
										
										if (_responsegetcode != null && !"".equals(_responsegetcode)) {
											_obj = new JSONObject(_responsegetcode);
											if(_obj.getString("status").equals("0")) {
												Message msg = Message.obtain();
												msg.what = 401;
												handler.sendMessage(msg);
											}
										}else if (_responsegetcode.equals("")) {
											bind_phone_yanzheng.post(new Runnable() {
												@Override
												public void run() {
													bind_phone_yanzheng.setText("获取验证码");
												}
											});
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
							Toast.makeText(mActivity, "获取验证码中...",Toast.LENGTH_SHORT).show();
							// Counts 60,000 ms in 1,000 ms ticks; the label shows whole seconds
							// left, e.g. 45,300 ms left shows 45.
							new CountDownTimer(1000 * 60, 1000) {
								@Override
								public void onTick(long millisUntilFinished) {
									bind_phone_yanzheng.setText("请等待" + millisUntilFinished / 1000);
								}
								@Override
								public void onFinish() {
									bind_phone_yanzheng.setText("获取验证码");
									bind_phone_yanzheng.setEnabled(true);
								}
							}.start();
						}
					}

				} else if (v.getId() == Util.getResID(mActivity,"bind_phone_sure", "id")) {
					yanzhengma = bind_phone_yanzhengma.getText().toString().trim();
					// Only the username and phone are checked for emptiness; an empty code is
					// rejected by the format check below.
					if (StringUtils.isEmpty(finalUsername) || StringUtils.isEmpty(phoneNum)) {
						Toast.makeText(mActivity, "任意信息都不能为空！",Toast.LENGTH_SHORT).show();
					} else {
						if (Util.isMobileNO(phoneNum)
								&& Util.checkUserName(finalUsername)
								&& yanzhengma.matches("\\d{6}")) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										NameValuePair[] params = {new NameValuePair("user", finalUsername),
												new NameValuePair("phone", phoneNum),
												new NameValuePair("code", yanzhengma) };
										_response = HttpUtil.getData(Conet.login_bindphone_sure, params);
										System.out.println("手机绑定接口：" + _response);
										
										if (_response != null && !"".equals(_response)) {
											// Status "0" reports the server's message via 401,
											// status "1" completes binding via 402; other statuses
											// do nothing, and any network or JSON failure shows a
											// toast.
											JSONObject _object = new JSONObject(_response);
											if(_object.getString("status").equals("0")) {
												_obj = _object;
												Message msg = Message.obtain();
												msg.what = 401;
												handler.sendMessage(msg);
											}else if(_object.getString("status").equals("1")) {
												Message msg = Message.obtain();
												msg.what = 402;
												handler.sendMessage(msg);
											}
										}
									} catch (Exception e) {
										QTController.getInstance().showToast("网络连接异常");
									}
								}
							}).start();
						} else {
							Toast.makeText(mActivity, "有信息格式错误！",Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		};
		bind_phone_title.setOnClickListener(mListener);
		bind_phone_yanzheng.setOnClickListener(mListener);
		bind_phone_sure.setOnClickListener(mListener);
		mDialog.show();
    }
    
    /**
     * Clears the field after cancelling so a later dismiss does not cancel the same listener
     * again.
     */
    private static DialogInterface.OnDismissListener MyOnDismissListener = new DialogInterface.OnDismissListener() {  
        public void onDismiss(DialogInterface dialog) {  
            if(verificationCodeUtils != null)
    		{
    			verificationCodeUtils.cancelGetVerificationCode(mActivity);
    		}
    		verificationCodeUtils = null;  
        }  
    };
}
