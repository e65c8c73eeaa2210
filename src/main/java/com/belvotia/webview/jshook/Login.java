/*
 * Exposes saved user accounts to page JavaScript. Listing reads every account through
 * UserAccountDao and returns it as JSON, while saves and deletes are passed to UserAccountReceiver
 * helpers named for sending to all CP and box apps, rather than written to the DAO here.
 */
package com.belvotia.webview.jshook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.belvotia.db.UserAccountDao;
import com.belvotia.util.JsonUtils;
import com.mellelor.qt.receiver.UserAccountReceiver;

public class Login {
    private Activity contextActivity;

    public Login(Activity contextActivity) {
        this.contextActivity = contextActivity;
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public String getUserList() {
        return JsonUtils.toJson(UserAccountDao.queryAll(contextActivity));
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void saveOrUpdateUser(final String userName, final String password, final int accountType) {
        UserAccountReceiver.sendSaveInfo2AllCpAndBox(contextActivity, userName, password, accountType);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void deleteUserByName(final String userName) {
        UserAccountReceiver.sendDeleteInfo2AllCpAndBox(contextActivity, userName);
    }

}
