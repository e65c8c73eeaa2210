/*
 * Lets web pages in a WebView check the state of app packages through JavaScript interface
 * methods. The package names to track are read from shared preferences as a JSON string array
 * under key_server_package_name_array. They are then checked against the device's installed
 * packages and against APK files in the download directory. Results come back in one of two ways:
 * as return values, or, for the async methods, through work on a single-thread executor that then
 * calls a page JavaScript function via loadUrl on the UI thread.
 */
package com.belvotia.webview.jshook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.reflect.TypeToken;
import com.belvotia.util.JsonUtils;
import com.belvotia.util.LocalPackagesHelper;
import com.belvotia.util.SPUtils;
import com.belvotia.webview.downloader.dbcontrol.FileHelper;
import com.belvotia.webview.entity.ToJsPackageItemBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IsAvilible {
    private Activity contextActivity;
    private WebView mWebView;
    /**
     * Runs the async requests one at a time, in the order they were submitted.
     */
    ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    public IsAvilible(Activity context, WebView webView) {
        this.mWebView = webView;
        this.contextActivity = context;
    }

    @JavascriptInterface
    public String getAllPackageStatusList() {
        // Builds the JSON at once on the calling bridge thread, so the page waits until both
        // package lists have been gathered.
        return getAllPackageStatusJsonString();
    }

    @JavascriptInterface
    public void getAllPackageStatusListAsync() {
        //异步获取
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 转义后放入单引号 JS 字符串
                final String jsonStr = getAllPackageStatusJsonString().replace("\\", "\\\\").replace("'", "\\'");

                // loadUrl has to run on the UI thread, so the finished string is handed back
                // there.
                contextActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:onAllPackageStatusListFind('" + jsonStr + "')");
                    }
                });
            }
        });
    }

    /**
     * 检测手机是否安装 com.mellelor.qt
     */
    @JavascriptInterface
    public void gethzPackage() {
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The executor task only posts to the UI thread, so the package lookup itself runs
                // on the UI thread.
                contextActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stays 2 when getApplicationInfo throws NameNotFoundException and becomes
                        // 1 only once it returns. GET_UNINSTALLED_PACKAGES also matches a package
                        // that was removed but kept its data.
                        String installed = "2";
                        try {
                            ApplicationInfo info = contextActivity.getPackageManager().getApplicationInfo("com.mellelor.qt",
                                    PackageManager.GET_UNINSTALLED_PACKAGES);
                            installed = "1";
                            Log.i("info", info.toString());
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.i("catch", e.toString());
                        }
                        Log.i("info", installed);
                        mWebView.loadUrl("javascript:download_gamebox('" + installed + "')");
                    }
                });
            }
        });
    }

    /**
     * Produces one entry for each name in the stored server array, in that array's order. Each
     * entry comes from the installed list first, else from the downloaded-APK list marked
     * downloaded_not_install, else it is a new not_download entry.
     */
    private String getAllPackageStatusJsonString() {
        List<ToJsPackageItemBean> dataList = new ArrayList<ToJsPackageItemBean>();
        String serverpackageNamesString = (String) SPUtils.get(contextActivity, "key_server_package_name_array",
                "");

        String[] packageNameArray = JsonUtils.object(serverpackageNamesString, new TypeToken<String[]>() {
        }.getType());

        // When parsing the preference yields null, the empty list is serialised instead.
        if (packageNameArray == null) {
            return JsonUtils.toJson(dataList);
        }
        //已下载的
        List<ToJsPackageItemBean> localDownloadApksBeanList = LocalPackagesHelper.getLocalDownloadedApksBeanList
                (contextActivity);
         //已安装的
        List<ToJsPackageItemBean> installedApksBeanList = LocalPackagesHelper.getInstalledApksBeanList
                (contextActivity);

        ToJsPackageItemBean item;
        for (String packageName : packageNameArray) {
            item = null;
            //已安装的列表中找
            for (ToJsPackageItemBean i : installedApksBeanList) {
                if (packageName.equals(i.packageName)) {
                    item = i;
                    //去掉已经被匹配到的，减少循环遍历
                    installedApksBeanList.remove(item);
                    break;
                }
            }
            if (item == null) {
                //已下载未安装的列表中找
                for (ToJsPackageItemBean i : localDownloadApksBeanList) {
                    if (packageName.equals(i.packageName)) {
                        item = i;
                        // The matched downloaded bean is changed in place rather than copied.
                        item.localStatus = "downloaded_not_install";
                        //去掉已经被匹配到的，减少循环遍历
                        localDownloadApksBeanList.remove(item);
                        break;
                    }
                }
            }
            // A name found in neither list still gets an entry, so the output has exactly one item
            // per server array element, duplicates included.
            if (item == null) {
                item = new ToJsPackageItemBean();
                item.localStatus = "not_download";
                item.packageName = packageName;
            }
            dataList.add(item);
        }
        return JsonUtils.toJson(dataList);
    }

    //通过手机应用管理查找app
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public String isAvilivle() {
        // Returns the installed server packages and the downloaded-but-not-installed packages as
        // two listToString results joined by '+'. For example, installed server packages [a, b]
        // and downloaded APKs for b and c give listToString([a, b]) + '+' + listToString([c]).
        PackageManager pm = contextActivity.getPackageManager();
        List<PackageInfo> installedPackageList = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);

        List<String> installlist = new ArrayList<String>();
        if (installedPackageList != null) {
            for (int i = 0; i < installedPackageList.size(); i++) {
                String installPackageName = installedPackageList.get(i).packageName;
                installlist.add(installPackageName);
            }
        }
        List<String> installedServerPackages = new ArrayList<String>();
        String list = (String) SPUtils.get(contextActivity, "key_server_package_name_array", "");
        String[] strings = JsonUtils.object(list, new TypeToken<String[]>() {
        }.getType());

        // The intersection keeps the installed list's order. A null or empty server array leaves
        // installedServerPackages empty.
        if(strings!=null&&strings.length>0){
            for(int i=0;i<installlist.size();i++){
               String  item =installlist.get(i);
                for(int j=0;j<strings.length;j++){
                   String itemj=strings[j];
                    if(item.equals(itemj)){
                        if(!installedServerPackages.contains(itemj)){
                            installedServerPackages.add(itemj);
                        }
                        break;
                    }
                }
            }
            }
                ArrayList<String> downloadedPackages = new ArrayList<String>();


                final String TAG = "LIST333";
                String filePath = FileHelper.getBaseFilePath() + "/";
                File file = new File(filePath);

                // If the download directory is missing, downloadedPackages stays empty, and only
                // the part before '+' can hold names.
                if (!file.exists()) {
                    Log.e(TAG, "该目录不存在");
                } else {
                    List<String> apkPaths = getFilesAllName(filePath);
                    //判空再操作
                    if (apkPaths == null) {
                        apkPaths = new ArrayList<String>();
                    }
                    //文件中的包名查找一下
                    Log.e(TAG, LocalPackagesHelper.listToString(apkPaths));
                    Log.e("LISTSIZE", apkPaths.size() + "");
                    //遍历获取包名
                    downloadedPackages = new ArrayList<String>();
                    for (int i = 0; i < apkPaths.size(); i++) {
                        String info = getUninatllApkInfo(contextActivity, apkPaths.get(i)); //pname
                        // Files that do not parse as APKs give null and are skipped.
                        if (!TextUtils.isEmpty(info)) {
                            downloadedPackages.add(info);
                        }
                    }

                    Log.e("List444", LocalPackagesHelper.listToString(downloadedPackages));
                    Log.e("LIST4444", LocalPackagesHelper.listToString(downloadedPackages));

                    //需要获取交集
                    if (installedServerPackages.size() > 0) {//已安装的
                        ArrayList<String> lastlist = new ArrayList<String>();
                        //需要对前面的downloadedPackages和 installedServerPackages 做一个交集，匹配到已下载的
                        for (int i = 0; i < installedServerPackages.size(); i++) {
                            for (int j = 0; j < downloadedPackages.size(); j++) {
                                if (installedServerPackages.get(i).equals(downloadedPackages.get(j))) {
                                    lastlist.add(downloadedPackages.get(j));
                                }
                            }
                        }
                        //去掉重复的
                        downloadedPackages.removeAll(lastlist);
                        Log.e("LIST444444", LocalPackagesHelper.listToString(downloadedPackages));
                    }
                }
                Log.i("List2_SIZE", installedServerPackages.size() + "");

                Log.i("List_toString", LocalPackagesHelper.listToString(installedServerPackages));
                Log.e("ZZZZZZZZZZZZ", LocalPackagesHelper.listToString(installedServerPackages) + "+" + LocalPackagesHelper.listToString(downloadedPackages));
                return LocalPackagesHelper.listToString(installedServerPackages) + "+" + LocalPackagesHelper.listToString(downloadedPackages);
    }

    /**
     * 获取指定目录内所有文件路径
     */
    public static List<String> getFilesAllName(String strPath) {
        // Lists only the direct children, directories included, as absolute paths. listFiles
        // returns null if the path is not a directory or cannot be read, and that null is passed
        // on; an empty directory yields an empty list.
        File dir = new File(strPath);
        File[] files = dir.listFiles(); // 该文件目录下文件全部放入数组
        //判空
        if (files == null) {
            Log.e("error", "空目录");
            return null;
        }
        List<String> list_filePath = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            list_filePath.add(files[i].getAbsolutePath());
        }
        return list_filePath;
    }

    /**
     * 获取指定APK文件的包名，前提：该apk文件是可用的
     */
    public String getUninatllApkInfo(Context context, String absPath) {
        // Returns the package name of an APK that getPackageArchiveInfo can parse, or null when it
        // returns null or throws. The parse check uses the given context, but the name is then
        // read through LocalPackagesHelper with contextActivity.
        boolean result = false;
        try {

            PackageManager pm = context.getPackageManager();

            Log.e("archiveFilePath", absPath);

            PackageInfo packageInfo = pm.getPackageArchiveInfo(absPath,

                    PackageManager.GET_ACTIVITIES);

            if (packageInfo != null) {

                result = true;

            }

        } catch (Exception e) {

            e.printStackTrace();

        }
        String apkPackageName = null;
        File apkFile = new File(absPath);
        if (result) {

            String packageInfo = String.valueOf(LocalPackagesHelper.getPkgInfoFromPath(contextActivity, apkFile));

            Log.e("packageInfo", packageInfo + "");

            // Keeps the text after the first space, minus the final character; for 'abc def}' this
            // yields 'def'. With no space, indexOf gives -1 and the cut starts at index 0.
            apkPackageName = packageInfo.substring(packageInfo.indexOf(" ") + 1, packageInfo.length() - 1);

        } else {

            Log.e("packageInfo", "有破损的包");

        }

        return apkPackageName;


    }

}
