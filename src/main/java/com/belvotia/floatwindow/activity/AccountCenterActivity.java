/*
 * Shows a floating-window account center whose single content container is rebuilt by the initView
 * methods: the account menu, a password-change form or a phone-binding form. Network results come
 * back as messages to mHandler, keyed by the HANDLER_* codes, and each result either updates
 * fields or rebuilds a view. The resend countdown for phone binding keeps its state in mTime and
 * mRunnable, which are shared by the send-code click, countDown and the HANDLER_TIME_UPDATE
 * branch. The real-name lookup runs on a worker thread and posts to the separate handler field,
 * which opens one of two screens.
 */
package com.belvotia.floatwindow.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.activity.RealName;
import com.belvotia.activity.RealNameSure;
import com.belvotia.controller.QTController;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;

import java.util.Map;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;

public class AccountCenterActivity extends FatherActivity {

	private TextView mTextTitle;
	private TextView mButtonGetIdentifyCode;
	private LinearLayout mLayoutContent;
	private Handler mHandler;
	private OnClickListener mChildViewClickListener;
	private View mChildView;
	private String mOlePwd;
	private String mNewPwd;
	private String mSureNewPad;
	private String mPhoneNum;
	/**
	 * These codes are tested against msg.what in one if-else chain in mHandler, so each must stay
	 * distinct from the others.
	 */
	public int HANDLER_CHANGEPWD = 0;
	public int HANDLER_BINDMOBILE = 1;
	public int HANDLER_BINDMOBILE_GETIDENTIFYCODE = 2;
	private int HANDLER_TIME_UPDATE = 3;
	private TextView mTextUserName;
	/**
	 * Captured once when the activity is constructed, so a later change to Conet.userName is not
	 * seen by the password or phone calls that pass mUser.
	 */
	private String mUser = Conet.userName;
	/**
	 * Stays "0" until a platform-coin reply overwrites it.
	 */
	private String mStatus="0";
	private String mRebate;// 返利比例
	private String mCoupon;// 现金券信息
	public int HANDLER_PLATFORMCOIN = 4;
	/**
	 * Seconds left before the identify code can be requested again; every path that ends or
	 * cancels the countdown puts it back to 60.
	 */
	private int mTime = 60; 
	private String mPlatformCoin;// 乐迪币余额 
	private String mUsableCoupon; 
	/**
	 * Kept so the pending tick can be removed from mHandler when binding succeeds, is cancelled or
	 * the countdown ends.
	 */
	private Runnable mRunnable; 


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this, "float_window_accountcenteractivity", "layout"));
		mTextTitle = (TextView) findViewById(Util.getResID(this, "float_window_title_text_msg", "id"));
		mTextTitle.setText(Util.getResID(this, "float_window_account_center", "string"));
		mTextUserName = (TextView) findViewById(Util.getResID(this, "float_window_username", "id"));
		mTextUserName.setTextSize(17);
		mTextUserName.setText(Conet.userName);
		mLayoutContent = (LinearLayout) findViewById(Util.getResID(this, "float_window_layout_content", "id"));
		// initListener and initHandler must run first: initViewAccount passes mHandler to
		// getPlatformCoin and attaches mChildViewClickListener, and both would still be null
		// otherwise.
		initListener();
		initHandler();
		initViewAccount();
	}

	private void initHandler() {
		// No Looper is given, so the handler binds to the thread running onCreate (the main
		// thread), which lets every branch touch views.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == HANDLER_CHANGEPWD) {
					Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					// Success is recognised only by matching the text against the localized
					// success string; any other text is treated as failure, and the account view
					// is rebuilt in both cases.
					if (msg.obj.toString().equals(getString(Util.getResID(AccountCenterActivity.this, "float_window_pwdmodify_succes", "string")))) {
						resetShare_dao_pwd();
					}
					initViewAccount();
				} else if (msg.what == HANDLER_BINDMOBILE) {
					Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					if (msg.obj.toString().equals(getString(Util.getResID(AccountCenterActivity.this, "float_window_bond_succes", "string")))) {
						// Set before the rebuild so a later bond-phone view sees a bound number
						// and shows it masked.
						Conet.phone = mPhoneNum;
						if (mRunnable != null) { // 绑定成功就不需要保留倒计时验证码的强引用
							mHandler.removeCallbacks(mRunnable);
							mTime = 60;
						}
						initViewAccount();
					}
				} else if (msg.what == HANDLER_BINDMOBILE_GETIDENTIFYCODE) {
					// arg1 of 1 starts the countdown; any other value re-enables the send button
					// and shows the reply text.
					if (msg.arg1 == 1) {
						countDown();
					} else {
						mButtonGetIdentifyCode.setEnabled(true);
						mButtonGetIdentifyCode.setClickable(true);
						Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
				} else if (msg.what == HANDLER_TIME_UPDATE) {
					// Shows the seconds left, for example "42s"; at 0 the tick is removed, the
					// button is restored with its label and mTime is reset.
					if (mTime > 0) {
						mButtonGetIdentifyCode.setText(mTime + "s");
					
					} else {
						mHandler.removeCallbacks(mRunnable);
						mButtonGetIdentifyCode.setEnabled(true);
						mButtonGetIdentifyCode.setClickable(true);
						mButtonGetIdentifyCode.setText(Util.getResID(AccountCenterActivity.this, "float_window_get_identify_code", "string"));
						mTime = 60;
					}
				}else if (msg.what==HANDLER_PLATFORMCOIN) {
					// Each value is read by key and cast to String, so a missing key leaves the
					// matching field null.
					Map objRes = (Map) msg.obj;
					Log.e("****", "objRes: "+objRes.toString());
					mStatus = (String) objRes.get("status");
					mRebate = (String) objRes.get("rebate");
					mUsableCoupon = (String) objRes.get("usable_coupon");
					mCoupon = (String) objRes.get("coupon");
					mPlatformCoin = (String) objRes.get("money");
				}
			};
		};
	}

	private void initListener() {
		mChildViewClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ids are resolved by name on every click and compared in order; an id that
				// matches no branch does nothing.
				int id = v.getId();
				if (id == Util.getResID(AccountCenterActivity.this, "float_window_account_modify_pwd_textview", "id")) { //修改密码
					Intent intent=new Intent(AccountCenterActivity.this, AccountCenterActivitypwd.class);
					startActivity(intent);
				} else if (id == Util.getResID(AccountCenterActivity.this, "float_window_account_bond_phone_textview", "id")) { // 绑定手机
				Intent intent=new Intent(AccountCenterActivity.this, AccountCenterActivityphone.class);
					startActivity(intent);
				} else if (id == Util.getResID(AccountCenterActivity.this, "float_window_account_qiehuan", "id")) { // 切换账号
					// Notifies the switch-account listener, if any, then closes this screen.
					accountQuitUserName();
					finish();
				} else if (id == Util.getResID(AccountCenterActivity.this, "float_window_account_quit_username_textview", "id")) { // 实名认证  将要进入实名信息界面
					
					// The request runs on a worker thread and reports through the handler field
					// instead of touching views from this thread.
					new Thread(){
						@Override
						public void run() {
							super.run();
							try {
								NameValuePair [] nvps = new NameValuePair[1];
								nvps[0] = new NameValuePair("uid",Conet.uid);
								String data=HttpUtil.getData(Conet.getrealnameSure, nvps);
								System.out.println("进入身份证验证接口");
								JSONObject jsonobj=new JSONObject(data);
								String idCard=jsonobj.getString("id_card");
								String realName=jsonobj.getString("realname");
								// The literal "boom" in both fields sends code 1 (RealName
								// screen); any other pair is stored in Conet first and sends code
								// 22 (RealNameSure screen).
								if (idCard.equals("boom")&&realName.equals("boom")) {
									Message msg = Message.obtain();
									msg.what = 1;
									handler.sendMessage(msg);
									
								}else{
									Conet.realName_=realName;
									Conet.realName2_=idCard;
									Message msg = Message.obtain();
									msg.what = 22;
									handler.sendMessage(msg);
									
								}
								
								
							} catch (Exception e) {
								// Any failure, whether network, JSON parsing or a missing key,
								// only shows a toast; no message is sent, so no screen opens.
								QTController.getInstance().showToast("网络异常");
							}
						}
					}.start();
					
					
					
				} else if (id == Util.getResID(AccountCenterActivity.this, "float_window_account_modify_pwd_btn_cancel", "id")) {
					initViewAccount();
				} else if (id == Util.getResID(AccountCenterActivity.this, "float_window_account_bond_phone_btn_cancel", "id")) {
					// Cancelling stops a running countdown so the next send starts again from 60.
					if (mRunnable != null) {
						mHandler.removeCallbacks(mRunnable);
						mTime = 60;
					}
					initViewAccount();
				}
			}


		};
	}

	/* 
	 * 帐号切换需要的东西
	 */
	private void accountQuitUserName() {

		// With no listener registered, the switch-account click only finishes the activity.
		if (Operate.floatViewListener != null) {
			Operate.floatViewListener.onChangeAccountButtonClicked();
		}
	}

	private void initViewAccount() {
		// The balance is requested again on every rebuild, including after password or bind
		// results; the reply arrives as HANDLER_PLATFORMCOIN.
		HttpUtil.getPlatformCoin(Conet.uid, Conet.session_id+"", Conet.money+"", mHandler, HANDLER_PLATFORMCOIN);
		// Clearing first keeps exactly one inflated child in the container.
		mLayoutContent.removeAllViews();
		// Inflated with no parent, so layout params declared on the layout's root are not applied.
		mChildView = LayoutInflater.from(getApplicationContext()).inflate(Util.getResID(this, "float_window_accountcenteractivity_account", "layout"), null);
		((TextView) mChildView.findViewById(Util.getResID(AccountCenterActivity.this, "float_window_account_modify_pwd_textview", "id"))).setOnClickListener(mChildViewClickListener); //修改密码
		((TextView) mChildView.findViewById(Util.getResID(AccountCenterActivity.this, "float_window_account_bond_phone_textview", "id"))).setOnClickListener(mChildViewClickListener); //绑定手机
		((TextView) mChildView.findViewById(Util.getResID(AccountCenterActivity.this, "float_window_account_quit_username_textview", "id"))).setOnClickListener(mChildViewClickListener); //实名认证
		((TextView) mChildView.findViewById(Util.getResID(AccountCenterActivity.this, "float_window_account_qiehuan", "id"))).setOnClickListener(mChildViewClickListener); //切换账号
		mLayoutContent.addView(mChildView);
	}

	private void initViewAccountModifyPwd() {
		mLayoutContent.removeAllViews();
		mChildView = LayoutInflater.from(getApplicationContext()).inflate(Util.getResID(this, "float_window_accountcenteractivity_account_modify_pwd", "layout"), null);
		final EditText _editText_account_pwd = (EditText) mChildView.findViewById(Util.getResID(AccountCenterActivity.this, "float_window_account_textview_account_pwd", "id"));
		_editText_account_pwd.setTextColor(Color.BLACK);
		// This read happens right after inflation; the value actually used is read again on click.
		mOlePwd = _editText_account_pwd.getText().toString().trim(); // 原密码
		final EditText _edittext_account_new_pwd = (EditText) mChildView.findViewById(Util.getResID(AccountCenterActivity.this, "float_window_account_edittext_new_pwd", "id"));
		_edittext_account_new_pwd.setTextColor(Color.BLACK);
		final EditText _edittext_account_new_pwd2 = (EditText) mChildView.findViewById(Util.getResID(AccountCenterActivity.this, "float_window_account_edittext_new_pwd2", "id"));
		_edittext_account_new_pwd2.setTextColor(Color.BLACK);
		final Button button = (Button) mChildView.findViewById(Util.getResID(AccountCenterActivity.this, "float_window_account_modify_pwd_btn_sure", "id"));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOlePwd = _editText_account_pwd.getText().toString().trim(); // 原密码
				Editable string2 = _edittext_account_new_pwd.getText();
				mSureNewPad = _edittext_account_new_pwd2.getText().toString().trim();
				if (string2 == null) {
					Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
				} else {
					// judgePassInvalid returns HttpUtil.STRINGVALID when the inputs pass; any
					// other return is a message shown as a toast, and nothing is sent.
					String string = HttpUtil.judgePassInvalid(mUser, string2.toString(), mOlePwd, mSureNewPad);
					if (string.equals(HttpUtil.STRINGVALID)) { // 如果新密码通过验证就将之转换成字符传出去给服务器，否则就不提交
						// mNewPwd must be set before the request, because resetShare_dao_pwd reads
						// it when the success message arrives.
						mNewPwd = string2.toString();
						HttpUtil.changePass(mUser, mOlePwd, mNewPwd, mHandler);
					} else { // 如果检验不通过就弹出toas提示
						Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		mLayoutContent.addView(mChildView);
	}


	/* 
	 * 修改密码后更新用户信息
	 */
	private void resetShare_dao_pwd() {

		// On success, the old-password field, Conet.user and the stored user record all take the
		// new password; commit writes the preference removal synchronously.
		mOlePwd = mNewPwd;
		Conet.user.setPassword(mNewPwd);
		Util.updataUserPassword(this, mUser, mNewPwd);
		SharedPreferences preferences = getSharedPreferences("userInfor.xml", MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.remove("passWord"); // 密码不以明文保存
		edit.commit();
	}

	private void initViewAccountBondPhone() {
		mLayoutContent.removeAllViews();
		mChildView = LayoutInflater.from(getApplicationContext()).inflate(Util.getResID(this, "float_window_accountcenteractivity_account_bond_phone", "layout"), null);
		final EditText _edittext_phone_number = (EditText) mChildView.findViewById(Util.getResID(AccountCenterActivity.this, "float_window_account_edittext_phone_number", "id"));
		_edittext_phone_number.setTextColor(Color.BLACK);
		final EditText _edittext_msg_identify_code = (EditText) mChildView.findViewById(Util.getResID(AccountCenterActivity.this, "float_window_account_edittext_msg_identify_code", "id"));
		_edittext_msg_identify_code.setTextColor(Color.BLACK);
		LinearLayout _layout_msg_identifycode = (LinearLayout) mChildView.findViewById(Util.getResID(AccountCenterActivity.this, "float_window_account_layout_msg_identifycode", "id"));
		TextView bondPhoneText = (TextView) mChildView.findViewById(Util.getResID(AccountCenterActivity.this, "float_window_account_bond_phone_text", "id"));
		mButtonGetIdentifyCode = (TextView) mChildView.findViewById(Util.getResID(AccountCenterActivity.this, "float_window_account_button_get_identify_code", "id"));
		mButtonGetIdentifyCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable text_phone_number = _edittext_phone_number.getText();
				if (text_phone_number != null) { //判断手机号

					String string = HttpUtil.judgePhoneNumberInvalid(text_phone_number.toString());
					if (string.equals(HttpUtil.STRINGVALID)) {
						HttpUtil.sendMessage(mUser, text_phone_number.toString(), mHandler);
						// Disabled until a reply arrives; a failed code request re-enables it in
						// the HANDLER_BINDMOBILE_GETIDENTIFYCODE branch.
						mButtonGetIdentifyCode.setEnabled(false);
						mButtonGetIdentifyCode.setClickable(false); // 发送完消息就不让发送按钮可以再按
						// Immediate update so the button shows "60s" at once; the ticking itself
						// starts only when the code request succeeds.
						mHandler.obtainMessage(HANDLER_TIME_UPDATE, 1, 1).sendToTarget();
						Toast.makeText(getApplicationContext(), Util.getResID(AccountCenterActivity.this, "float_window_smg_succes", "string"), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
				}
			}
		});
		Button button = (Button) mChildView.findViewById(Util.getResID(AccountCenterActivity.this, "float_window_account_bond_phone_btn_sure", "id"));
		Button cancel_button = (Button) mChildView.findViewById(Util.getResID(AccountCenterActivity.this, "float_window_account_bond_phone_btn_cancel", "id"));
		// A non-empty Conet.phone means already bound: the number is masked, the code row is
		// hidden and the confirm button gets no listener. For example, 13812345678 becomes
		// "138****5678". A stored number shorter than four characters would make substring throw.
		if (!Conet.phone.equals("")) {
			bondPhoneText.setVisibility(View.VISIBLE);
			_layout_msg_identifycode.setVisibility(View.GONE);
			_edittext_phone_number.setFocusable(false);
			_edittext_phone_number.setText(Conet.phone.substring(0, 3) + "****" + Conet.phone.substring(Conet.phone.length() - 4, Conet.phone.length()));
			button.setText("绑定成功");
			cancel_button.setVisibility(View.VISIBLE);
		} else {
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Editable text_phone_number = _edittext_phone_number.getText();
					Editable text_msg_identify_code = _edittext_msg_identify_code.getText();
					if (text_phone_number != null) {
						String string = HttpUtil.judgePhoneNumberInvalid(text_phone_number.toString());
						if (string.equals(HttpUtil.STRINGVALID)) {
							// A valid phone number is not enough; an empty code stops here before
							// any request is made.
							if ((text_msg_identify_code == null || "".equals(text_msg_identify_code.toString()))) {
								Toast.makeText(getApplicationContext(), Util.getResID(AccountCenterActivity.this, "ledi_identify_code_not_allow_null", "string"), Toast.LENGTH_SHORT).show();
								return;
							}
							HttpUtil.bindMobile(mUser, text_phone_number.toString(), text_msg_identify_code.toString(), mHandler);
							// Set after bindMobile returns, yet still in time: the reply is
							// handled on this same main thread, so it cannot run before this click
							// finishes.
							mPhoneNum = text_phone_number.toString();
						} else {
							Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		mLayoutContent.addView(mChildView);
	}

	private void countDown() {
		// Each tick decrements mTime and reschedules itself while mTime was above 0, then posts an
		// update. Trace: 60 becomes 59 on the first, immediate run and shows "59s"; the run that
		// takes 1 to 0 does not reschedule, so that update sees 0 and resets everything.
		mRunnable = new Runnable() {
			public void run() {
				if (mTime > 0) {
					mTime--;
					mHandler.postDelayed(this, 1000);
				}
				mHandler.obtainMessage(HANDLER_TIME_UPDATE).sendToTarget();
			}

		};
		mHandler.postDelayed(mRunnable, 0);
	}
/**
 * 根据实名信息的查询结果打开填写界面或认证界面
 */
	 Handler handler = new Handler() {
		
	    	// Codes 1 and 22 come only from the real-name thread; other codes are ignored. The
	    	// handler is created during construction on the main thread, so it can start
	    	// activities.
	    	public void handleMessage(Message msg) {
	    		switch (msg.what) {
	    		case 1:
	    			//生成信息填写界面
	    		    Intent intent=new Intent(AccountCenterActivity.this, RealName.class);
	    			
	    			
	    			startActivity(intent);
					
	    			
	    		break;
	    		
	    		case 22:
		    			//跳转到信息认证界面
		    			Intent intent1=new Intent(AccountCenterActivity.this, RealNameSure.class);
		    			
		    			
		    			startActivity(intent1);
	    			
		    			break;
	    		
	    		}
	    	};
	    };
}
