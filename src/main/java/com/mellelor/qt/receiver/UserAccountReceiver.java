/*
 * Stores user accounts and spreads them across a set of cooperating packages through broadcasts.
 * onReceive chooses by action: save and delete change the local UserAccountDao, a sync request
 * answers by broadcasting every stored account back out, and a sync-save stores one account
 * decoded from JSON. The static builders make the intents, each flagged to reach stopped packages.
 * The send methods fan them out to the target list, which is package names from a cached server
 * array plus "com.mellelor.qt". On Android O and later every builder names an explicit component;
 * the save and sync-save builders also do so on earlier versions.
 */
package com.mellelor.qt.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.belvotia.bean.MessageShare2BoxInfoBean;
import com.belvotia.db.UserAccountDao;
import com.belvotia.db.UserEntity;
import com.belvotia.util.JsonUtils;
import com.belvotia.util.SPUtils;
import com.belvotia.util.SystemInfoUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:接收账号信息并保存，并把账号同步到其他相关的包
 */


public class UserAccountReceiver extends BroadcastReceiver {
    /**
     * These action strings must match exactly in every participating package, or the broadcasts
     * reach no one.
     */
    private final static String ACTION_SAVE = "com.mellelor.qt.user.account.save";
    private final static String ACTION_DELETE = "com.mellelor.qt.user.account.delete";

    //请求其他包把各自保存的账号发送过来
    private final static String ACTION_SYNC = "com.mellelor.qt.user.account.sync";
    private final static String KEY_PACKAGE_NAME_FROM = "key_package_name_from";

    private final static String ACTION_SYNC_SAVE = "com.mellelor.qt.user.account.sync.save";
    private final static String KEY_USER_ENTITY_JSON = "key_user_entity_json";

    /**
     * Assumes the receiver has this same class name in each target package; it is paired with the
     * package name to form the ComponentName.
     */
    private final static String TARGET_RECEIVER_PATH = "com.mellelor.qt.receiver.UserAccountReceiver";

    private final static String ACTION_OPEN_BOX2SHARE = "com.mellelor.qt.share.box2share";
    private final static String KEY_SHARE2BOX_BEAN_JSON = "key_share2box_bean_json";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches none of the branches, since the constant's equals(null) is false,
        // so such intents are ignored.
        if (ACTION_SAVE.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String user_name = bundle.getString("user_name");
                String user_password = bundle.getString("user_password");
                // A missing flag reads as 0, while missing name or password extras arrive as null
                // and are still passed to insert.
                int user_flag = bundle.getInt("user_flag", 0);

                UserAccountDao.insert(context, user_name, user_password, user_flag);
            }
        } else if (ACTION_DELETE.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String user_name = bundle.getString("user_name");
                UserAccountDao.deleteByName(context, user_name);
            }
        } else if (ACTION_SYNC.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The asker's package decides the reply: null, or this app's own package, sends
                // nothing, so a sync request this app sent to itself gets no echo.
                String packageNameFrom = bundle.getString(KEY_PACKAGE_NAME_FROM);
                sendSyncSaveInfo2AllCpAndBox(context, packageNameFrom);
            }
        } else if (ACTION_SYNC_SAVE.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                UserEntity userEntity = JsonUtils.object(bundle.getString(KEY_USER_ENTITY_JSON), UserEntity.class);
                UserAccountDao.saveSyncAccount(context, userEntity);
            }
        }
    }

    /**
     * Sends at once and also returns the intent. From O on it goes only to "com.mellelor.qt";
     * before O it stays implicit and reaches any receiver of the action.
     */
    public static Intent sendShare2BoxBroadcast(Context context, MessageShare2BoxInfoBean shareInfo) {
        final Intent intent = new Intent(ACTION_OPEN_BOX2SHARE);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra(KEY_SHARE2BOX_BEAN_JSON, JsonUtils.toJson(shareInfo));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setComponent(new ComponentName("com.mellelor.qt", TARGET_RECEIVER_PATH));
        }
        context.sendBroadcast(intent);
        return intent;
    }

    public static Intent buildSyncIntent(Context context, String packageName) {
        final Intent intent = new Intent(ACTION_SYNC);

        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Carries the sender's own package so the receiver can skip replying to itself.
        intent.putExtra(KEY_PACKAGE_NAME_FROM, SystemInfoUtils.getPackageName(context));

        // Before O no component is set and packageName is unused, which is why callers pass null
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setComponent(new ComponentName(packageName, TARGET_RECEIVER_PATH));
        }
        return intent;
    }

    public static Intent buildSyncSaveIntent(Context context, String packageName, UserEntity userEntity) {
        final Intent intent = new Intent(ACTION_SYNC_SAVE);
        intent.putExtra(KEY_USER_ENTITY_JSON, JsonUtils.toJson(userEntity));
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra(KEY_PACKAGE_NAME_FROM, SystemInfoUtils.getPackageName(context));

        // Set on every Android version, unlike the sync and delete builders, so an account's JSON
        // only reaches the named package.
        intent.setComponent(new ComponentName(packageName, TARGET_RECEIVER_PATH));
        return intent;
    }

    public static Intent buildSaveIntent(String packageName,
                                         String user_name,
                                         String user_password,
                                         int user_flag) {
        final Intent intent = new Intent(ACTION_SAVE);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("user_name", user_name);
        intent.putExtra("user_password", user_password);
        intent.putExtra("user_flag", user_flag);

        intent.setComponent(new ComponentName(packageName, TARGET_RECEIVER_PATH));
        return intent;
    }

    public static Intent buildDeleteIntent(String packageName, String user_name) {
        final Intent intent = new Intent(ACTION_DELETE);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("user_name", user_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setComponent(new ComponentName(packageName, TARGET_RECEIVER_PATH));
        }

        return intent;
    }

    /**
     * Before O one implicit broadcast goes out; from O on, one per target. A cached list ["a","b"]
     * gives three: a, b and com.mellelor.qt.
     */
    public static void sendSyncInfo2AllCpAndBox(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.sendBroadcast(buildSyncIntent(context, null));
        } else {
            List<String> allPackageNameList = getTargetPackageNameList(context);
            for (String itemPackageName : allPackageNameList) {
                context.sendBroadcast(buildSyncIntent(context, itemPackageName));
            }
        }
    }

    public static void sendSyncSaveInfo2AllCpAndBox(Context context, String packageNameFrom) {
        List<UserEntity> allUserEntityList = UserAccountDao.queryAll(context);

        String myPackageName = SystemInfoUtils.getPackageName(context);

        // The reply goes to every target, not only the asker: 2 stored accounts and 3 targets make
        // 6 broadcasts.
        if (!allUserEntityList.isEmpty() && packageNameFrom != null && !packageNameFrom.equals(myPackageName)) {
            // 账号和密码只发给指定的接收者
            List<String> allPackageNameList = getTargetPackageNameList(context);
            for (UserEntity userEntity : allUserEntityList) {
                for (String itemPackageName : allPackageNameList) {
                    context.sendBroadcast(buildSyncSaveIntent(context, itemPackageName, userEntity));
                }
            }
        }
    }

    public static void sendSaveInfo2AllCpAndBox(Context context,
                                                String user_name,
                                                String user_password,
                                                int user_flag) {
        // 账号和密码只发给指定的接收者
        List<String> allPackageNameList = getTargetPackageNameList(context);
        for (String itemPackageName : allPackageNameList) {
            context.sendBroadcast(buildSaveIntent(itemPackageName,
                    user_name,
                    user_password,
                    user_flag));
        }
    }

    public static void sendDeleteInfo2AllCpAndBox(Context context, String user_name) {
        // Mirrors the sync fan-out: one implicit intent before O, otherwise one explicit intent
        // per target.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.sendBroadcast(buildDeleteIntent(null, user_name));
        } else {
            List<String> allPackageNameList = getTargetPackageNameList(context);
            for (String itemPackageName : allPackageNameList) {
                context.sendBroadcast(buildDeleteIntent(itemPackageName, user_name));
            }
        }
    }

    private static List<String> getTargetPackageNameList(Context context) {
        // Falls back to an empty string when no package array has been cached.
        String jsonPackageNameList = (String) SPUtils.get(context, "key_server_package_name_array", "");
        Type type = new TypeToken<List<String>>() {
        }.getType();
        List<String> nameList = JsonUtils.object(jsonPackageNameList, type);
        // A null parse result becomes an empty list so the add below and callers' loops still
        // work.
        if (nameList == null) {
            nameList = new ArrayList<>();
        }
        // Added on every call, so the list is never empty; if the server array already holds this
        // name, that package gets each broadcast twice.
        nameList.add("com.mellelor.qt");
        return nameList;
    }
}
