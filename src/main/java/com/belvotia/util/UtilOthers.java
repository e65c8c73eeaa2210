package com.belvotia.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvotia.activity.MainPagerActivityDialog;
import com.belvotia.bean.IPBean;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.view.Ledi_dialog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其它工具
 */
public class UtilOthers {
    private final static String LOG = UtilOthers.class.getName();
    /**
     * The one loading dialog that dialogShow creates and dialogDismiss closes; each dialogShow
     * call replaces the reference, so only the latest dialog can be dismissed through it.
     */
    public static Dialog dialogAll;
    private static WebView webView_red;
    private static SharedPreferences preferences;
    /**
     * The activity last passed to openLoginDialog, which JSHook.finish later uses to switch to the
     * UI thread and build the login dialog.
     */
    private static Activity context;
    private static android.content.SharedPreferences.Editor editor;

    /**
     * 界面跳转-登录界面
     */
    public static void openLoginDialog(final Activity mactivity) {
        if (Conet.isDebug) {
            Log.d(LOG, "start login");
        }
        // This is stored before any branch runs, so the web page's finish callback always refers
        // to the most recent caller.
        context = mactivity;
        preferences = mactivity.getSharedPreferences("red", Context.MODE_PRIVATE);//存值
        //判断数据库里是否有存值 如果有在获取的时候就不会显示红包
        boolean firstRed = preferences.getBoolean("first_red", true);
        // "first_red" defaults to true, so only the first call on an install, or after the "red"
        // preferences are cleared, takes the server round trip below.
        if (firstRed) {
            editor = preferences.edit();
            editor.putBoolean("first_red", false);
            // The flag is written synchronously before the thread starts, so a repeat call,
            // including the retry in the catch block, takes the plain login branch instead of
            // asking the server again.
            editor.commit(); //提交editor
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = "http://api.sdk-portal.example/redenvelopes_control/index";
                    // The switch request sends id=1, and its reply is parsed as JSON whose integer
                    // "code" chooses the screen.
                    String datas = HttpUtil.getData(url, new NameValuePair[]{
                                    new NameValuePair("id", "1"),
                            }
                    );
                    try {
                        JSONObject jsonObject = new JSONObject(datas);
                        int code = jsonObject.getInt("code");//红包的开关状态
                        // Code 1 shows the red-envelope page, code 0 shows the login flow, and any
                        // other code shows nothing; both screens are built inside runOnUiThread
                        // because this runs on a worker thread.
                        if (code == 1) {
                            mactivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    red(mactivity);
                                }
                            });
                        } else if (code == 0) {
                            mactivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final MainPagerActivityDialog log;
                                    // The dialog style follows the orientation cached by
                                    // isLandscapeScreen: full-screen when landscape, the regular
                                    // dialog theme when portrait.
                                    if (isLandscapeScreen(mactivity)) {
                                        log = new MainPagerActivityDialog(mactivity,
                                                Util.getResID(mactivity, "AlertDialog_full", "style"));
                                    } else {
                                        log = new MainPagerActivityDialog(mactivity,
                                                Util.getResID(mactivity, "ledi_myDialogTheme", "style"));
                                    }
                                    // When a notice is enabled (status 1), the notice dialog is
                                    // shown first, and its button closes it and only then shows
                                    // the login dialog.
                                    if (Conet.gameInfor != null && Conet.gameInfor.getNoticeStatus() == 1) {
                                        final Ledi_dialog log_dialog = new Ledi_dialog(mactivity,
                                                Util.getResID(mactivity, "ledi_dialog_fullscrean", "style"));
                                        log_dialog.show();
                                        Button log_dialog_btn = (Button) log_dialog.findViewById(Util.getResID(mactivity, "c1wan_log_dialog_btn", "id"));
                                        log_dialog_btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                log_dialog.dismiss();
                                                log.show();
                                            }
                                        });

                                    } else {
                                        log.show();
                                    }

                                }
                            });
                        }
                    } catch (JSONException e) {
                        // Because "first_red" is already false at this point, the retried
                        // openLoginDialog takes the direct-dialog branch; this covers an
                        // unparseable reply or a missing "code".
                        e.printStackTrace();
                        // 红包开关未知时直接打开登录窗口
                        mactivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                openLoginDialog(mactivity);
                            }
                        });
                    }
                }
            }
            ).start();

        } else {
            // This is the same dialog selection as the code-0 branch, but it runs on the caller's
            // thread, so the caller must already be on the UI thread.
            MainPagerActivityDialog log;
            if (isLandscapeScreen(mactivity)) {
                log = new MainPagerActivityDialog(mactivity,
                        Util.getResID(mactivity, "AlertDialog_full", "style"));
            } else {
                log = new MainPagerActivityDialog(mactivity,
                        Util.getResID(mactivity, "ledi_myDialogTheme", "style"));
            }
            if (Conet.gameInfor != null && Conet.gameInfor.getNoticeStatus() == 1) {

                final Ledi_dialog log_dialog = new Ledi_dialog(mactivity,
                        Util.getResID(mactivity, "ledi_dialog_fullscrean", "style"));
                log_dialog.show();
                Button log_dialog_btn = (Button) log_dialog.findViewById(Util.getResID(mactivity, "c1wan_log_dialog_btn", "id"));
                log_dialog_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        log_dialog.dismiss();
                        log.show();
                    }
                });

            } else {
                log.show();
            }
        }
    }

    /**
     * Shows the red-envelope dialog and loads a web page into it that can call back into Java
     * through the object registered under the name "red".
     */
    @SuppressLint("SetJavaScriptEnabled")
    private static void red(Activity mactivity) {
        DialogUtil.showDialogRed(mactivity);
        // DialogUtil.showDialogRed must have created DialogUtil.dialog_red first, because the
        // WebView is looked up inside that dialog's window.
        webView_red = (WebView) DialogUtil.dialog_red.getWindow().findViewById(Util.getResID(mactivity, "webView_red", "id"));
        // The transparent window background and WebView background let the page's own artwork show
        // without a dialog frame around it.
        DialogUtil.dialog_red.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WebSettings settings = webView_red.getSettings();
        webView_red.setBackgroundColor(Color.TRANSPARENT);
        //设置webView支持javascript脚本
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);// 允许访问文件
        // 不使用内置的缩放机制
        settings.setBuiltInZoomControls(false);
        // 不支持缩放
        settings.setSupportZoom(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置适合自适应手机屏幕
        settings.setUseWideViewPort(true);
        // 设置布局方式为：自适应布局
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 不显示缩放控件
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);//WebView 是否启用概述模式，载入重写页面(默认：false)。
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 允许多窗口
        settings.setSupportMultipleWindows(true);
        // 启用应用缓存
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        webView_red.loadUrl("http://m.sdk-portal.example/redpacket/redpacket1");
        JSHook jsHandler = new JSHook();
        // Scripts on the page reach JSHook as window.red, and calling red.finish() closes this
        // dialog and moves on to login.
        webView_red.addJavascriptInterface(jsHandler, "red");

    }

    /**
     * This holds the result parsed by getMobileIP, which the handler reads when it receives what
     * == 2.
     */
    static IPBean ip;
    /**
     * This is written by getMobIP2, first as its line-by-line read buffer and then as the
     * extracted IP, and the handler reads it when it receives what == 1.
     */
    public static String line;
    /**
     * Receives the completion messages of both IP lookups and copies the value into Conet.ip_imei
     * again on the handler's looper; a null value leaves the field as it was.
     */
    static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (ip != null) {
                        Conet.ip_imei = ip.getIp();
                    }
                    break;
                case 1:
                    if (line != null) {
                        Conet.ip_imei = line;
                    }
                    break;

            }
        }
    };

    /**
     * 初始化手机号和IMEI
     */
    //获取IMEI号
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String InitImei(Context context) {
        // The IMEI is cached in Conet.imei2 as well as returned.
        Conet.imei2 = Util.getDeviceImei(context);
        return Conet.imei2;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String InitSIM(Context context) {
        // The SIM number is normalised and kept in Conet.phone; a null or empty value becomes ""
        // so callers never get null.
        Conet.phone = Util.getSIM(context);
        if (!TextUtils.isEmpty(Conet.phone)) {
            // Any number containing "+" loses its first three characters, so "+86" followed by the
            // digits becomes just the digits; a country code of another length is cut at the same
            // place.
            if (Conet.phone.contains("+")) {
                Conet.phone = Conet.phone.substring(3, Conet.phone.length());
            }
        } else {
            Conet.phone = "";
        }
        return Conet.phone;
    }

    /**
     * Fetches the public IP from a web service on a new thread, parses the body with Gson into
     * IPBean, and signals the handler with what = 2.
     */
    public static void getMobileIP() {
        String url = "http://ip.chinaz.com/getip.aspx";
        new Thread() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                super.run();
                HttpURLConnection httpURLConnection = null;
                try {
                    URL url1 = new URL(url);
                    httpURLConnection = (HttpURLConnection) url1.openConnection();
                    BufferedInputStream in = new BufferedInputStream(httpURLConnection.getInputStream());
                    String json = readInStream(in);
                    // An empty body skips parsing, but the message below is still sent, and the
                    // handler then ignores it if ip is null.
                    if (!json.isEmpty()) {
                        ip = new Gson().fromJson(json, IPBean.class);
                        Conet.ip_imei = ip.getIp();
                    }
                    // The message goes out even though Conet.ip_imei was already set above, so the
                    // value is written on both the worker thread and the handler's thread.
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    httpURLConnection.disconnect();
                }
            }

            private String readInStream(InputStream in) {
                // The "\A" delimiter matches only at the start of input, so the first token is the
                // whole stream; an empty stream gives "" through the hasNext check.
                Scanner s = new Scanner(in).useDelimiter("\\A");
                return s.hasNext() ? s.next() : "";
            }
        }.start();
    }

    /**
     * Second IP lookup: it reads a text reply, cuts out the first {...} object and takes its "cip"
     * field into line and Conet.ip_imei, then signals the handler with what = 1.
     */
    public static void getMobIP2() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL infoUrl = null;
                InputStream inStream = null;
                try {
                    infoUrl = new URL("http://pv.sohu.com/cityjson?ie=utf-8");
                    URLConnection connection = infoUrl.openConnection();
                    HttpURLConnection httpConnection = (HttpURLConnection) connection;
                    // Only an HTTP 200 reply is read; for any other status nothing is set and no
                    // message is sent.
                    int responseCode = httpConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        inStream = httpConnection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
                        StringBuilder response = new StringBuilder();
                        // This reuses the static line field as the loop variable, so it is null
                        // when the loop ends and stays null unless "cip" is parsed below.
                        while ((line = reader.readLine()) != null) {
                            response.append(line + "\n");
                        }
                        inStream.close();
                        // 从反馈的结果中提取出IP地址
                        int start = response.indexOf("{");
                        // The slice runs from the first "{" to the first "}" inclusive; for text
                        // such as "a = {x};" it yields "{x}", and a missing brace or a "}" before
                        // the first "{" gives null.
                        int end = response.indexOf("}");
                        String json = start < 0 || end < start ? null : response.substring(start, end + 1);
                        if (json != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                // optString returns "" rather than throwing when "cip" is absent,
                                // so Conet.ip_imei can become empty here.
                                line = jsonObject.optString("cip");
                                Conet.ip_imei = line;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // This is sent even when no JSON was found; the handler then sees line as
                        // null and leaves Conet.ip_imei unchanged.
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();//启动线程
    }

    private static PopupWindow mPopupWindow;
    private static WindowManager mWindowManager;

    /**
     * Acts as a toggle on the static popup: the first call builds and shows it, and later calls
     * only dismiss it, because mPopupWindow is never reset to null.
     */
    public static void WelcomePopWindow(final Activity context) {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        } else {
            initPopuptWindow(context);
        }
    }

    /**
     * Inflates the welcome layout showing Conet.userName, dims the activity, and shows the popup
     * near the top, closing it by itself after five seconds.
     */
    private static void initPopuptWindow(final Activity mactivity) {
        LayoutInflater minflater = LayoutInflater.from(mactivity);
        LinearLayout view = (LinearLayout) minflater.inflate(Util.getResID(mactivity, "ledi_welcom", "layout"), null);
        TextView account = (TextView) view.findViewById(Util.getResID(mactivity, "ledi_welcomeaccount", "id"));
        account.setText(Conet.userName);
        mWindowManager = (WindowManager) mactivity.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = mactivity.getWindow().getAttributes();
        // The activity window is set to 30% alpha while the popup shows, and the dismiss listener
        // restores it to 1, whichever way the popup is closed.
        lp.alpha = 0.3f;
        mactivity.getWindow().setAttributes(lp);
        mPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.getContentView().setFocusableInTouchMode(true);
        mPopupWindow.getContentView().setFocusable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mactivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mactivity.getWindow().setAttributes(lp);
            }
        });
        // Gravity TOP | CENTER_HORIZONTAL with offsets (100, 100) moves the popup 100 px right of
        // centre and 100 px down from the top.
        mPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 100, 100);


        // The five-second timer sleeps on its own thread and dismisses on the UI thread; the
        // isShowing check skips the dismiss if the user already closed the popup.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(5000);
                    mactivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Shows the same welcome layout as the popup, but as a custom-view toast pinned to the top
     * with a 10 px vertical offset.
     */
    public static void LoginToast(final Activity mactivity) {
        LayoutInflater inflater = mactivity.getLayoutInflater();
        View view = inflater.inflate(Util.getResID(mactivity, "ledi_welcom", "layout"), null);
        Toast toast = new Toast(mactivity);
        TextView account = (TextView) view.findViewById(Util.getResID(mactivity, "ledi_welcomeaccount", "id"));
        account.setText(Conet.userName);
        mWindowManager = (WindowManager) mactivity.getSystemService(Context.WINDOW_SERVICE);
        //toast位置
        toast.setGravity(Gravity.TOP, 0, 10);
        toast.setDuration(3000);

        toast.setView(view);
        toast.show();
    }

    //提示框
    public static void dialogShow(Activity fatherActivity) {
        // Builds a centred loading dialog from the "ledi_load_dialog" layout, using the same theme
        // as the portrait login dialog.
        dialogAll = new Dialog(fatherActivity, Util.getResID(fatherActivity, "ledi_myDialogTheme", "style"));
        dialogAll.setContentView(Util.getResID(fatherActivity, "ledi_load_dialog", "layout"));
        dialogAll.getWindow().setGravity(Gravity.CENTER);
        dialogAll.show();

    }

    //销毁提示框
    public static void dialogDismiss() {
        // The null check lets this be called before any dialogShow.
        if (dialogAll != null) {
            dialogAll.dismiss();
        }

    }

    /**
     * 字符串转 unicode
     */
    public static String string2Unicode(String string) {
        StringBuffer unicode = new StringBuffer();
        for (int i = 0; i < string.length(); i++) {
            // 取出每一个字符
            char c = string.charAt(i);
            // 转换为unicode
            unicode.append("\\u" + Integer.toHexString(c));
        }
        return unicode.toString();
    }


    /**
     * 字符串转 unicode 转义形式
     */
    public static String gbEncoding(final String gbString) {
        // Works per UTF-16 char, not per byte, despite the array's name.
        char[] utfBytes = gbString.toCharArray();
        String unicodeBytes = "";
        for (int i = 0; i < utfBytes.length; i++) {
            String hexB = Integer.toHexString(utfBytes[i]);
            if (hexB.length() <= 2) {
                hexB = "00" + hexB;
            }
            unicodeBytes = unicodeBytes + "\\u" + hexB;
        }
        // The result is also printed to standard output on every call.
        System.out.println("unicodeBytes is: " + unicodeBytes);
        return unicodeBytes;
    }

    /**
     * Object exposed to the red-envelope page under the name "red"; its only method closes that
     * dialog and opens the login flow using the activity saved by openLoginDialog.
     */
    public static class JSHook {
        @JavascriptInterface
        @SuppressLint({"JavascriptInterface"})
        public void finish() {
            // 页面在网页的线程里调用，对话框要在界面线程里创建和显示
            context.runOnUiThread(new Runnable() {
                // The login selection here matches openLoginDialog's code-0 branch: the dialog
                // style comes from the orientation, and an optional notice is shown first.
                @Override
                public void run() {
                    DialogUtil.disDialogRed();

                    //选择进入的登录界面
                    final MainPagerActivityDialog log;
                    if (isLandscapeScreen(context)) {
                        log = new MainPagerActivityDialog(context,
                                Util.getResID(context, "AlertDialog_full", "style"));
                    } else {
                        log = new MainPagerActivityDialog(context,
                                Util.getResID(context, "ledi_myDialogTheme", "style"));
                    }
                    if (Conet.gameInfor != null && Conet.gameInfor.getNoticeStatus() == 1) {

                        final Ledi_dialog log_dialog = new Ledi_dialog(context,
                                Util.getResID(context, "ledi_dialog_fullscrean", "style"));
                        log_dialog.show();
                        Button log_dialog_btn = (Button) log_dialog.findViewById(Util.getResID(context, "c1wan_log_dialog_btn", "id"));
                        log_dialog_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                log_dialog.dismiss();
                                log.show();
                            }
                        });

                    } else {
                        log.show();
                    }
                }
            });
        }
    }

    /**
     * These two fields cache the orientation, so the first answer is reused for every later call
     * in the process even after the screen rotates.
     */
    private static boolean isGetScreen = false;
    private static boolean isLandscape;

    // 横竖屏判断（false）竖屏还是true（横屏）
    private static boolean isLandscapeScreen(Context context) {
        if (isGetScreen) {
            return isLandscape;
        }
        // Any orientation other than ORIENTATION_PORTRAIT, including undefined, counts as
        // landscape.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        } else {
            isLandscape = true;
        }
        isGetScreen = true;
        // After the flag is set, this recursive call returns immediately through the cached branch
        // above.
        return isLandscapeScreen(context);
    }


}
