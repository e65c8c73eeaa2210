/*
 * Shows a screen with one close button that leads through one or two dialogs and then ends the
 * activity. onCreate inflates the layout found by the name "red" and then calls init, which wires
 * the button. Each click builds a fresh main dialog whose dismissal finishes the activity. When
 * the shared Conet.gameInfor reports notice status 1, a full-screen notice dialog is shown first,
 * and its button closes it and only then shows the main dialog; otherwise the main dialog shows at
 * once.
 */
package com.belvotia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belvotia.util.Conet;
import com.belvotia.util.Util;
import com.belvotia.view.Ledi_dialog;

/**
 * 活动红包
 *
 */
public class red extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name at run time, so a layout named "red" must exist or the
        // id will not resolve.
        setContentView(Util.getResID(this,"red","layout"));
        init(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(final Activity context) {
        // The close button is looked up by resource name at run time, so the layout must define
        // the id "btn_close".
        Button button = (Button) findViewById(Util.getResID(this, "btn_close", "id"));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialogs below use this activity as their context, so it finishes only when
                // the main dialog is dismissed.
                int resID = Util.getResID(context, "ledi_myDialogTheme", "style");
                // A new dialog is built on every click, so each click gets its own dismiss
                // listener.
                final MainPagerActivityDialog dialog = new MainPagerActivityDialog(context, resID);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // Only the main dialog carries this listener, so closing the notice dialog
                        // does not end the activity.
                        red.this.finish();
                    }
                });
                // A null gameInfor, or any status other than 1, skips the notice and shows the
                // main dialog directly.
                if (Conet.gameInfor!= null && Conet.gameInfor.getNoticeStatus() == 1) {
                    int styleID = Util.getResID(context, "ledi_dialog_fullscrean", "style");
                    final Ledi_dialog log_dialog = new Ledi_dialog(context, styleID);
                    log_dialog.show();
                    // The notice button is looked up through the dialog only after show() has been
                    // called on it.
                    Button btn_log_dialog = (Button) log_dialog.findViewById(Util.getResID(context, "c1wan_log_dialog_btn", "id"));
                    btn_log_dialog.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            log_dialog.dismiss();
                            // The notice is dismissed before the main dialog is shown, so the two
                            // are never on screen together.
                            dialog.show();
                        }
                    });

                } else {
                    dialog.show();
                }

            }
        });

    }
}
