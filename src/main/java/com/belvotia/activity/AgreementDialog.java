/*
 * Shows a themed dialog that loads the agreement page from Conet.login_userxieyi in a WebView and
 * closes when its confirm button is tapped. onCreateInit stores the activity and the caller's
 * dismiss listener in static fields, builds the dialog and calls initView, which looks up the
 * views, starts loading, wires the button and shows the dialog. The caller's listener runs
 * whenever the dialog closes.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.belvotia.util.Conet;
import com.belvotia.util.Util;

public class AgreementDialog {

	/**
	 * Static state is shared by every caller, so each onCreateInit call replaces the previous
	 * dialog, views and listener.
	 */
	private static Dialog dialog;
	private static Activity mActivity;
	private static WebView mWebView;
	private static Button mButton;
	private static DialogInterface.OnDismissListener listener;
	public static View.OnClickListener mListener;


	public static void onCreateInit(Activity activity, DialogInterface.OnDismissListener dismiss) {
		mActivity = activity;
		listener = dismiss;
		dialog = new Dialog(mActivity, Util.getResID(mActivity, "ledi_myDialogTheme", "style"));
		dialog.setContentView(Util.getResID(mActivity, "ledi_login_agreement", "layout"));
		dialog.setOnDismissListener(listener);
		initView();
	}
	private static void initView() {
		mWebView = (WebView) dialog.findViewById(Util.getResID(mActivity,"agreement_webview","id"));
		mButton = (Button) dialog.findViewById(Util.getResID(mActivity,"agreement_sure","id"));

		mWebView.loadUrl(Conet.login_userxieyi);
		mWebView.setWebViewClient(new HelloWebViewClient());

		mListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The id is resolved again on each click; only the confirm button has this
				// listener, so only it reaches this check.
				if(v.getId()==Util.getResID(mActivity,"agreement_sure","id")) {
					dialog.dismiss();
				}
			}
		};
		mButton.setOnClickListener(mListener);
		dialog.show();
	}
	
	private static class HelloWebViewClient extends WebViewClient {
		
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each link the page follows loads in this same WebView, and returning true stops the
            // system from handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
