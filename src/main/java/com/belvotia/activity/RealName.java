/*
 * Lets the player submit a name and ID card number for real-name verification and reports the
 * server's verdict. A click on the confirm button copies both trimmed inputs into fields, and
 * checkRealNameInformation validates them locally. If they pass, it posts them to the server from
 * a worker thread and turns the reply's status into a message for the Handler built in onCreate.
 * That Handler shows the outcome on the main thread and closes the screen on success.
 */
package com.belvotia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvotia.controller.QTController;
import com.belvotia.floatwindow.activity.FatherActivity;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;
import com.belvotia.util.UtilOthers;
import com.ta.utdid2.android.utils.StringUtils;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RealName extends FatherActivity {
	LinearLayout back;
	Handler handler;
	/**
	 * Message codes passed from the worker thread to the handler: a server status of "0" becomes
	 * VERIFY_FAILED and "1" becomes VERIFY_SUCCESS.
	 */
	private final int VERIFY_FAILED=0;
	private final int VERIFY_SUCCESS=1;
	EditText realname;
	Button realname_sure;
	EditText realname2;
	String realname_name;
	String realname_name2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this, "float_window_realname",
				"layout"));
		realname = (EditText)findViewById(Util.getResID(this, "realname_name", "id"));
		realname2 = (EditText)findViewById(Util.getResID(this, "realname_name2", "id"));
		realname_sure = (Button)findViewById(Util.getResID(this, "realname_name_sure", "id"));
		back = (LinearLayout)findViewById(Util.getResID(this, "renzheng1_back", "id"));
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		realname_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Inputs are trimmed, so a field holding only spaces counts as empty in
				// checkRealNameInformation.
				realname_name = realname.getText().toString().trim();
				realname_name2 = realname2.getText().toString().trim();	
				checkRealNameInformation();
			}

		});
		
		// Created on the main thread in onCreate, so handleMessage runs there and may show toasts
		// and call finish; a status other than 0 or 1 sends no message and the screen stays open.
		handler = new Handler(){

			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case VERIFY_FAILED:
					showToast("身份证号有误，请从新输入！");
					break;
				case VERIFY_SUCCESS:
					showToast("验证成功！");
					finish();
					break;
				}
				
			};
		};
	}
	
	private void checkRealNameInformation() {
		if (StringUtils.isEmpty(realname_name)||StringUtils.isEmpty(realname_name2)) {
			showToast("姓名或身份证不能为空！");
		}else if (!Util.checkUserRealName(realname_name)){
			showToast("请输入正确的姓名！");
		}else {
				new Thread(){		
				public void run() {
					super.run();
					try{			
						// The worker thread reads the name and ID from the fields filled by the
						// click, so they hold the values from the click that started it.
						NameValuePair[] nameValuePairs={
								new NameValuePair("uid", Conet.uid),
								new NameValuePair("id_card", realname_name2),
								new NameValuePair("oaid", Conet.oaid),
								new NameValuePair("realname",UtilOthers.string2Unicode(realname_name))
						};
						String response=HttpUtil.getData(Conet.getrealnameUrl,nameValuePairs);
						System.out.println("身份证验证接口："+response);
						// A reply that is not a JSON object, or that has no status key, throws
						// JSONException and ends in the catch below without any handler message.
						JSONObject json=new JSONObject(response);

					      String status = json.getString("status");

					      if(status.equals("0")){
					        
								Message msg=Message.obtain();
								msg.what=VERIFY_FAILED;
								handler.sendMessage(msg);
					      }else if(status.equals("1")){
					     
								Message msg=Message.obtain();
								msg.what=VERIFY_SUCCESS;
								handler.sendMessage(msg);
					      }
						} catch (JSONException e) {
							e.printStackTrace();
							QTController.getInstance().showToast("网络连接异常");
						}

				};
			}.start();

		}
	}
	public void showToast(String string){
		Toast.makeText(RealName.this, string, Toast.LENGTH_SHORT).show();
	}

}
