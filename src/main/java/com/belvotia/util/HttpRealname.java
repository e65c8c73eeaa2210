/*
 * Runs real-name checks against a server on worker threads and reports to the caller's Handler
 * with message codes. The two share methods fetch the id card and name stored for Conet.uid; the
 * sentinel "boom" in both fields plus a verify flag sends 1101 or 1105, otherwise the values are
 * copied into Conet and 1102 is sent. checkRealNameInformation validates input on the calling
 * thread, then posts name and id card and sends 1103 for status 0 or 1104 for status 1. Messages
 * come from worker threads, so the Handler's Looper decides where they are handled.
 */
package com.belvotia.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belvotia.controller.QTController;
import com.belvotia.floatwindow.net.HttpUtil;
import com.ta.utdid2.android.utils.StringUtils;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRealname {

	private static Activity mActivity; // 传入的context上下文
	/** 查询身份证是否已验证的接口 */
	public static void shareRealname(Activity mActivity, final Handler mHandler) {
		
		HttpRealname.mActivity = mActivity;
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					NameValuePair[] nameValuePair = new NameValuePair[] { 
															new NameValuePair("uid", Conet.uid),  };
					String result = HttpUtil.getData(Conet.getrealnameSure, nameValuePair);//发送请求
					 System.out.println("判断身份证是否验证接口");
					JSONObject json = new JSONObject(result);
					// getString throws if a key is missing; that and any network or parse failure
					// land in the catch below, and no message is sent.
					String id_card = json.getString("id_card");
					String realname = json.getString("realname");
					// Because && binds tighter than ||, this reads as (both equal "boom" and
					// verify is 1) or (both reference-equal to the literal); e.g. both "boom" with
					// verify 0 takes the else branch unless the second pair holds.
					if (id_card.equals("boom") && realname.equals("boom")&&Conet.verify==1 ||id_card=="boom"&&realname=="boom") {
						Message message = Message.obtain();
						message.what = 1101;
						mHandler.sendMessage(message);
					}else {
						Conet.realName_ = realname;
						Conet.realName2_ = id_card;
						
						Message message = Message.obtain();
						message.what = 1102;
						mHandler.sendMessage(message);
					
					}
					
				} catch (Exception e) {
					QTController.getInstance().showToast("网络连接异常");
				}
			}
		}.start();
	}
	
	
	
	public static void sharepayRealname(Activity mActivity, final Handler mHandler) {
		
		HttpRealname.mActivity = mActivity;
		System.out.println("支付界面弹出实名认证。。。。。。。。。。。。。。。。。。");
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					NameValuePair[] nameValuePair = new NameValuePair[] { 
															new NameValuePair("uid", Conet.uid),  };
					String result = HttpUtil.getData(Conet.getrealnameSure, nameValuePair);//发送请求
					 System.out.println("判断身份证是否验证接口");
					JSONObject json = new JSONObject(result);
					String id_card = json.getString("id_card");
					String realname = json.getString("realname");
					
					System.out.println(Conet.pay_verify);
					
					// pay_verify values 1 and 3 lead to the same 1105 message through the two
					// checks below.
					if (id_card.equals("boom") && realname.equals("boom")&&Conet.pay_verify==1 ||id_card=="boom"&&realname=="boom") {
						Message message = Message.obtain();
						message.what = 1105;
						mHandler.sendMessage(message);
					}
					
					
					if (id_card.equals("boom") && realname.equals("boom")&&Conet.pay_verify==3 ||id_card=="boom"&&realname=="boom") {
						Message message = Message.obtain();
						message.what = 1105;
						mHandler.sendMessage(message);
					}
						
					// The checks are separate ifs, not else branches, so one run can send more
					// than one message; e.g. pay_verify 2 with other values sends only 1102, while
					// pay_verify 1 with both "boom" sends 1105 and not 1102.
					if (Conet.pay_verify==2||!realname.equals("boom") || !id_card.equals("boom")) {
						Conet.realName_ = realname;
						Conet.realName2_ = id_card;
						Message message = Message.obtain();
						message.what = 1102;
						System.out.println(Conet.pay_verify);
						mHandler.sendMessage(message);
					
					}
					
				} catch (Exception e) {
					QTController.getInstance().showToast("网络连接异常");
				}
			}
		}.start();
	}
	
	
	public static void checkRealNameInformation(final Activity mActivity,final String realname, final String id_card, final Handler mHandler) {
		// Both fields must be non-empty; this and the name check run on the calling thread because
		// they show Toasts, which need a Looper.
		if(!StringUtils.isEmpty(realname) && !StringUtils.isEmpty(id_card)){
			// A rejected name shows a toast and nothing is sent to the Handler.
			if (!Util.checkUserRealName(realname)) {
				Toast.makeText(mActivity, "请输入正确的姓名！", Toast.LENGTH_SHORT).show();
			} else {
				new Thread() {

					@Override
					public void run() {
						super.run();
						try {
							NameValuePair[] nameValuePair = new NameValuePair[] { 
																	new NameValuePair("uid", Conet.uid),
																	new NameValuePair("id_card", id_card),
																	new NameValuePair("realname", string2Unicode(realname)), };
							String result = HttpUtil.getData(Conet.getrealnameUrl, nameValuePair);//发送请求
							  System.out.println("身份证 验证接口：" + result); 
							JSONObject json = new JSONObject(result);
							int status = json.getInt("status"); // 0验证通过，1验证失败

							if (status == 0) {
								Message message = Message.obtain();
								message.what = 1103;
								mHandler.sendMessage(message);
							} else if (status == 1) {
								Message message = Message.obtain();
								message.what = 1104;
								mHandler.sendMessage(message);
							}

						} catch (JSONException e) {
							// A JSON failure is only printed, so the Handler gets no message.
							e.printStackTrace();
						}
					}

					/**
					 * 中文转unicode
					 */
					private String string2Unicode(String string) {
						StringBuffer unicode = new StringBuffer();
						for (int i = 0; i < string.length(); i++) {
							unicode.append("\\u" + Integer.toHexString(string.charAt(i)));
						}
						return unicode.toString();
					}
				}.start();
			}
		}else{
			Toast.makeText(mActivity, "姓名或身份证不能为空！", Toast.LENGTH_SHORT).show();
		}
		
	}
}
