/*
 * Shows the player's already verified name and ID card number read-only, with the ID masked,
 * reusing the verification form's layout. Both fields are filled from Conet and made unfocusable,
 * and the title text is replaced. The confirm and back controls both just close the screen.
 */
package com.belvotia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotia.floatwindow.activity.FatherActivity;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RealNameSure extends FatherActivity {
	private LinearLayout back;
	private EditText realname;
	private EditText realname2;
	private Button btn;
	private TextView mTextTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this, "float_window_realname",
				"layout"));
		realname = (EditText)findViewById(Util.getResID(this, "realname_name", "id"));
		realname2 = (EditText)findViewById(Util.getResID(this, "realname_name2", "id"));
		btn = (Button)findViewById(Util.getResID(this, "realname_name_sure", "id"));
		back = (LinearLayout)findViewById(Util.getResID(this, "renzheng1_back", "id"));
		mTextTitle  = (TextView) findViewById(Util.getResID(this, "float_window_title_text_msg", "id"));
		mTextTitle.setText(Util.getResID(this, "float_window_forum", "string"));
		realname.setText(Conet.realName_);
		realname.setFocusable(false);
		realname.setFocusableInTouchMode(false);
		
		String realName2 = Conet.realName2_;
		// 身份证号只显示首尾字符，中间用*遮盖
		String pattern = "(\\w{1})(.*)(\\w{1})";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(realName2);
		String newstring = null;
		if (m.find()){
			String subString = m.group(2);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < subString.length(); i++)
			sb.append("*");
			// The middle text is used as a regular expression, so each occurrence of it is
			// starred; a two-character value has an empty middle and is shown unchanged, and with
			// no match newstring stays null.
			newstring = realName2.replaceAll(subString, sb.toString());
		}
		
		realname2.setText(newstring);
		realname2.setFocusable(false);
		realname2.setFocusableInTouchMode(false);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
