/*
 * Bridges the hosting web page to native actions: every public method marked as a JavaScript
 * interface can be called by page script on the WebView's bridge thread, and those that touch the
 * WebView, activity lifecycle or UI post their work to the UI thread of the owning activity. The
 * web activity, WebView and qid are fixed at construction, and one DownloadHelper bound to the
 * same pair is created there and reused. jsCallAndroid dispatches string commands to download,
 * install, launch, close or store settings. Install results flow back to the page through callJs,
 * which invokes the page's onAndroidCallJs(cmd, json) function, so the page must define that
 * function to receive them.
 */
package com.belvotia.webview.jshook;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.belvotia.activity.MainPagerActivityDialog;
import com.belvotia.bean.InitSdkServerInfoBean;
import com.belvotia.floatwindow.activity.WebActivity;
import com.belvotia.util.AppTools;
import com.belvotia.util.Conet;
import com.belvotia.util.Conets;
import com.belvotia.util.JsonUtils;
import com.belvotia.util.LocalPackagesHelper;
import com.belvotia.util.Operate;
import com.belvotia.util.SPUtils;
import com.belvotia.webview.DownloadHelper;
import com.belvotia.webview.downloader.dbcontrol.FileHelper;
import com.belvotia.webview.downloader.installapk.InstallUtils;
import com.belvotia.webview.entity.ToJsInstallInfoBean;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;

public class JSHook {

    /**
     * The WebView this bridge is attached to; reloads and callJs results are sent here, so it
     * should be the same view the interface was added to.
     */
    private WebView mWebView;

    /**
     * Opaque value handed in by the creator and returned unchanged to the page by qid().
     */
    private String qid;

    private WebActivity webActivity;

    /**
     * Created once in the constructor with the same activity and WebView, and reused for every
     * cmd_download request.
     */
    private DownloadHelper downloadHelper;

    public JSHook(WebActivity webActivity, WebView webView, String qid) {
        this.webActivity = webActivity;
        this.qid = qid;
        this.mWebView = webView;
        this.downloadHelper = new DownloadHelper(webActivity, webView);
    }


    /**
     * Bridge methods are not called on the UI thread, so the account reset is posted there; the
     * static MainPagerActivityDialog state is cleared before the activity's accountQuitUserName
     * runs.
     */
    @JavascriptInterface
    public void switchAccount() {
        webActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainPagerActivityDialog.clear();
                webActivity.accountQuitUserName();
            }
        });
    }

    @JavascriptInterface
    public void refreshPage() {
        webActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.reload();
            }
        });
    }

    /**
     * Prefers launching the installed app with the hard-coded package name and falls back to
     * opening the given web address.
     */
    @JavascriptInterface
    public void to_Shares(final String url) {
        webActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("to_Shares", url);
                try {
                    //如果能获取到该应用的包名信息，即说明该应用存在，拉起应用
                    ApplicationInfo info = webActivity.getPackageManager().getApplicationInfo("com.mellelor.qt",
                            PackageManager.GET_UNINSTALLED_PACKAGES);
                    // getApplicationInfo can still succeed for a package that has no launcher
                    // activity, and the GET_UNINSTALLED_PACKAGES flag also admits packages whose
                    // data remains after uninstall; a null launch intent is turned into
                    // NameNotFoundException so both cases take the web fallback.
                    Intent it = webActivity.getPackageManager().getLaunchIntentForPackage("com.mellelor.qt");
                    if (it == null) {
                        throw new PackageManager.NameNotFoundException();
                    }
                    webActivity.startActivity(it);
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
                        webActivity.startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
            }
        });
    }



    @JavascriptInterface
    public void hideFloatBall() {
        webActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Operate.hideFloatView();

            }
        });
    }

    /**
     * Closes the whole web activity rather than hiding a view.
     */
    @JavascriptInterface
    public void hideSidebar() {
        webActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webActivity.finish();

            }
        });
    }

    /**
     * Command names the page passes as the first argument of jsCallAndroid; cmd_install is also
     * the name used when results are sent back through callJs.
     */
    private final String CMD_INIT_ALL_PACKAGE_NAME = "cmd_init_all_package_name";
    private final String CMD_DOWNLOAD = "cmd_download";
    private final String CMD_INSTALL = "cmd_install";
    private final String CMD_OPEN_APK = "cmd_open_apk";
    private final String CMD_NEW_PAGE = "cmd_new_page";
    private final String CMD_CLOSE_PAGE = "cmd_close_page";

    /**
     * Each command returns right after it is handled, and an empty, null or unknown command is
     * ignored. If downloadHelper were null, cmd_download would fall through the later checks,
     * match none, and do nothing.
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void jsCallAndroid(String cmd, String value) {
        if (TextUtils.isEmpty(cmd)) return;
        if (CMD_DOWNLOAD.equals(cmd)) {
            if (downloadHelper != null) {
                downloadHelper.downloadApk(value);
                return;
            }
        }
        if (CMD_INSTALL.equals(cmd)) {
            // value is a file name relative to the download base folder, for example "game.apk"
            // becomes base + "/game.apk"; a value such as "../x.apk" is rejected by the check
            // below and reported to the page as a failure.
            final String apkPath = FileHelper.getBaseFilePath() + "/" + value;
            if (!isInsideBaseFolder(apkPath)) {
                notifyJsInstallFailed(apkPath);
                return;
            }
            InstallUtils.installAPK(webActivity, apkPath, new InstallUtils.InstallCallBack() {
                @Override
                public void onSuccess() {
                    check2NotifyJsInstallInfoByPath(apkPath);
                }

                @Override
                public void onFail(Exception e) {
                    notifyJsInstallFailed(apkPath);
                }
            });
            return;
        }
        if (CMD_OPEN_APK.equals(cmd)) {
            AppTools.startAppSafe(webActivity, value);
            return;
        }
        // Accepted but has no action.
        if (CMD_NEW_PAGE.equals(cmd)) {
            return;
        }
        if (CMD_CLOSE_PAGE.equals(cmd)) {
            webActivity.finish();
            return;
        }
        if (CMD_INIT_ALL_PACKAGE_NAME.equals(cmd)) {
            // Stores the raw value string under this preference key without parsing it.
            SPUtils.put(webActivity, "key_server_package_name_array", value);
            return;
        }
    }

    /**
     * Returns true only when the canonical form of apkPath lies under the canonical base folder,
     * so ".." segments and symbolic links are resolved before the comparison; any IOException
     * while resolving yields false.
     */
    private boolean isInsideBaseFolder(String apkPath) {
        try {
            String base = new File(FileHelper.getBaseFilePath() + "/").getCanonicalPath();
            // The trailing separator stops a sibling folder sharing the prefix from matching, for
            // example base "/data/dl/" does not prefix "/data/dl2/a.apk".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            String target = new File(apkPath).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reports a failed install to the page. The name sent is the text after the last slash, so
     * "/base/game.apk" gives "game.apk", and a path without any slash is sent whole.
     */
    public void notifyJsInstallFailed(String apkPath) {
        ToJsInstallInfoBean bean = new ToJsInstallInfoBean();
        bean.apkName = apkPath.substring(apkPath.lastIndexOf("/") + 1);
        bean.installStatus = "fail";
        callJs(CMD_INSTALL, JsonUtils.toJson(bean));
    }

    //判断apk是否安装成功，通过完整的文件路径判断
    public void check2NotifyJsInstallInfoByPath(final String apkPath) {
        // The installed state is read on the calling thread before the worker starts; the worker
        // only builds the JSON and hands it to callJs, which posts the WebView call to the UI
        // thread.
        final boolean isInstalled = LocalPackagesHelper.isInstalledApkByPath(webActivity, apkPath);
        Thread task = new Thread() {
            @Override
            public void run() {
                super.run();
                ToJsInstallInfoBean toJsInstallInfoBean = new ToJsInstallInfoBean();
                toJsInstallInfoBean.apkName = apkPath.substring(apkPath.lastIndexOf("/") + 1);
                toJsInstallInfoBean.installStatus = isInstalled ? "success" : "fail";
                if(webActivity == null) return;
                callJs(CMD_INSTALL, JsonUtils.toJson(toJsInstallInfoBean));
            }
        };
        task.start();
    }

    /**
     * Builds a javascript: URL such as javascript:onAndroidCallJs('cmd_install','{...}') and loads
     * it on the UI thread, since WebView calls must be made there; cmd and json are placed inside
     * single quotes as they are.
     */
    private void callJs(final String cmd, final String json) {
        webActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:" + "onAndroidCallJs('" + cmd + "','" + json + "')");
            }
        });
    }

    /**
     * Opens any URI the page supplies with an ACTION_VIEW intent; when no app can handle it the
     * ActivityNotFoundException is swallowed and nothing is shown.
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void showAndroid(final String url) {
        webActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    webActivity.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void javaMethod(String msg) {
    }

    /**
     * The url argument is only printed; the login itself uses the app id from stored preferences.
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void vxloginAndroid(final String url) {
        webActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("微信登录" + url);
                wxLogin();
            }
        });
    }

    @JavascriptInterface
    public void wxpay(final String wxpayoderinfo) {
        webActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                System.out.println("wxpayoderinfo=" + wxpayoderinfo);

                // Only the part before the first comma is used as the link, so "link,123" opens
                // "link", and a value with no comma is used whole.
                String[] jsonarr = wxpayoderinfo.split(",");
                String wxpayorderinfodeeplink = jsonarr[0];
                System.out.println(wxpayorderinfodeeplink);
                try {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(wxpayorderinfodeeplink));
                    webActivity.startActivity(intent);

                } catch (Exception e) {
                    Toast.makeText(webActivity, "请安装微信客户端使用支付", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void reload() {
        webActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.reload();
                Log.e("TAGTAGTAG", "reload");
            }
        });
    }


    /**
     * Lets page script read the qid given at construction.
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public String qid() {
        return qid;
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void newUrl(String newUrl) {

        Log.e("newUrl", newUrl);
    }

    /**
     * Reads the cached server-init JSON from preferences and takes the WeChat app id from its bl
     * section; when the JSON, the bean or its bl part is missing, id stays null and is passed on
     * as null. A SendAuth request asking for snsapi_userinfo scope is sent only when WeChat is
     * installed, otherwise a toast is shown.
     */
    public void wxLogin() {
        String initServerInfoJson = (String) SPUtils.get(webActivity, "key_init_server_info_json", "");
        String id = null;
        InitSdkServerInfoBean initSdkServerInfoBean = JsonUtils.object(initServerInfoJson, InitSdkServerInfoBean.class);
        if (initSdkServerInfoBean != null && initSdkServerInfoBean.getBl() != null) {
            id = initSdkServerInfoBean.getBl().getWx_appid();
        }
        IWXAPI api = WXAPIFactory.createWXAPI(webActivity, id, true);
        api.registerApp(id);

        if (api != null && api.isWXAppInstalled()) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            api.sendReq(req);
        } else {
            Toast.makeText(webActivity, "用户未安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Launches the app when packageName is installed; otherwise downLoadUrl is treated as a file
     * name inside the download base folder and installed exactly as in cmd_install, with the same
     * success and failure reports to the page.
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void openOrDownApp(String packageName, String downLoadUrl) {
        if (LocalPackagesHelper.hasPackage(webActivity, packageName)) {
            AppTools.startAppSafe(webActivity, packageName);
            return;
        }
        final String apkPath = FileHelper.getBaseFilePath() + "/" + downLoadUrl;
        if (!isInsideBaseFolder(apkPath)) {
            notifyJsInstallFailed(apkPath);
            return;
        }
        InstallUtils.installAPK(webActivity, apkPath, new InstallUtils.InstallCallBack() {
            @Override
            public void onSuccess() {
                check2NotifyJsInstallInfoByPath(apkPath);
            }

            @Override
            public void onFail(Exception e) {
                notifyJsInstallFailed(apkPath);
            }
        });
    }

    /**
     * Returns 1 when the package exists and 2 when it does not or when no activity is set.
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public int hasPackage(String packageName) {
        if (webActivity == null) return 2;
        return AppTools.isPackageExists(webActivity, packageName) ? 1 : 2;
    }

    /**
     * Returns "0" when no activity is set or when the looked-up version name is null or empty.
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public String getPackageVersionName(String packageName) {
        if (webActivity == null) return "0";
        String packageVersionName = AppTools.getPackageVersionName(webActivity, packageName);
        return TextUtils.isEmpty(packageVersionName) ? "0" : packageVersionName;
    }

    /**
     * 游戏内切换区服/账号
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void switchServer() {
        if (webActivity != null) {
            webActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webActivity.switchServer();
                }
            });
        }
    }

    /**
     * Joins the three static ids with commas in uid, gid, sid order, for example "5,7,9"; an unset
     * id appears as its default string form.
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public String getServerIds() {
        return Conet.uid + "," + Conet.gid + "," + Conets.sid;
    }

}
