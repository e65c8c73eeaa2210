/*
 * Base activity that the floating-window screens here extend; its back$onclick handler finishes
 * the current screen.
 */
package com.belvotia.floatwindow.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class FatherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void back$onclick(View v) {
		finish();
	}

}
