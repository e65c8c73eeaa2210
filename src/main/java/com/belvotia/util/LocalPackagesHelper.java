/*
 * Queries PackageManager for installed packages, APK archives on disk and this app's own requested
 * permissions, and turns the results into ToJsPackageItemBean lists, booleans or comma-joined
 * strings. Installed and downloaded lists share one bean type and differ by localStatus:
 * "installed" versus "downloaded_not_install". The permission helpers chain, with
 * getAllPermissions feeding getAllPermissionsAccess and getAllPermissionsAccessString calling
 * both. No state is kept between calls.
 */
package com.belvotia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.belvotia.bean.PermissionsAccess;
import com.belvotia.webview.downloader.dbcontrol.FileHelper;
import com.belvotia.webview.entity.ToJsPackageItemBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalPackagesHelper {

    /**
     * Only packages without FLAG_SYSTEM are kept: a flags value with that bit set ANDs to nonzero
     * and is skipped. Flag 0 requests no extra details; name and version are filled in regardless.
     */
    public static List<ToJsPackageItemBean> getInstalledApksBeanList(Context context) {
        List<ToJsPackageItemBean> beans = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfos = pm.getInstalledPackages(0);
        if (pinfos == null) {
            return beans;
        }
        for (int i = 0; i < pinfos.size(); i++) {
            //过滤系统应用
            if ((pinfos.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                String packageName = pinfos.get(i).packageName;//包名
                String versionName = pinfos.get(i).versionName;//版本名
                int versionCode = pinfos.get(i).versionCode;//版本号
                ToJsPackageItemBean packageItemBean = new ToJsPackageItemBean();
                packageItemBean.localStatus = "installed";
                packageItemBean.packageName = packageName;
                packageItemBean.versionName = versionName;
                packageItemBean.versionCode = versionCode;
                beans.add(packageItemBean);

            }
        }
        return beans;
    }






    /**
     * Returns null when the file is missing or its trimmed path does not end in .apk, ignoring
     * case, so "Game.APK" passes the check.
     */
    public static PackageInfo getPkgInfoFromPath(Context context, File mApkFile) {
        if (!mApkFile.exists()) {
            return null;
        }
        String filePath = mApkFile.getAbsolutePath().trim();
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        if (!filePath.toLowerCase().endsWith(".apk")) {
            Log.e("TAG", "apk file path is invalid, path:" + filePath);
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
            // Pointing sourceDir and publicSourceDir at the archive lets PackageManager load
            // resources such as label and icon for a package that is not installed.
            pkgInfo.applicationInfo.sourceDir = filePath;
            pkgInfo.applicationInfo.publicSourceDir = filePath;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pkgInfo;
    }

    /**
     * Parses the archive for its package name and returns true only when a non-system installed
     * package has that name. Unreadable archives, empty names and matching system packages all
     * give false. Versions are not compared, so an older installed copy still counts.
     */
    public static boolean isInstalledApkByPath(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo localPackageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (localPackageInfo == null) {
            return false;
        }
        ApplicationInfo localapplicationInfo = localPackageInfo.applicationInfo;
        String packageName = localapplicationInfo.packageName;
        List<PackageInfo> pinfos = pm.getInstalledPackages(0);
        if (pinfos == null) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        for (int i = 0; i < pinfos.size(); i++) {
            //过滤系统应用
            if ((pinfos.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (packageName.equals(pinfos.get(i).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }


    public static List<ToJsPackageItemBean> getLocalDownloadedApksBeanList(Context context) {
        List<ToJsPackageItemBean> beans = new ArrayList<>();
        // An absent download directory, or a plain file at that path, gives an empty list.
        File downDir = new File(FileHelper.getBaseFilePath());
        if (!downDir.exists() || !downDir.isDirectory()) {
            return beans;
        }
        List<String> apksallfilepath = AppTools.getFilesAllName(FileHelper.getBaseFilePath());
        if (apksallfilepath == null) {
            return beans;
        }
        for (String str : apksallfilepath) {
            // Every listed entry is handed to getPackageArchiveInfo as a path. Anything that is
            // not a readable APK comes back null and is skipped, so other files in the folder are
            // passed over.
            PackageInfo localPackageInfo = context.getPackageManager().getPackageArchiveInfo(str, PackageManager.GET_ACTIVITIES);
            if (localPackageInfo == null) continue;
            ApplicationInfo localapplicationInfo = localPackageInfo.applicationInfo;
            // Set for the same reason as in getPkgInfoFromPath. These two fields are not copied
            // into the bean.
            localapplicationInfo.sourceDir = str;
            localapplicationInfo.publicSourceDir = str;
            ToJsPackageItemBean packageItemBean = new ToJsPackageItemBean();
            packageItemBean.localStatus = "downloaded_not_install";
            packageItemBean.packageName = localapplicationInfo.packageName;
            packageItemBean.versionName = localPackageInfo.versionName;
            packageItemBean.versionCode = localPackageInfo.versionCode;
            beans.add(packageItemBean);
        }
        return beans;
    }

    /**
     * True when any installed package matches a name in pkgList, which holds one entry. Unlike the
     * other scans, this one does not skip system packages.
     */
    public static boolean isInstalledGameBox(Context context) {
        List<String> pkgList = new ArrayList<>();//包名
        pkgList.add("com.mellelor.qt");
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfos = pm.getInstalledPackages(0);
        if (pinfos == null) {
            return false;
        }
        for (int i = 0; i < pinfos.size(); i++) {
            if (pkgList.contains(pinfos.get(i).packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins with commas and no spaces: ["a","b","c"] gives "a,b,c". An empty list gives "", a null
     * element is appended as "null", and a null list returns null.
     */
    public static String listToString(List<String> list) {
        if (list == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (String e : list) {
            if (first)
                first = false;
            else
                result.append(",");
            result.append(e);
        }
        return result.toString();
    }

    /**
     * True when PackageManager knows the package. A null context or name gives false, and so does
     * NameNotFoundException. GET_GIDS only shapes the returned info, which is discarded.
     */
    public static boolean hasPackage(Context context, String pkg) {
        try {
            if (context != null && pkg != null)
                context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_GIDS);
            else
                return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }


    /**
     * Same test as hasPackage but with flags 0. A null or empty name gives false without a lookup;
     * an unknown package prints the stack trace and then gives false.
     */
    public static boolean checkAppInstalled(Context context, String pkgName) {
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * Reads the permissions this app requests in its manifest, not the ones granted. Returns null
     * when the lookup fails. The ArrayList copy makes the list resizable, which an Arrays.asList
     * view is not.
     */
    public static List<String> getAllPermissions(Context context) {
        PackageInfo packageInfo;
        List<String> permissionNames= null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            permissionNames = new ArrayList<>(Arrays.asList(packageInfo.requestedPermissions));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return permissionNames;
    }


    public static List<PermissionsAccess> getAllPermissionsAccess(Context context, List<String> permissions) {
        List<PermissionsAccess> permissionsAccessList = new ArrayList<>();
        if (permissions == null){
            return permissionsAccessList;
        }
        for (String permission:permissions){
            // Granted means checkSelfPermission returned PERMISSION_GRANTED. Every other result
            // counts as not granted.
            boolean isGranted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            PermissionsAccess permissionsAccess = new PermissionsAccess(permission,isGranted);
            permissionsAccessList.add(permissionsAccess);
        }
        return permissionsAccessList;
    }

    /**
     * Returns "" when the app requests no permissions.
     */
    public static String getAllPermissionsAccessString(Context context) {
        List<String> permissions = getAllPermissions(context);
        String permissionsall = "";
        if (permissions == null || permissions.size() <= 0){
            return permissionsall;
        }
        List<PermissionsAccess> permissionsAccessList = getAllPermissionsAccess(context,permissions);
        if (permissionsAccessList == null || permissionsAccessList.size() <= 0){
            return permissionsall;
        }
        int key = 0;
        // Only names go into the string, in request order, so entries for
        // android.permission.CAMERA and android.permission.INTERNET give
        // "android.permission.CAMERA,android.permission.INTERNET". The granted flag is not part of
        // the result.
        for (PermissionsAccess pa:permissionsAccessList){
            if(key == 0){
                permissionsall = pa.getPermissions();
                key++;
            }else{
                permissionsall += "," + pa.getPermissions();
            }
        }
        return permissionsall;
    }






}
