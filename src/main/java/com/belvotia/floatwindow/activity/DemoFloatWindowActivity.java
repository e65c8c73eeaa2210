/*
 * Shows the float_window_demo layout, looked up by name through Util.getResID, and does nothing
 * else.
 */
package com.belvotia.floatwindow.activity;

import android.app.Activity;
import android.os.Bundle;

import com.belvotia.util.Util;

public class DemoFloatWindowActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this, "float_window_demo", "layout"));
	}
}
