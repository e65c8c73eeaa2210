/*
 * Replaces the bound phone number: a verification code is requested for the number held in
 * Conet.phone, then the new number and the code are sent with HttpUtil.changeBindMobile. Replies
 * reaching mHandler are told apart by HANDLER_* code, and the code button runs the same 60-second
 * countdown as the bind screen. On a success reply the new number is stored in Conet.phone and
 * returned to the caller with result code 2 and the "qianming1" extra, which
 * AccountCenterActivityphone.onActivityResult reads to refresh its masked display.
 */
package com.belvotia.floatwindow.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;

import java.util.Map;

/**
 * 更改手机界面
 */
public class AccountCenterChangephone extends FatherActivity{
	private TextView mTextTitle;
	private TextView mTextUserName;
	public static final String Intent_key = "MESSAGE";
	/**
	 * Same values as in AccountCenterActivityphone; they must stay distinct from
	 * HANDLER_TIME_UPDATE and HANDLER_PLATFORMCOIN, since handleMessage branches on this value
	 * alone.
	 */
	public static int HANDLER_BINDMOBILE=16;//绑定手机
	public static int HANDLER_BINDMOBILE_GETIDENTIFYCODE=16*2;//获取验证码
	private String mUser = Conet.userName;
	/**
	 * 定时更新Time
	 */
	private int HANDLER_TIME_UPDATE=16*3;
	private String mPhoneNum;
	private TextView mButtonGetIdentifyCode;
	private int HANDLER_PLATFORMCOIN = 4*16;
	private String mStatus = "0";
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if(msg.what==HANDLER_BINDMOBILE){
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				// An exact match with float_window_bond_succes decides success; any other text is
				// only shown as a toast.
				if(msg.obj.toString().equals(getString(Util.getResID(AccountCenterChangephone.this, "float_window_bond_succes", "string")))){					
					Conet.phone=mPhoneNum;
					// Reuses the launching intent as result data; setResult comes before finish so
					// the caller receives result code 2.
					Intent intent = getIntent();
					intent.putExtra("qianming1", mPhoneNum);
					setResult(2, intent);
					finish();
					/**
					 * 停止线程
					 */
					if(mRunnable!=null){
						mHandler.removeCallbacks(mRunnable);
						mTime = 60;
					}
				}

			}else if(msg.what==HANDLER_BINDMOBILE_GETIDENTIFYCODE){
				// An arg1 of 1 starts the countdown; any other value re-enables the code button
				// and shows the reply text.
				if(msg.arg1 == 1){
					countDown();
				}else{
					mButtonGetIdentifyCode.setEnabled(true);
					mButtonGetIdentifyCode.setClickable(true);
					Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
			}else if(msg.what==HANDLER_TIME_UPDATE){
				if(mTime>0){
					mButtonGetIdentifyCode
					.setText(mTime+"s");
				}else {
					// Example: starting at 60 the label counts 59s, 58s down to 1s, and the tick
					// that reaches 0 lands here to restore the label and reset mTime to 60.
					mHandler.removeCallbacks(mRunnable);
					mButtonGetIdentifyCode.setEnabled(true);
					mButtonGetIdentifyCode.setClickable(true);
					mButtonGetIdentifyCode.setText(Util.getResID(AccountCenterChangephone.this, "float_window_get_identify_code", "string"));
					mTime=60;
				}
			}else if (msg.what==HANDLER_PLATFORMCOIN) {
				Map<String, String> map = (Map<String, String>)msg.obj;
				mStatus = map.get("status");
				
			}
		}};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this, "float_window_account_change_bond_phone", "layout"));
		mTextTitle = (TextView) findViewById(Util.getResID(this, "float_window_title_text_msg", "id"));
		mTextTitle.setText(Util.getResID(this, "float_window_change_bond_phone", "string"));
		mTextUserName = (TextView) findViewById(Util.getResID(this, "float_window_username", "id"));
		mTextUserName.setTextSize(17);
		mTextUserName.setText(Conet.userName);	
		initView();
	}
	/**
	 * 	UI 
	 */
	private void initView() {
		// Shows the bound number masked and read-only; the code request uses Conet.phone itself,
		// not this field's text.
		final EditText _edittext_old_phone = (EditText) findViewById(Util.getResID(this, "float_window_account_edittext_phone_number", "id"));
		_edittext_old_phone.setTextColor(Color.BLACK);		
		//验证码
		final EditText _edittext_msg_identify_code = (EditText) findViewById(Util.getResID(this, "float_window_account_edittext_msg_identify_code1", "id"));

		_edittext_msg_identify_code.setTextColor(Color.BLACK);	
		
		
		
		final EditText _edittext_new_phone = (EditText) findViewById(Util.getResID(this, "float_window_account_edittext_phone_number1", "id"));
		_edittext_new_phone.setTextColor(Color.BLACK);		
		
		mButtonGetIdentifyCode = (TextView) findViewById(Util.getResID(this, "float_window_account_button_get_identify_code1", "id"));	
		mButtonGetIdentifyCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The code goes to the stored full number, so Conet.phone must still hold the
				// unmasked value.
				String phone = Conet.phone;
				String substr = "";
				if(phone!=null){
					substr = HttpUtil.judgePhoneNumberInvalid(phone);
					if(substr.equals(HttpUtil.STRINGVALID)){	
						//发验证码													
						HttpUtil.changeSendMessage(mUser, phone, mHandler);
						mButtonGetIdentifyCode.setEnabled(false);
						mButtonGetIdentifyCode.setClickable(false);		
						// Shows "60s" at once, before the first tick of countDown.
						mHandler.obtainMessage(HANDLER_TIME_UPDATE, 1, 1).sendToTarget();
						Toast.makeText(getApplicationContext(), Util.getResID(AccountCenterChangephone.this, "float_window_smg_succes", "string"), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				Toast.makeText(getApplicationContext(), substr, Toast.LENGTH_SHORT).show();

				
			}
		});
		
		Button btn_update = (Button) findViewById(Util.getResID(this, "float_window_account_bond_phone_btn_sure1", "id"));
			_edittext_old_phone.setFocusable(false);
			// Masks the middle, e.g. 13812345678 becomes 138****5678; Conet.phone needs at least
			// four characters or substring throws.
			_edittext_old_phone.setText(Conet.phone.substring(0,3)+"****"+
					Conet.phone.substring(Conet.phone.length()-4, Conet.phone.length()));	
			
			btn_update.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(
						View v) {
					Editable phone = _edittext_new_phone.getText();
					String substr = "";
					Editable identifycode = _edittext_msg_identify_code.getText();
					if(phone!=null){
						substr = HttpUtil.judgePhoneNumberInvalid(phone.toString());
						if(substr.equals(HttpUtil.STRINGVALID)){
							// Checked only after the new number passes validation, so a bad number
							// is reported first.
							if((identifycode==null)||("".equals(identifycode.toString()))){

								Toast.makeText(getApplicationContext(), Util.getResID(AccountCenterChangephone.this, "ledi_identify_code_not_allow_null", "string"), Toast.LENGTH_SHORT).show();
								return;
							}
							// Argument order is new number, then old number from Conet.phone, then
							// the code.
							HttpUtil.changeBindMobile(mUser, phone.toString(),Conet.phone, identifycode.toString(), mHandler);
							// Saved after sending so the success reply can hand it back to the
							// caller.
							mPhoneNum=phone.toString();
							return;
						}
					}
					Toast.makeText(getApplicationContext(), substr, Toast.LENGTH_SHORT).show();
				}
			});
		
	}
	private Runnable mRunnable;
	private int mTime = 60;
	private void countDown() {
		mRunnable = new Runnable() {

			public void run() {
				// Each run lowers mTime by one and reposts itself a second later until it reaches
				// 0.
				if(mTime>0){


					mTime--;
					mHandler.postDelayed(this, 1*1000);
				}
				// Also sent on the final run at 0, which triggers the reset branch in
				// handleMessage.
				mHandler.obtainMessage(HANDLER_TIME_UPDATE).sendToTarget();
			}
		};
		mHandler.postDelayed(mRunnable, 0);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ticks so none run after the activity is gone.
		if (mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
		}
	}
}
