/*
 * Static helpers used across the SDK: resource and meta-data lookup, form-body encoding, network
 * checks, regex input checks and device identifiers. Several methods write shared state. init and
 * setImei set Conet.imei and Conet.packageName, and saveUserInfor sets Conet.uid, session_id and
 * userName. updataUserPassword changes both the userInfo preferences and the account database.
 */
package com.belvotia.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.belvotia.db.UserAccountDao;
import com.belvotia.floatwindow.util.ScreenShot;
import com.belvotia.db.UserEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * SDK常用工具：资源查找、参数拼接、输入校验、设备信息
 */
public class Util {

    /** 按名字在应用包中查找资源id */
    public static int getResID(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource matches, so callers get 0 rather than an
        // exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** 读取AndroidManifest中的meta-data */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Meta-data values may be numbers or booleans, and appending "" turns them into text,
            // so an integer 123 comes back as "123". A missing key or bundle gives "".
            if (info.metaData != null && info.metaData.get(key) != null) {
                return info.metaData.get(key) + "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /** 拼接 k=v&k=v 请求体 */
    public static String SplitJointStr(Map<String, String> map) throws IOException {
        // Pairs follow the map's iteration order. Only values are URL-encoded as UTF-8, keys are
        // not, and a null value is sent empty; for example, {a: "x y"} becomes a=x+y.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            sb.append(entry.getKey()).append("=").append(URLEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }

    /** 没有网络时提示并返回true */
    public static boolean checkInter(Context context, boolean showToast) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // The result is true when there is no connection, and a missing ConnectivityManager also
        // counts as no connection.
        if (info == null || !info.isConnected()) {
            if (showToast) {
                Toast.makeText(context, "网络连接异常，请检查网络", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Looks only at the active network, so it is false while disconnected.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNO(String mobiles) {
        // Accepts exactly 11 digits starting with 13 to 19, with no spaces, plus sign or country
        // code.
        return mobiles != null && mobiles.matches("^(13|14|15|16|17|18|19)\\d{9}$");
    }

    /** 账号：4-20位字母、数字或下划线 */
    public static boolean checkUserName(String userName) {
        return userName != null && userName.matches("^[A-Za-z0-9_]{4,20}$");
    }

    /** 密码：6-20位，不含空白 */
    public static boolean checkPassWord(String password) {
        return password != null && password.matches("^\\S{6,20}$");
    }

    /** 真实姓名：2-15个汉字，可含间隔号 */
    public static boolean checkUserRealName(String name) {
        // The range covers the common CJK ideographs, and the middle dot counts toward the 2 to 15
        // length.
        return name != null && name.matches("^[\\u4e00-\\u9fa5·]{2,15}$");
    }

    public static int dip2px(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns null when there is no telephony service or when the call throws, such as a
            // SecurityException without phone permission.
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSIM(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The same null fallback applies here, and the line number itself can come back null
            // or empty.
            return tm == null ? null : tm.getLine1Number();
        } catch (Exception e) {
            return null;
        }
    }

    /** 登录窗口打开时初始化设备信息 */
    public static void init(SharedPreferences pfUser, Activity activity) {
        setImei(pfUser, activity);
        Conet.packageName = activity.getPackageName();
    }

    /** 填充Conet.imei：取设备IMEI，取不到时使用保存过的随机设备号 */
    public static void setImei(SharedPreferences sp, Activity activity) {
        String imei = getDeviceImei(activity);
        // Sources are tried in order: the device id, then the id saved under "imei" in the given
        // preferences, then a new one. A new id is the first 15 of the 32 hex characters of a
        // dash-free random UUID, and it is saved so later launches reuse it.
        if (imei == null || imei.equals("")) {
            imei = sp.getString("imei", "");
            if (imei.equals("")) {
                imei = UUID.randomUUID().toString().replace("-", "").substring(0, 15);
                sp.edit().putString("imei", imei).apply();
            }
        }
        Conet.imei = imei;
    }

    /** 保存注册接口返回的用户信息 */
    public static void saveUserInfor(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            // Each field keeps its previous Conet value when its key is missing, and invalid JSON
            // leaves all three unchanged.
            Conet.uid = obj.optString("uid", Conet.uid);
            Conet.session_id = obj.optString("session_id", Conet.session_id);
            Conet.userName = obj.optString("username", Conet.userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 快速注册后把显示账号密码的窗口截图保存到相册 */
    public static void GetandCurrentImage(Dialog dialog, Activity activity) {
        // The dialog must already have a window; if the screenshot comes back null, nothing is
        // saved.
        Bitmap bitmap = ScreenShot.takeScreenShot(dialog.getWindow().getDecorView());
        if (bitmap != null) {
            ImageUtil.saveImageToGallery(bitmap, activity);
        }
    }

    /** 修改密码后更新本地保存的账号密码 */
    public static void updataUserPassword(Context context, String userName, String newPwd) {
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // The remembered password in userInfo changes only when that file's username matches. The
        // database update is separate: it re-inserts the name with the new password and the first
        // matching row's user flag.
        if (userName.equals(sp.getString("username", ""))) {
            sp.edit().putString("password", newPwd).apply();
        }
        List<UserEntity> accounts = UserAccountDao.queryByName(context, userName);
        if (!accounts.isEmpty()) {
            UserAccountDao.insert(context, userName, newPwd, accounts.get(0).getUserFlag());
        }
    }
}
