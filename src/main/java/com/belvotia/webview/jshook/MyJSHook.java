/*
 * Provides a second JavaScript bridge for dialog-style pages, relaying close and share-window
 * requests to listeners given at construction. Share calls fetch an image over HTTP, look up the
 * WeChat app id in the cached server-init JSON, and share through WxShareUtils when an id exists;
 * without one share2Box either broadcasts the request to the box app or downloads it. savep
 * fetches and stores a picture on a worker thread and reports success with a toast on the UI
 * thread.
 */
package com.belvotia.webview.jshook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.belvotia.bean.InitSdkServerInfoBean;
import com.belvotia.bean.MessageShare2BoxInfoBean;
import com.belvotia.interfaces.OnShowShareWindowListener;
import com.belvotia.interfaces.WebClickCloseListener;
import com.belvotia.util.Conet;
import com.belvotia.util.Conets;
import com.belvotia.util.ImageUtil;
import com.belvotia.util.JsonUtils;
import com.belvotia.util.SPUtils;
import com.belvotia.util.WxShareUtils;
import com.belvotia.webview.DownloadHelper;
import com.mellelor.qt.receiver.UserAccountReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MyJSHook {
    private String qid;
    private WebView mWebView;
    private Activity activity;
    /**
     * Listeners may be null; each relay method checks its own listener before calling it.
     */
    private DialogInterface.OnDismissListener dismissListener;
    private WebClickCloseListener webClickCloseListener;
    private OnShowShareWindowListener onShowShareWindowListener;

    public MyJSHook(Activity activity, WebView webView, String qid, OnShowShareWindowListener onShowShareWindowListener, WebClickCloseListener webClickCloseListener, DialogInterface.OnDismissListener dismissListener) {
        this.activity = activity;
        this.qid = qid;
        this.mWebView = webView;
        this.webClickCloseListener = webClickCloseListener;
        this.dismissListener = dismissListener;
        this.onShowShareWindowListener = onShowShareWindowListener;
    }


    @JavascriptInterface
    public void closeWindow(){
        // No real dialog exists here, so the listener receives null and must not rely on its
        // argument.
        if(dismissListener != null){
            dismissListener.onDismiss(null);
        }
    }
    @JavascriptInterface
    public void showShareWindow(){
        if(onShowShareWindowListener != null){
            onShowShareWindowListener.onShowShareWindow();
        }
    }

    @JavascriptInterface
    public void to_Shares(final String url) {
        Log.i("to_Shares",url);
                try {
                    //如果能获取到该应用的包名信息，即说明该应用存在，拉起应用
                    ApplicationInfo info = activity.getPackageManager().getApplicationInfo("com.mellelor.qt",
                            PackageManager.GET_UNINSTALLED_PACKAGES);
                    Intent it = activity.getPackageManager().getLaunchIntentForPackage("com.mellelor.qt");
                    if (it == null) {
                        throw new PackageManager.NameNotFoundException();
                    }
                    activity.startActivity(it);
                    Log.i("info", info.toString());
                } catch (PackageManager.NameNotFoundException e) {
                    Log.i("catch", e.toString());
                    //未找到该应用，用传入的网页地址打开
                    Uri uri = Uri.parse(url);
                    if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }

    }

    /**
     * Does nothing if the activity is gone or finishing at call time. The image download runs on a
     * new thread because returnBitmap blocks on the network; the id lookup and share then run on
     * the UI thread, and bitmap may be null when the fetch failed.
     */
    @JavascriptInterface
    public void to_Share(final String webUrl, final String title, final String content, final String photoUrl, final String flag) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = returnBitmap(photoUrl);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("share", webUrl + title + content + photoUrl);
                        String initServerInfoJson = (String) SPUtils.get(activity, "key_init_server_info_json", "");
                        String id = null;
                        InitSdkServerInfoBean initSdkServerInfoBean = JsonUtils.object(initServerInfoJson, InitSdkServerInfoBean.class);
                        if (initSdkServerInfoBean != null && initSdkServerInfoBean.getBl() != null) {
                            id = initSdkServerInfoBean.getBl().getWx_appid();
                        }
                        // An empty or null app id, for example missing cached JSON, sends the
                        // request to share2Box tagged with "wxShare" and this method's name
                        // instead of sharing directly.
                        if (TextUtils.isEmpty(id)) {
                            share2Box("wxShare", "to_Share");
                        } else {
                            WxShareUtils.shareWeb(activity, id, webUrl, title, content, bitmap, flag);
                        }
                    }
                });
            }
        }).start();
    }

    @JavascriptInterface
    public void to_ShareP(final String url, final String title) {
        Log.i("share", url + title);
        Bitmap bitmap = returnBitmap(url);
        String initServerInfoJson = (String) SPUtils.get(activity, "key_init_server_info_json", "");
        String id = null;
        InitSdkServerInfoBean initSdkServerInfoBean = JsonUtils.object(initServerInfoJson, InitSdkServerInfoBean.class);
        if (initSdkServerInfoBean != null && initSdkServerInfoBean.getBl() != null) {
            id = initSdkServerInfoBean.getBl().getWx_appid();
        }
        if (TextUtils.isEmpty(id)) {
            share2Box("wxShare", "to_ShareP");
        } else {
            WxShareUtils.shareWebP(activity, id, bitmap, title);
        }
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void savep(final String strPicUrl) {
        if(activity == null || activity.isFinishing()){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {

                // 1 means both fetch and save succeeded; any exception sets 0, and only the
                // success case shows a toast, so a failed save is silent to the user.
                int saveRet = 1;
                try {
                    Bitmap bitmap = ImageUtil.returnBitmap(strPicUrl);
                    ImageUtil.saveImageToGallery(bitmap, activity, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    saveRet = 0;
                }
                final int finalSaveRet = saveRet;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalSaveRet == 1) {
                            Toast t = Toast.makeText(activity, "保存成功！",
                                    Toast.LENGTH_SHORT);
                            t.setGravity(Gravity.CENTER, 0, 0);
                            t.show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns null for a malformed URL or an IOException during connect or read; a reachable URL
     * whose data is not an image also yields null from decodeStream.
     */
    private Bitmap returnBitmap(String path) {
        URL url = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        Bitmap bitmap = null;
        if (url == null) {
            return bitmap;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;

    }

    /**
     * Created lazily on the first share2Box call that needs a download, then reused.
     */
    DownloadHelper downloadHelper;

    /**
     * When the box app is marked installed, the interface and method names are broadcast so the
     * box can perform the share; otherwise the apk at Conets.url is downloaded instead and no
     * share happens.
     */
    private void share2Box(String javascriptInterfaceName, String shareMethodName) {
        if (Conet.isInstalledGameBox) {
            MessageShare2BoxInfoBean bean = new MessageShare2BoxInfoBean();
            bean.javascriptInterfaceName = javascriptInterfaceName;
            bean.shareMethodName = shareMethodName;
            UserAccountReceiver.sendShare2BoxBroadcast(activity, bean);
            return;
        }
        if (downloadHelper == null) {
            downloadHelper = new DownloadHelper(activity, mWebView);
        }
        downloadHelper.downloadApk(Conets.url);
    }

    /**
     * Picks the most accurate size the running API level offers: allocation size from KITKAT,
     * which can exceed the pixel size for a reused bitmap, then byte count, and finally row bytes
     * times height, for example 400-byte rows by 50 rows give 20000.
     */
    public static int getBitmapSize(Bitmap data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return data.getAllocationByteCount();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return data.getByteCount();
        }
        return data.getRowBytes() * data.getHeight();
    }


    /**
     * @return 返回1 表示是横，2 竖
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public int isHorizontalScreen() {
        if(activity == null) {
            return 2;
        }
        // Only portrait returns 2; landscape and any other reported orientation return 1.
        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            return 2;
        }else{
            return 1;
        }
    }
}
