/*
 * Before login, asks a server whether this device's IMEI should see a reward popup and, on code 0,
 * shows a transparent, non-cancelable dialog; a failed check or a non-zero code goes straight to
 * the close callback. init stores the callback and activity and calls getInfo, which moves itself
 * off the main thread, sends the GET, parses the reply and returns to the UI thread to build the
 * dialog or to report failure. The close view, the OK view and any dismissal all end in success,
 * which dismisses the dialog and then calls OnRedCloseListener.close. Layout listeners record the
 * background and button sizes after the first layout pass, and setSize then scales the button from
 * the background height.
 */
package com.belvotia.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.belvotia.bean.MoneyFitstGame;
import com.belvotia.http.HttpTool;
import com.belvotia.interfaces.OnRedCloseListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录前根据IMEI查询是否需要弹出红包对话框，对话框关闭或查询失败后回调OnRedCloseListener。
 * */
public class RedBeforeLoginUtils {
    private final String GET_USER_FIRST_IN_GAME_URL = "https://m.gamesdk.example/integral_exchange/checkImeiPopup";
    private final int LOGIN_ACCOUNT = 1;// 登陆
    private final int SWITCH_ACCOUNT = 2;// 切换
    private final int INIT_SDK = 3;// 初始化
    private int status;// 要执行的状态（1登陆 2切换）

    private Dialog dialog;
    private Activity gameActivity;
    private boolean isLandscape;

    private View butOk;

    private int widthPixels;
    private int heightPixels;
    private int widthBac;
    private int widthBut;
    private int heightBac;
    private int heightBut;
    private OnRedCloseListener onRedCloseListener;

    /**
     * If the activity is null or already finishing, nothing is requested and the listener is never
     * called, so the caller gets no callback in that case.
     */
    public void init(Activity gameActivity, int status, OnRedCloseListener onRedCloseListener) {
        if (Conet.isDebug) {
            Log.d("RedBeforeLoginUtils", "RedBeforeLoginUtils init");
        }
        this.status = status;
        this.onRedCloseListener = onRedCloseListener;
        if (gameActivity != null && !gameActivity.isFinishing()) {
            this.gameActivity = gameActivity;
            getInfo();
        }
    }

    /**
     * Runs in two passes when called from the UI thread: the first only starts a worker thread
     * that calls getInfo again, and that second pass does the blocking request. Every outcome
     * other than code 0 ends in threadSendFail.
     */
    private void getInfo() {
        if (!isMainThread()) {
            // With no user name in Conet, no request is sent and the caller is released at once
            // through the fail path.
            if (Conet.userName == null) {
                threadSendFail();
                return;
            }
            Map<String, String> map = new HashMap<String, String>();
            SharedPreferences preferences = gameActivity.getSharedPreferences("userInfor.xml",
                    Context.MODE_PRIVATE);
            // 保存IMEI
            Util.setImei(preferences, gameActivity);
            // The IMEI sent is whatever Conet.imei holds after Util.setImei has run with the
            // userInfor.xml preferences.
            map.put("imei", Conet.imei);
            String data = HttpTool.get(GET_USER_FIRST_IN_GAME_URL, map);
            // Null and empty replies are both treated as failure.
            if (data != null && !"".equals(data)) {
                // 结果拆解
                MoneyFitstGame user = JsonUtils.object(data, MoneyFitstGame.class);
                if (user != null) {
                    // The server money value is stored even when code is non-zero, before the code
                    // decides between dialog and failure.
                    Conet.moneyServer = user.getMoney();
                    if (user.getCode() == 0) {
                        if (gameActivity != null) {
                            // Views may only be built on the UI thread, so initView is posted
                            // there from the worker.
                            gameActivity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    initView();
                                }
                            });
                        }
                    } else {
                        threadSendFail();
                    }
                } else {
                    threadSendFail();
                }
            } else {
                threadSendFail();
            }
        } else {
            // 网络请求不能在主线程执行
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Now off the main thread, so this recursive call takes the request branch;
                    // the recursion goes only one level deep.
                    getInfo();
                }
            }).start();
        }
    }

    /**
     * A plain worker thread has no Looper, so myLooper returns null there and this returns false.
     */
    public boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Posts fail to the UI thread, so the listener runs on the UI thread whichever thread found
     * the failure.
     */
    private void threadSendFail() {
        if (gameActivity != null) {
            gameActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    fail();
                }
            });
        }
    }

    /**
     * Same steps as success; on the failure paths no dialog is showing, so onDestroy skips the
     * dismiss and only the callback runs.
     */
    private void fail() {
        onDestroy();
        over();
    }

    private void over() {
        if (onRedCloseListener != null) {
            if (Conet.isDebug) {
                Log.d("RedBeforeLoginUtils", "over");
            }
            onRedCloseListener.close(gameActivity);
        }
    }

    /**
     * The dismiss listener is cleared before dismissing, so success is not entered a second time
     * through onDismiss when success itself called this method.
     */
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }

    /**
     * Reached from the close and OK clicks and from onDismiss; the dialog is dismissed first, then
     * the caller is told through over.
     */
    private void success() {
        onDestroy();
        over();
    }

    /**
     * The dismiss listener is passed to initDialog; showDialog gets null because it only uses its
     * listener when it has to build the dialog itself.
     */
    private void initView() {
        DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                success();
            }
        };

        initDialog(gameActivity, onDismissListener);
        showDialog(gameActivity, null);
    }

    public void initDialog(final Activity act, final DialogInterface.OnDismissListener onDismissListener) {
        // Style, layout and view ids are looked up by resource name through Util.getResID.
        int dialogStyle = Util.getResID(act, "AlertDialog_full", "style");
        dialog = new Dialog(act, dialogStyle);

        // 修改背景透明
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Zero dim leaves the screen behind the transparent dialog unchanged.
        dialog.getWindow().setDimAmount(0.0f);

        dialog.setContentView(Util.getResID(act, "ledi_red_before_login_dialog",
                "layout"));

        // Must run after setContentView, because it finds the close, OK and background views
        // inside the dialog and sets isLandscape, which the next line reads.
        initView(act);
        if (isLandscape) {
            dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        // The back key and outside touches do not dismiss, so only the close and OK views end the
        // dialog.
        dialog.setCancelable(false);

        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
    }

    /**
     * With no dialog yet, it is built first and the method calls itself once; that second call
     * finds the dialog and shows it. A dialog already showing is left as is.
     */
    public void showDialog(final Activity act, final DialogInterface.OnDismissListener onDismissListener) {
        if (dialog != null) {
            if (!dialog.isShowing()) {
                if (isLandscape) {
                    setFull();
                }
                dialog.show();
                if (isLandscape) {
                    // Gravity is set after show in landscape so the full-size window is centred.
                    dialog.getWindow().setGravity(Gravity.CENTER);
                }
            }
        } else {
            initDialog(act, onDismissListener);
            showDialog(act, onDismissListener);
        }
    }

    /**
     * Makes the dialog full width with content height and drops the decor padding; setLayout
     * applies the same size to the window after the attributes.
     */
    private void setDialogMatch() {
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = LayoutParams.MATCH_PARENT;
        p.height = LayoutParams.WRAP_CONTENT;
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().setAttributes(p);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private void initView(final Activity act) {
        // Orientation comes from the dialog context's configuration; any value other than portrait
        // counts as landscape.
        if (dialog.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        } else {
            isLandscape = true;
        }

        // Screen size in pixels from the activity's default display; heightPixels is read in
        // getSizeBac.
        if (act != null) {
            DisplayMetrics dm = new DisplayMetrics();
            act.getWindowManager().getDefaultDisplay().getMetrics(dm);
            widthPixels = dm.widthPixels;
            heightPixels = dm.heightPixels;
        }

        if (dialog != null) {
            View close = dialog.findViewById(Util.getResID(act,
                    "close", "id"));
            close.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    success();
                }
            });
            butOk = dialog.findViewById(Util.getResID(act,
                    "but_ok", "id"));
            final View imgBac = dialog.findViewById(Util.getResID(act,
                    "img_bac", "id"));
            butOk.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    success();
                }
            });
            // Portrait and landscape differ only in which background listener is registered; the
            // button listener is the same.
            if (!isLandscape) {
                getSizeBac(imgBac);
                getSizeBut(butOk);
            } else {
                getSizeBacLandscape(imgBac);
                getSizeBut(butOk);
            }
        }
    }

    /**
     * Waits for the first layout pass, since getWidth and getHeight return 0 before layout, then
     * removes itself so the sizes are recorded once.
     */
    private void getSizeBac(final View view) {
        ViewTreeObserver vto = view.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; older versions only have the
                // deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                widthBac = view.getWidth();
                heightBac = view.getHeight();
                if (isLandscape && !isChangeLandscape) {
                    // 横屏时按屏幕高度比例重设背景高度，只调整一次
                    isChangeLandscape = true;
                    double heightDouble = heightPixels * 1.177142857142857;
                    getSizeBac(view);
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = (int) heightDouble;
                    layoutParams.width = LayoutParams.WRAP_CONTENT;
                    view.setLayoutParams(layoutParams);
                }
                setSize();
            }
        });
    }

    /**
     * Landscape counterpart of getSizeBac that only records the background size and calls setSize.
     */
    private void getSizeBacLandscape(final View view) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                widthBac = view.getWidth();
                heightBac = view.getHeight();
                setSize();
            }
        });
    }

    /**
     * Records the OK button's size after its first layout; whichever of this and the background
     * listener fires last lets setSize proceed.
     */
    private void getSizeBut(View view) {
        ViewTreeObserver vto = view.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                widthBut = view.getWidth();
                heightBut = view.getHeight();
                setSize();
            }
        });
    }

    private boolean isChangeLandscape = false;

    private void setSize() {
        // In a new instance both widths start at 0 and are set only by the layout listeners, so
        // the first listener to fire returns here and the second does the resize.
        if (widthBac != 0 && widthBut != 0) {
            if (isLandscape) {
                setSizeLandscape();
            } else {
                // 按背景高度的比例计算按钮大小和上边距
                int butOkHeight = (int) (heightBac * 0.19956616052060738);
                int butOkTop = (int) (heightBac * 0.7049891540130152);
                // distance is how far the button's bottom would pass the background's bottom;
                // moving the top up by that amount keeps the button inside.
                int distance = butOkTop + butOkHeight - heightBac;
                if (distance > 0) {
                    // 高出去了
                    butOkTop = butOkTop - distance;
                }
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) butOk.getLayoutParams();
                int marginLeft = layoutParams.leftMargin;
                int marginRight = layoutParams.rightMargin;
                layoutParams.height = butOkHeight;
                // Width is set equal to height, so the button is square.
                layoutParams.width = butOkHeight;
                // Left and right margins from the layout are kept; only the top margin is replaced
                // and the bottom margin is set to 0.
                layoutParams.setMargins(marginLeft, butOkTop, marginRight, 0);
                butOk.setLayoutParams(layoutParams);
                View view = dialog.findViewById(Util.getResID(
                        gameActivity, "close", "id"));
                if (view != null) {
                    // Asks the close view to redraw after the button's layout change.
                    view.invalidate();
                }
            }
        }
    }

    private void setSizeLandscape() {
        // 按背景高度的比例计算按钮大小和上边距
        int butOkHeight = (int) (heightBac * 0.24107142857142858);
        int butOkTop = (int) (heightBac * 0.65625);
        int distance = butOkTop + butOkHeight - heightBac;
        if (distance > 0) {
            // 高出去了
            butOkTop = butOkTop - distance;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) butOk.getLayoutParams();
        int marginLeft = layoutParams.leftMargin;
        int marginRight = layoutParams.rightMargin;
        layoutParams.height = butOkHeight;
        layoutParams.width = butOkHeight;
        layoutParams.setMargins(marginLeft, butOkTop, marginRight, 0);
        butOk.setLayoutParams(layoutParams);
        View view = dialog.findViewById(Util.getResID(
                gameActivity, "close", "id"));
        if (view != null) {
            view.invalidate();
        }
    }

    private void setFull() {
    }
}
