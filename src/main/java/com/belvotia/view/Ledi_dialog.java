/*
 * Dialog that shows a title and a notice from Conet.gameInfor, using a layout and view ids found
 * by resource name through Util.getResID. It keeps the activity passed in for those lookups. It is
 * not cancelable, so neither the back key nor an outside touch closes it; only code can dismiss
 * it.
 */
package com.belvotia.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.belvotia.util.Conet;
import com.belvotia.util.Util;

/**
 * 登录前的游戏公告
 */
public class Ledi_dialog extends Dialog {
    private final Activity activity;

    public Ledi_dialog(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Util.getResID(activity, "ledi_dialog", "layout"));
        setCancelable(false);
        // Without game info, both texts keep whatever the layout defines.
        if (Conet.gameInfor != null) {
            ((TextView) findViewById(Util.getResID(activity, "c1wan_log_dialog_title", "id"))).setText(Conet.gameInfor.getTitle());
            ((TextView) findViewById(Util.getResID(activity, "c1wan_log_text", "id"))).setText(Conet.gameInfor.getNotice());
        }
    }
}
