/*
 * Lets the logged-in user bind a phone number to the account with a verification code, or, when
 * Conet.phone already holds a number, shows it masked and offers a button that opens
 * AccountCenterChangephone. Requests go through HttpUtil together with mHandler, and replies
 * reaching mHandler are told apart by their HANDLER_* what-code. Requesting a code disables the
 * code button; once a reply with arg1 of 1 arrives, countDown lowers mTime once per second through
 * HANDLER_TIME_UPDATE messages. A successful bind copies the number into Conet.phone and closes
 * the screen, and a successful change reported through onActivityResult refreshes the masked
 * number.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;

import java.util.Map;

/**   
 * 绑定手机
 */
public class AccountCenterActivityphone extends FatherActivity{
	private TextView mTextTitle;
	private TextView mTextUserName;
	/**
	 * What-codes for replies arriving at mHandler; they must stay distinct from
	 * HANDLER_TIME_UPDATE (48) and HANDLER_PLATFORMCOIN (64), because handleMessage picks a branch
	 * by this value alone.
	 */
	public static int HANDLER_BINDMOBILE=16;//绑定手机
	public static int HANDLER_BINDMOBILE_GETIDENTIFYCODE=16*2;//获取验证码
	/**
	 * Read once when the activity is constructed, so later changes to Conet.userName do not reach
	 * the requests made here.
	 */
	private String mUser = Conet.userName;
	/**
	 * 定时更新Time
	 */
	private int HANDLER_TIME_UPDATE=16*3;
	/**
	 * Holds the number typed for a new binding, or the masked number when one is already bound.
	 */
	private EditText _edittext_phone_number;
	/**
	 * Set only after a bind request is sent, so the success branch of handleMessage stores the
	 * number that was actually submitted.
	 */
	private String mPhoneNum;
	private TextView mButtonGetIdentifyCode;
	private int HANDLER_PLATFORMCOIN = 4*16;
	/**
	 * Holds the "status" entry of the last HANDLER_PLATFORMCOIN reply and starts as "0".
	 */
	private String mStatus = "0";
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if(msg.what==HANDLER_BINDMOBILE){
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				// Success is recognised only by an exact match between the reply text and the
				// localized float_window_bond_succes string; any other text is just shown as a
				// toast.
				if(msg.obj.toString().equals(getString(Util.getResID(AccountCenterActivityphone.this, "float_window_bond_succes", "string")))){					
					Conet.phone=mPhoneNum;
					finish();
					/**
					 * 停止线程
					 */
					if(mRunnable!=null){
						// Stops a running countdown so no further ticks are posted after the
						// screen finishes, and resets the counter to its start value.
						mHandler.removeCallbacks(mRunnable);
						mTime = 60;
					}
				}

			}else if(msg.what==HANDLER_BINDMOBILE_GETIDENTIFYCODE){
				// An arg1 of 1 means the code request succeeded and starts the countdown;
				// otherwise the button disabled on click is re-enabled and the reply text is
				// shown.
				if(msg.arg1 == 1){
					countDown();
				}else{
					mButtonGetIdentifyCode.setEnabled(true);
					mButtonGetIdentifyCode.setClickable(true);
					Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
			}else if(msg.what==HANDLER_TIME_UPDATE){
				// Example: after three ticks mTime is 57 and the button reads "57s"; when a tick
				// brings it to 0 the else branch restores the label and resets mTime to 60 for the
				// next request.
				if(mTime>0){
					mButtonGetIdentifyCode
					.setText(mTime+"s");
				}else {
					mHandler.removeCallbacks(mRunnable);
					mButtonGetIdentifyCode.setEnabled(true);
					mButtonGetIdentifyCode.setClickable(true);
					mButtonGetIdentifyCode.setText(Util.getResID(AccountCenterActivityphone.this, "float_window_get_identify_code", "string"));
					mTime=60;
				}
			}else if (msg.what==HANDLER_PLATFORMCOIN) {
				// The reply object must be a Map of strings; any other type throws
				// ClassCastException here.
				Map<String, String> map = (Map<String, String>)msg.obj;
				mStatus = map.get("status");
				
			}
		}};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this, "float_window_accountcenteractivity_account_bond_phone_new", "layout"));
		mTextTitle = (TextView) findViewById(Util.getResID(this, "float_window_title_text_msg", "id"));
		mTextTitle.setText(Util.getResID(this, "float_window_bond_phone", "string"));
		mTextUserName = (TextView) findViewById(Util.getResID(this, "float_window_username", "id"));
		mTextUserName.setTextSize(17);
		mTextUserName.setText(Conet.userName);	
		initView();
	}
	/**
	 * 	UI 
	 */
	private void initView() {
		_edittext_phone_number = (EditText) findViewById(Util.getResID(this, "float_window_account_edittext_phone_number", "id"));
		_edittext_phone_number.setTextColor(Color.BLACK);		
		//验证码
		final EditText _edittext_msg_identify_code = (EditText) findViewById(Util.getResID(this, "float_window_account_edittext_msg_identify_code", "id"));
		
		_edittext_msg_identify_code.setTextColor(Color.BLACK);		
		LinearLayout mLinearLayout_identify_code = (LinearLayout) findViewById(Util.getResID(this, "float_window_account_layout_msg_identifycode", "id"));	
		TextView mTextView_bond = (TextView) findViewById(Util.getResID(this, "float_window_account_bond_phone_text", "id"));	
		mButtonGetIdentifyCode = (TextView) findViewById(Util.getResID(this, "float_window_account_button_get_identify_code", "id"));	
		mButtonGetIdentifyCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Editable phone = _edittext_phone_number.getText();
				String substr = "";
				if(phone!=null){
					substr = HttpUtil.judgePhoneNumberInvalid(phone.toString());
					if(substr.equals(HttpUtil.STRINGVALID)){					
						//发验证码										
						HttpUtil.sendMessage(mUser, phone.toString(), mHandler);
						mButtonGetIdentifyCode.setEnabled(false);
						mButtonGetIdentifyCode.setClickable(false);		
						// Sends an update while mTime is still 60, so the button shows "60s" at
						// once; the TIME_UPDATE branch ignores arg1 and arg2.
						mHandler.obtainMessage(HANDLER_TIME_UPDATE, 1, 1).sendToTarget();
						
						Toast.makeText(getApplicationContext(), Util.getResID(AccountCenterActivityphone.this, "float_window_smg_succes", "string"), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				Toast.makeText(getApplicationContext(), substr, Toast.LENGTH_SHORT).show();

				
			}
		});
		Button btn_sure = (Button) findViewById(Util.getResID(this, "float_window_account_bond_phone_btn_sure", "id"));
		Button btn_cancel = (Button) findViewById(Util.getResID(this, "float_window_account_bond_phone_btn_cancel", "id"));
		
		// A non-empty Conet.phone means a number is already bound, so the code row and confirm
		// button are hidden, the field is made read-only, and only the change button is wired.
		if(!Conet.phone.equals("")){
			mTextView_bond.setVisibility(View.VISIBLE);
			mLinearLayout_identify_code.setVisibility(View.GONE);
			_edittext_phone_number.setFocusable(false);
			// Keeps the first three and last four characters, e.g. 13812345678 becomes
			// 138****5678; the number needs at least four characters or substring throws.
			_edittext_phone_number.setText(Conet.phone.substring(0,3)+"****"+
					Conet.phone.substring(Conet.phone.length()-4, Conet.phone.length()));	
			btn_sure.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.VISIBLE);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//更换绑定手机
					Intent intent = new Intent(AccountCenterActivityphone.this, AccountCenterChangephone.class);
					intent.putExtra("qianming", _edittext_phone_number.getText().toString());
					// Request code 1 is matched in onActivityResult together with result code 2
					// set by AccountCenterChangephone.
					startActivityForResult(intent, 1);
				}
			});
		}else{
			btn_sure.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Editable phone = _edittext_phone_number.getText();
					Editable identifycode = _edittext_msg_identify_code.getText();
					String substr = "";
					if(phone!=null){
						substr = HttpUtil.judgePhoneNumberInvalid(phone.toString());
						if(substr.equals(HttpUtil.STRINGVALID)){
							// The number is checked before the code, so an invalid number is
							// reported even when the code is empty as well.
							if((identifycode==null)||("".equals(identifycode.toString()))){
								Toast.makeText(getApplicationContext(), Util.getResID(AccountCenterActivityphone.this, "ledi_identify_code_not_allow_null", "string"), Toast.LENGTH_SHORT).show();
								return;
							}
							HttpUtil.bindMobile(mUser, phone.toString(), identifycode.toString(), mHandler);
							// Stored after the request is issued so the success reply can copy it
							// into Conet.phone.
							mPhoneNum=phone.toString();
							return;
						}
					}
					Toast.makeText(getApplicationContext(), substr, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	private Runnable mRunnable;
	private int mTime = 60;
	/**
	 * Each call builds a new Runnable that lowers mTime and reposts itself every second until
	 * mTime reaches 0, sending HANDLER_TIME_UPDATE on every run so the label follows the counter.
	 */
	private void countDown() {
		mRunnable = new Runnable() {

			public void run() {
				if(mTime>0){
					mTime--;
					mHandler.postDelayed(this, 1*1000);
				}
				// Sent even on the run where mTime is already 0, which is what triggers the reset
				// branch in handleMessage.
				mHandler.obtainMessage(HANDLER_TIME_UPDATE).sendToTarget();
			}
		};
		mHandler.postDelayed(mRunnable, 0);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending ticks so the handler stops updating the views of a destroyed activity.
		if (mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("request:"+requestCode);
		System.out.println("result:"+resultCode);
		// Only a completed change (request 1, result 2) updates the display; any other result
		// leaves it as it was.
		if(requestCode==1 && resultCode==2){
			String phone = data.getStringExtra("qianming1");
			_edittext_phone_number.setText(phone);
			// Applies the same masking as initView to the new number from the "qianming1" extra,
			// which is also saved to Conet.phone.
			_edittext_phone_number.setText(phone.substring(0,3)+"****"+
					phone.substring(phone.length()-4, phone.length()));
			Conet.phone = phone;
		}
	}
}
