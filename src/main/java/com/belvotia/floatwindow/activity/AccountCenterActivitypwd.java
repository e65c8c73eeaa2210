/*
 * Changes the account password: the confirm button reads the old, new and repeated new password,
 * has HttpUtil.judgePassInvalid vet them, and sends HttpUtil.changePass with mHandler. When a
 * reply whose text equals the localized success string arrives, the new password is written to
 * Conet.user and through Util.updataUserPassword, the "passWord" entry is removed from the
 * "userInfor.xml" preferences, and the screen closes.
 */
package com.belvotia.floatwindow.activity;

import android.content.SharedPreferences;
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

/**   
 * 修改密码
 */
public class AccountCenterActivitypwd extends FatherActivity{
	private EditText _edittext_account_new_pwd2;
	private EditText _editText_account_pwd;
	private TextView mTextTitle;
	private TextView mTextUserName;
	/**
	 * Never assigned, so its value is 0 and handleMessage treats any message with what 0 as the
	 * password-change reply.
	 */
	public static int HANDLER_CHANGEPWD;//修改密码
	private String mUser = Conet.userName;
	private String mOlePwd;
	private String mNewPwd;
	private String mSureNewPad;
	private Button _btnSure;
	/**
	 * Replies with this code are only shown as a toast.
	 */
	private int HANDLER_BINDMOBILE=1;
	private EditText _edittext_account_new_pwd;
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if(msg.what==HANDLER_CHANGEPWD){
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				// Success is detected only by an exact match with float_window_pwdmodify_succes;
				// any other reply stays a toast and the screen remains open.
				if(msg.obj.toString().equals(getString(Util.getResID(AccountCenterActivitypwd.this, "float_window_pwdmodify_succes", "string")))){					
					resetShare_dao_pwd();
					finish();
				}
			}else if(msg.what==HANDLER_BINDMOBILE){
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
		/**
		 * 更改密码sharedpre
		 */
		private void resetShare_dao_pwd() {
			// mNewPwd was stored by the click handler before the request was sent, so it is the
			// password that was submitted.
			mOlePwd=mNewPwd;
			Conet.user.setPassword(mNewPwd);
			Util.updataUserPassword(AccountCenterActivitypwd.this, mUser,mNewPwd);
			SharedPreferences sp = getSharedPreferences("userInfor.xml",MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			/**
			 * 密码不以明文保存
			 */
			editor.remove("passWord");
			// commit writes the removal synchronously, before finish closes the screen.
			editor.commit();
		}};
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(Util.getResID(this, "float_window_accountcenteractivity_account_modify_pwd_new", "layout"));
			mTextTitle = (TextView) findViewById(Util.getResID(this, "float_window_title_text_msg", "id"));
			mTextTitle.setText(Util.getResID(this, "float_window_modify_pwd", "string"));
			mTextUserName = (TextView) findViewById(Util.getResID(this, "float_window_username", "id"));
			mTextUserName.setTextSize(17);
			mTextUserName.setText(Conet.userName);	
			_editText_account_pwd = (EditText) findViewById(Util.getResID(this, "float_window_account_textview_account_pwd", "id"));
			_editText_account_pwd.setTextColor(Color.BLACK);	
			mOlePwd = _editText_account_pwd.getText().toString().trim();
			_edittext_account_new_pwd = (EditText) findViewById(Util.getResID(this, "float_window_account_edittext_new_pwd", "id"));
			_edittext_account_new_pwd.setTextColor(Color.BLACK);	
			_edittext_account_new_pwd2 = (EditText) findViewById(Util.getResID(this, "float_window_account_edittext_new_pwd2", "id"));
			_edittext_account_new_pwd2.setTextColor(Color.BLACK);	
			_btnSure = (Button) findViewById(Util.getResID(this, "float_window_account_modify_pwd_btn_sure", "id"));
			_btnSure.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					String substr = "";
					// All three fields are re-read on each click, replacing the value captured in
					// onCreate with what the user typed.
					mOlePwd = _editText_account_pwd.getText().toString().trim();
					Editable text = _edittext_account_new_pwd.getText();
					mSureNewPad = _edittext_account_new_pwd2.getText().toString().trim();
					if(text!=null){
						// Returns HttpUtil.STRINGVALID when the inputs pass; otherwise the
						// returned message is shown by the toast below.
						substr = HttpUtil.judgePassInvalid(mUser, text.toString(),mOlePwd,mSureNewPad);
						if(substr.equals(HttpUtil.STRINGVALID)){					
							//修改密码
							mNewPwd=text.toString();
							HttpUtil.changePass(mUser, mOlePwd,mNewPwd,mHandler);
							return;
						}
					}
					Toast.makeText(getApplicationContext(), substr, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
