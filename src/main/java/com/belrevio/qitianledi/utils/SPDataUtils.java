/*
 * Keeps one process-wide set of typed key-value settings in a private SharedPreferences file named
 * "PERMANENT". init must run once with a Context first: until then getInstance returns null and
 * the static preferences and editor are unset, so any call through them throws a
 * NullPointerException. Every save goes through the single shared editor and commits
 * synchronously. The fixed-key getters at the end read login status, nickname, user id, account,
 * password and the privacy-agreement flag.
 */
package com.belrevio.qitianledi.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPDataUtils {
    /**
     * Set together in init and never replaced; the one editor is reused for every write.
     */
    private static SharedPreferences shared;
    private static SharedPreferences.Editor editor;
    private static String xmlName = "PERMANENT";
    private static SPDataUtils sp = null;

    private SPDataUtils() {

    }

    public static void init(Context context) {
        // Double-checked locking: the outer check skips the lock once set up, and the inner check
        // stops a thread that waited on the lock from building a second instance. Later calls with
        // another Context change nothing.
        if (sp == null) {
            synchronized (SPDataUtils.class) {
                if (sp == null) {
                    sp = new SPDataUtils();
                    shared = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
                    editor = shared.edit();
                }
            }
        }
    }

    public static SPDataUtils getInstance() {
        return sp;
    }

    public void saveString(String key, String value) {
        // commit writes to disk before returning; its boolean result is discarded.
        editor.putString(key, value).commit();
    }

    public String getString(String key, String ret) {
        return shared.getString(key, ret);
    }

    public int getInt(String key, int ret) {
        return shared.getInt(key, ret);
    }

    public void saveBoolean(String key, boolean value) {
        editor.putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key) {
        return shared.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean value) {
        return shared.getBoolean(key, value);
    }

    public void saveLong(String key, long value) {
        editor.putLong(key, value).commit();
    }

    /**
     * Yields 0 when the key was never saved.
     */
    public long getLong(String key) {
        return shared.getLong(key, 0);
    }

    public void saveInt(String key, int value) {
        editor.putInt(key, value).commit();
    }

    public void saveAgreePrivacyData(int agree) {
        // getInstance returns the same single object as this once init has run.
        getInstance().saveInt("agree_privacy", agree);
    }

    public void clearLogin(){
        getInstance().saveBoolean("loginStatus", false);
    }

    public boolean getLoginStatus() {
        return getInstance().getBoolean("loginStatus", false);
    }

    public String getNickName(){
        return getInstance().getString("user_nickname","");
    }

    public int getUserId(){
        return getInstance().getInt("user_id",0);
    }

    public String getUserAccount(){
        return getInstance().getString("user_account","");
    }

    public String getUserPassword(){
        return getInstance().getString("user_password","");
    }

    //    是否同意过用户协议与隐私协议
    public int getAgreePrivacy() {
        // A key that was never saved reads as 0.
        return getInstance().getInt("agree_privacy", 0);
    }

}
