/*
 * Shows an ad or invite web page in a transparent, non-cancelable dialog with a countdown, a close
 * button and a "don't show again" box. initDialog builds the dialog and WebView, reads the
 * orientation, and sizes the WebView after layout from type 2 or 3. showDialog builds lazily, then
 * resets and starts the countdown, which starts again when the page's own URL finishes loading.
 * The countdown end or disDialog reports the type to the ignore listener when the box is ticked
 * and tears everything down. onPause and onResume forward to the WebView.
 */
package com.belvotia.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.belvotia.interfaces.CheckWindowDialogCheckIgnoreListener;
import com.belvotia.interfaces.OnShowShareWindowListener;
import com.belvotia.interfaces.WebUrlLoadFinishListener;
import com.belvotia.view.CountDownView;
import com.belvotia.webview.WebViewSettingUtil;
import com.belvotia.webview.jshook.GetUserName;
import com.belvotia.webview.jshook.MyJSHook;

import java.lang.reflect.Method;

public class AdWindowInviteUtils {

    private WebView mWebView;
    private Activity activity;
    private Dialog dialog;
    /**
     * Ad layout variant. setType accepts only 2 and 3, and the value picks the WebView size
     * factors.
     */
    private int type = 2;
    /**
     * onPause sets this; onResume reads it to tell whether the resume follows a pause, then clears
     * it.
     */
    private boolean isOnPause;
    private String url;
    /**
     * Mirrors the ignore checkbox. Once it is true, showDialog tears down instead of showing, and
     * disDialog notifies the ignore listener.
     */
    private boolean checkIgnore;
    private CountDownView countDownView;
    //屏幕宽高
    private int widthPixels;
    private int heightPixels;
    /**
     * This listener is handed to MyJSHook. setViewSizeByChange changes views, which Android allows
     * only on the UI thread, so the work is posted there.
     */
    private OnShowShareWindowListener onShowShareWindowListener = new OnShowShareWindowListener() {
        @Override
        public void onShowShareWindow() {
            if (activity != null) {
                //切换到UI
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setViewSizeByChange();
                    }
                });
            }
        }
    };
    private int widthDisplay;
    private int heightDisplay;

    /**
     * Reads the current display metrics into widthDisplay and heightDisplay; activity must already
     * be set by initDialog.
     */
    private void getDisplaySize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        widthDisplay = displayMetrics.widthPixels;
        heightDisplay = displayMetrics.heightPixels;
    }

    /**
     * 横竖屏
     */
    private boolean isLandscape = true;

    /**
     * Builds a fresh dialog, first destroying any previous one so its WebView is released.
     * initView must run before the landscape check, because initWebView sets isLandscape from the
     * dialog's configuration.
     */
    public void initDialog(final Activity activity, final String url,
                           DialogInterface.OnDismissListener onDismissListener, final CheckWindowDialogCheckIgnoreListener checkWindowDialogCheckIgnoreListener,
                           int time) {

        if (dialog != null) {
            // 销毁
            onDestroy();
            dialog = null;
        }

        this.activity = activity;
        this.url = url;

        // The style and layout are looked up by name at runtime through Util.getResID.
        dialog = new Dialog(activity, Util.getResID(activity, "AlertDialog", "style"));
        // A transparent window with no dim, so only the web content shows over the game.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setDimAmount(0f);
        dialog.setContentView(Util.getResID(activity, "ledi_ad_win_invi_dialog", "layout"));

        initView(activity, url, time);

        // Landscape gets a full-screen window; portrait keeps the style's default size.
        if (isLandscape) {
            dialog.getWindow()
                    .setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT);
        }
        // The back key can't close the dialog. Only the close button, the countdown or the page's
        // dismiss hook can.
        dialog.setCancelable(false);

        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        this.checkWindowDialogCheckIgnoreListener = checkWindowDialogCheckIgnoreListener;
    }

    /**
     * Values other than 2 or 3 are ignored, so setType(5) keeps the current type, which starts at
     * 2. The sizing code reads type when its layout listener fires.
     */
    public void setType(int type) {
        this.type = (type > 1 && type < 4) ? type : this.type;
    }

    /**
     * With no dialog yet, it builds one and calls itself again, which then takes the show branch.
     * A ticked ignore box tears down and returns without showing. An already visible dialog is
     * left alone.
     */
    public void showDialog(final Activity activity, String url,
                           DialogInterface.OnDismissListener onDismissListener, final CheckWindowDialogCheckIgnoreListener checkWindowDialogCheckIgnoreListener,
                           int time) {
        if (checkIgnore) {
            onDestroy();
            return;
        }
        if (dialog == null) {
            initDialog(activity, url, onDismissListener, checkWindowDialogCheckIgnoreListener, time);
            showDialog(activity, url, onDismissListener, checkWindowDialogCheckIgnoreListener, time);
        } else {
            if (!dialog.isShowing()) {
                // setCountDownView defers its own start call to the countdown view's next layout
                // pass.
                setCountDownView();
                countDownView.setCountdownTime(time);
                if (isLandscape) {
                    setFull();
                }
                dialog.show();
                if (isLandscape){
                    dialog.getWindow().setGravity(Gravity.CENTER);
                }
                countDownView.startCountDown();
            }
        }

    }

    private View viewClose;
    private View viewIgnore;
    private int viewIgnoreWidth;
    private int viewIgnoreHeight;

    /**
     * Finds views in the dialog layout by resource name, so the layout needs the mWebView,
     * ch_ignore, lin_ignore, time_count and close ids. It wires the ignore row, the countdown end
     * and the close button, sizes and configures the WebView, and then loads url.
     */
    private void initView(Activity activity, final String url, int time) {
        mWebView = (WebView) dialog.findViewById(Util.getResID(activity, "mWebView", "id"));
        mWebView.setBackgroundColor(Color.TRANSPARENT); //背景透明需要
        if (mWebView.getBackground() != null) {
            mWebView.getBackground().setAlpha(0);
        }

        final CheckBox checkBox = dialog.findViewById(Util.getResID(activity, "ch_ignore", "id"));
        viewIgnore = dialog.findViewById(Util.getResID(activity, "lin_ignore", "id"));

        viewIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick toggles the box and fires its change listener, which keeps
                // checkIgnore in step.
                checkBox.performClick();
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkIgnore = isChecked;
            }
        });
        countDownView = (CountDownView) dialog.findViewById(Util.getResID(activity, "time_count", "id"));
        countDownView.setAddCountDownListener(new CountDownView.OnCountDownFinishListener() {
            @Override
            public void countDownFinished() {
                // The countdown end takes the same path as disDialog, so a ticked box also causes
                // teardown here.
                disDialog();
            }
        });
        countDownView.setCountdownTime(time);

        viewClose = dialog.findViewById(Util.getResID(activity, "close", "id"));

        initWebView(mWebView, activity);

        // The page loads only after initWebView, so the JS interfaces and the load-finish hook are
        // in place for this load.
        mWebView.loadUrl(url);

        viewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain dismiss rather than disDialog, so this button never notifies the ignore
                // listener.
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        if (activity != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            widthPixels = displayMetrics.widthPixels;
            heightPixels = displayMetrics.heightPixels;
        }

    }

    /**
     * After the first layout pass, sets the WebView height to 60% of the display height and
     * derives the width from a type factor, then reloads at the new size. For example, a 1080 px
     * high display gives height 648; type 3 then gives width 1165 and type 2 gives 980. The
     * listener removes itself, so it runs once.
     */
    private void sizeWebViewLandscape() {
        mWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The removal method was renamed in Jelly Bean; older versions use the old
                    // name below.
                    mWebView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mWebView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                getDisplaySize();

                double height_calc = heightDisplay * 0.6f;
                int width_set = 0;
                int height_set = (int) height_calc;
                if (type == 3) {
                    width_set = (int) (height_calc * 1.7991109861728483);
                } else if (type == 2) {
                    width_set = (int) (height_calc * 1.513758987943991);
                } else {
                    width_set = 0;
                }
                Log.d("sizeWebViewLandscape", width_set + "");
                ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
                layoutParams.width = width_set;
                layoutParams.height = height_set;
                mWebView.setLayoutParams(layoutParams);
                mWebView.reload();

                mWebViewWidth= width_set;
                mWebViewHeight = height_set;

                // setIgnore takes effect only if measureIgnore has already recorded a width;
                // otherwise measureIgnore applies it later.
                if (dialog != null) {
                    setIgnore();
                }

            }
        });
    }

    /**
     * Turns the dialog into its share layout. It hides the ignore row, the countdown and the time
     * area, reshapes the WebView, and moves the close button below the WebView.
     */
    private void setViewSizeByChange() {
        //去除 view
        if (viewIgnore != null) {
            viewIgnore.setVisibility(View.GONE);
        }
        if (viewClose != null) {
            viewClose.setVisibility(View.GONE);
        }
        if (countDownView != null) {
            // A very long time with the listener cleared keeps the hidden countdown from
            // dismissing the dialog.
            countDownView.setCountdownTime(1000000);
            countDownView.setAddCountDownListener(null);
            countDownView.setVisibility(View.GONE);
        }
        //隐藏时间
        {
            View view = dialog.findViewById(Util.getResID(activity, "time_layout", "id"));
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        //处理 webview 位置
        ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) layoutParams;

            // A width under 10 catches MATCH_PARENT (-1) and WRAP_CONTENT (-2), so the measured
            // width is used instead. For example, a width of 980 gives a height of 590.
            if (layoutParams1.width <10) {
                layoutParams1.height = (int) (mWebView.getWidth() * 0.602177734375);
            } else {
                layoutParams1.height = (int) (layoutParams1.width * 0.602177734375);
            }
            // A height under 50 px stops the method here, leaving the close button and the window
            // gravity as they were.
            if (layoutParams1.height < 50){
                return;
            }
            layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
            mWebView.setLayoutParams(layoutParams1);
        } else {
            // Other layout types scale the current height instead; for example, 600 becomes 1093.
            layoutParams.height = (int) (layoutParams.height * 1.8219667989253243);
            mWebView.setLayoutParams(layoutParams);
        }

        ViewGroup.LayoutParams layoutParams1 = viewClose.getLayoutParams();
        // The close button's right and top alignment rules are replaced by horizontal centering
        // below the WebView with a 50 dp top margin. The button is then shown again after being
        // hidden above.
        if (layoutParams1 instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams11 = (RelativeLayout.LayoutParams) layoutParams1;
            layoutParams11.removeRule(RelativeLayout.ALIGN_RIGHT);
            layoutParams11.removeRule(RelativeLayout.ALIGN_TOP);
            layoutParams11.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams11.addRule(RelativeLayout.BELOW,mWebView.getId());
            layoutParams11.setMargins(0 , Util.dip2px(activity , 50),0, 0);
            viewClose.setLayoutParams(layoutParams11);
            viewClose.setVisibility(View.VISIBLE);
        }
        dialog.getWindow().setGravity(Gravity.CENTER);

    }

    private void setDialogMatch(){
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().getDecorView().setPadding(0,0,0,0);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Once laid out, keeps the WebView width and sets the height from a type factor, reloads, and
     * makes root_layout visible now that the size is set. For example, a width of 1080 gives 600
     * for type 3 and 713 for type 2.
     */
    private void sizeWebViewPortrait() {
        mWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mWebView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mWebView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                int width = mWebView.getWidth();

                int height_set = 0;

                if (type == 3) {
                    height_set = (int) (width * 0.555830078125);
                } else if (type == 2) {
                    height_set = (int) (width * 0.6606071428571428);
                } else {
                    height_set = 0;
                }

                ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
                layoutParams.height = height_set;
                mWebView.setLayoutParams(layoutParams);
                mWebView.reload();

                if (dialog != null) {
                    //当前 dialog 设置尺寸后改为可见
                    View view = dialog.findViewById(Util.getResID(activity, "root_layout", "id"));
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                }

                mWebViewWidth= width;
                mWebViewHeight = height_set;
            }
        });
    }

    private void showRootWhenLaidOut() {
        mWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mWebView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mWebView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                if (dialog != null) {
                    //当前 dialog 设置尺寸后改为可见
                    View view = dialog.findViewById(Util.getResID(activity, "root_layout", "id"));
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Calls startCountDown(1) once, after the next layout of the countdown view; the listener
     * removes itself.
     */
    private void setCountDownView(){
        countDownView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    countDownView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    countDownView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                countDownView.startCountDown(1);

            }
        });
    }

    /**
     * Set on the first finished load of url, so later loads such as the reloads after sizing don't
     * start the countdown again.
     */
    private boolean isLoaded;
    private CheckWindowDialogCheckIgnoreListener checkWindowDialogCheckIgnoreListener;
    private int mWebViewHeight;
    private int mWebViewWidth;

    /**
     * Prepares the WebView before its page loads. It sets a transparent software-rendered
     * background, the user and hello JS interfaces, the load-finish hook, no scroll bars and no
     * drag moves. It then picks landscape or portrait sizing from the dialog's configuration.
     */
    private void initWebView(WebView webView, Activity activity) {
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());

        //加载广告引用，让广告获取用户名
        webView.addJavascriptInterface(new GetUserName(Conet.userName), "user");

        // Inside the dismiss callback the parameter named dialog hides the field, so the outer
        // dialog is reached through AdWindowInviteUtils.this.
        webView.addJavascriptInterface(new MyJSHook(activity,
                webView, Conet.qid, onShowShareWindowListener, null,new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (AdWindowInviteUtils.this.dialog != null){
                    AdWindowInviteUtils.this.dialog.dismiss();
                }
            }
        }), "hello");
        webView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        WebViewSettingUtil.setWebView(webView, activity, new WebUrlLoadFinishListener() {
            @Override
            public void onUrlLoadFinish(String loadedUrl) {
                // Comparing with url skips finish events for any other page the WebView loads.
                if (!isLoaded && url != null && url.equals(loadedUrl)) {
                    isLoaded = true;
                    countDownView.startCountDown();
                }
            }
        });

        Configuration configuration = dialog.getContext().getResources()
                .getConfiguration();
        // Any orientation other than portrait, including undefined, counts as landscape.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        } else {
            isLandscape = true;
        }

        webView.setHorizontalScrollBarEnabled(false); // 设置水平滚动条是否显示
        webView.setVerticalScrollBarEnabled(false);
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming move events stops drags from scrolling or panning the page, while taps
                // still get through.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });

        // Only landscape also measures the ignore row, so the row's width can follow the WebView.
        if (isLandscape){
            sizeWebViewLandscape();
            measureIgnore();
        } else {
            sizeWebViewPortrait();
        }
    }

    /**
     * After layout, records the WebView's size into viewIgnoreWidth and viewIgnoreHeight and calls
     * setIgnore. Together with sizeWebViewLandscape, whichever of the two runs second applies the
     * width.
     */
    private void measureIgnore(){
        viewIgnore.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mWebView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mWebView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                viewIgnoreWidth = mWebView.getWidth();
                viewIgnoreHeight = mWebView.getHeight();
                setIgnore();
            }
        });
    }

    /**
     * Sets the ignore row's width to the WebView width. It does nothing until both mWebViewWidth
     * and viewIgnoreWidth are nonzero.
     */
    private void setIgnore(){
        if (mWebViewWidth != 0 && viewIgnoreWidth != 0){
            ViewGroup.LayoutParams layoutParams = viewIgnore.getLayoutParams();
            layoutParams.width = mWebViewWidth;
            viewIgnore.setLayoutParams(layoutParams);

        }
    }


    /**
     * Returns true only when a pause came first. The WebView's onResume is called by reflection,
     * and only while the dialog is showing; failures are logged and the flag still clears.
     */
    public boolean onResume() {
        if (isOnPause) {
            try {
                if (dialog != null && dialog.isShowing() && mWebView != null) {
                    Method mMethod = mWebView.getClass().getMethod("onResume");
                    mMethod.invoke(mWebView, (Object[]) null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isOnPause = false;
            return true;
        }
        isOnPause = false;
        return false;
    }

    /**
     * Pauses the WebView by reflection. The flag is set even when that fails or there is no
     * WebView, so the next onResume returns true.
     */
    public void onPause() {
        try {
            if (mWebView != null) {
                Method mMethod = mWebView.getClass().getMethod("onPause");
                mMethod.invoke(mWebView, (Object[]) null);
                isOnPause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isOnPause = true;
    }

    /**
     * With the box ticked, reports type to the ignore listener and tears everything down.
     * Otherwise it only dismisses a showing dialog and keeps it for showDialog to reuse.
     */
    public void disDialog() {
        if (checkIgnore) {
            if (checkWindowDialogCheckIgnoreListener != null) {
                checkWindowDialogCheckIgnoreListener.onChecked(type);
            }
            onDestroy();
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * A dismiss without the ignore check, used by onDestroy so that teardown does not loop back
     * through disDialog and onDestroy.
     */
    private void disDialogUse() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void onDestroy() {
        if (dialog != null) {
            // The listener is cleared first, so the dismiss during teardown doesn't fire the
            // caller's dismiss callback.
            dialog.setOnDismissListener(null);
        }
        if (checkIgnore) {
            disDialogUse();
        } else {
            disDialog();
        }
        if (mWebView != null) {
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.setVisibility(View.GONE);
            mWebView.destroy();
        }
        // Nulling both fields makes the next showDialog build a new dialog and WebView.
        mWebView = null;
        dialog = null;
    }

    private void setFull(){
    }
}
