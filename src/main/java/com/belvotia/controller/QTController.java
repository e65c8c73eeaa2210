/*
 * Holds one process-wide controller, created by controllerInit, which keeps the game's application
 * context, a soft reference to its main activity, a main-looper Handler and an event manager.
 * Other code reaches the controller through getInstance, so controllerInit must run before any
 * instance method is used. UI work such as toasts and the trial-end dialog runs on the main thread
 * or is posted to it through the handler. The account helpers store a primary account and an
 * ordered account list as JSON strings in preferences under QT_SAVE_USER_KEY and
 * QT_SAVE_ACCOUNTLIST_KEY, and use Gson to convert them to and from QTDataBean.
 */
package com.belvotia.controller;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvotia.event.mannger.impl.EventManager;
import com.belvotia.event.mannger.impl.EventManagerImpl;
import com.belvotia.floatwindow.activity.RealnameFloat;
import com.belvotia.model.QTDataBean;
import com.belvotia.util.Util;
import com.belvotia.utils.QTSPUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public final class QTController {

    /**
     * Set only by controllerInit and null until then. Each later controllerInit call replaces it
     * with a new controller, which drops the previous handler, event manager and cached toast.
     */
    private static QTController instance;  //乐迪SDK  的Controller
    /**
     * Held as a soft reference, so the garbage collector may clear it under memory pressure. Read
     * it through getMainActivity, which can then return null.
     */
    private static SoftReference<Activity> mainActivityRef;//游戏的UI Activity
    private static Context applicationContext;  //游戏的 Application
    private Handler mainThreadHandler;      // 在主线程初始化的  handler
    /**
     * Starts as false and is read and written only through the accessors below. Because it is a
     * boxed Boolean, the setter can store null, and a caller that unboxes the getter's result
     * would then throw.
     */
    Boolean isClosedreconnectWs = false;
    //如何判定主动断开重连中的问题

    public Boolean getClosedreconnectWs() {
        return isClosedreconnectWs;
    }

    public void setClosedreconnectWs(Boolean closedreconnectWs) {
        isClosedreconnectWs = closedreconnectWs;
    }

    private EventManager eventManager;
    private Toast commonToast;

    /**
     * Private, so controllerInit is the only way to create a controller. The Handler is bound to
     * the main looper, so anything posted through it runs on the UI thread whichever thread posts
     * it.
     */
    private QTController() {
        mainThreadHandler = new Handler(Looper.getMainLooper());
        eventManager = new EventManagerImpl();
    }

    /**
     * Never creates an instance lazily. Before controllerInit it logs an error and returns null,
     * so a caller that chains a call on the result gets a NullPointerException.
     */
    public static QTController getInstance() {
        if (instance == null) {
            Log.e("qtController", "Cannot get qtController instance.");
        }
        return instance;
    }

    //游戏初始化的  时候初始化
    public static void controllerInit(Application application, Context mainActivity) {
        // The cast requires mainActivity to be an Activity; any other Context throws
        // ClassCastException here.
        mainActivityRef = new SoftReference<>((Activity) mainActivity);
        applicationContext = application;
        instance = new QTController();
    }


    public static void preInit(Application application) {

    }
    /**
     * Returns null if controllerInit has not run or if the soft reference has been cleared.
     */
    public Activity getMainActivity() {
        return mainActivityRef == null ? null : mainActivityRef.get();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public EventManager getEventManager() {
        return eventManager;


    }

    public void post2MainThread(Runnable runnable){
        mainThreadHandler.post(runnable);
    }

    /**
     * delayMillis counts from now, as with Handler.postDelayed, and the runnable still runs on the
     * main thread.
     */
    public void post2MainThreadDelayed(Runnable runnable, long delayMillis) {
        mainThreadHandler.postDelayed(runnable, delayMillis);
    }

    //播报的添加
    public void showToast(final String message) {
        // Posted so that callers on any thread can use this method; the Toast is created and
        // changed only on the main thread.
        post2MainThread(new Runnable() {
            @Override
            public void run() {
                // One Toast is created on first use and then reused, so a new message replaces the
                // text of the current toast instead of queueing another. The centre gravity is set
                // only at creation.
                if (commonToast == null) {
                    commonToast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                    commonToast.setGravity(Gravity.CENTER, 0, 0);
                }
                commonToast.setDuration(Toast.LENGTH_SHORT);
                commonToast.setText(message);
                commonToast.show();
            }
        });
    }
    //界面踢人的界面 提示

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showTrialEndDialog(Boolean cancelable){
        // The style, the layout and each view id are looked up by name at runtime through
        // Util.getResID with the main activity, so renaming any of these resources breaks the
        // lookups. The dialog belongs to the main activity.
        final Dialog dialog = new Dialog(getMainActivity(), Util.getResID(getMainActivity(), "qi_dialog_activity", "style"));
        dialog.setContentView(Util.getResID(getMainActivity(), "ledi_try_to_end", "layout"));
        ImageView imageBack = (ImageView) dialog.findViewById(Util.getResID(getMainActivity(), "realname_back", "id"));
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the activity and then kills the process and exits, so the app closes
                // instead of returning to an earlier screen.
                getMainActivity().finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                QTController.getInstance().setClosedreconnectWs(true);
            }
        });
        Button btn_exit = (Button) dialog.findViewById(Util.getResID(getMainActivity(), "pay_realname_no", "id"));
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                QTController.getInstance().setClosedreconnectWs(true);
            }
        });
        // The confirm button leaves the dialog open and posts the real-name flow to the main
        // thread, passing false for both flags.
        Button startrealname = (Button) dialog.findViewById(Util.getResID(getMainActivity(), "pay_realname_yes", "id"));
        startrealname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //启动去实名认证
                QTController.getInstance().post2MainThread(new Runnable() {
                    @Override
                    public void run() {
                        RealnameFloat.onCreateInit(getMainActivity(),false,false);
                    }
                });
            }
        });
        // With false, the back key does not dismiss the dialog and the user can leave only through
        // its buttons. A null argument throws when it is unboxed.
        dialog.setCancelable(cancelable);
        dialog.create();
        dialog.show();
    }




    //界面踢人的界面 提示  有activaty
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showTrialEndDialog(final Activity activity ,Boolean cancelable){
        // Works like the overload above, but the dialog is attached to the given activity and its
        // exit buttons finish that activity. Resources are still looked up with the main activity.
        final Dialog dialog = new Dialog(activity, Util.getResID(getMainActivity(), "qi_dialog_activity", "style"));
        dialog.setContentView(Util.getResID(getMainActivity(), "ledi_try_to_end", "layout"));
        ImageView imageBack = (ImageView) dialog.findViewById(Util.getResID(getMainActivity(), "realname_back", "id"));
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                QTController.getInstance().setClosedreconnectWs(true);
            }
        });
        Button btn_exit = (Button) dialog.findViewById(Util.getResID(getMainActivity(), "pay_realname_no", "id"));
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                QTController.getInstance().setClosedreconnectWs(true);
            }
        });
        Button startrealname = (Button) dialog.findViewById(Util.getResID(getMainActivity(), "pay_realname_yes", "id"));
        startrealname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //启动去实名认证
                QTController.getInstance().post2MainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The real-name flow starts from the given activity rather than from the
                        // main one.
                        RealnameFloat.onCreateInit(activity,false,false);
                    }
                });
            }
        });
        dialog.setCancelable(cancelable);
        dialog.create();
        dialog.show();
    }

//账号管理
        //删除
        public void delAccountinfo(QTDataBean loginData){
            // 获取主账号  QT_SAVE_USER_KEY 进行保存
            List<QTDataBean> accountList = null;
            // Removes an account by username. If the stored primary account matches, it is cleared
            // first; then the first list entry with that username is deleted. Usernames are
            // compared with equals, so loginData and each stored entry need a non-null username.
            Gson gson = new Gson();
            // 删除的是主账号时，不再保留为主账号
            QTDataBean mainUser = gson.fromJson(QTSPUtils.getInstance().getString("QT_SAVE_USER_KEY", ""), QTDataBean.class);
            // When the stored primary JSON is the empty default, Gson returns null, so this check
            // is skipped.
            if (mainUser != null && loginData.getUsername().equals(mainUser.getUsername())) {
                QTSPUtils.getInstance().putString("QT_SAVE_USER_KEY", "");
            }
            String accountListJson = QTSPUtils.getInstance().getString("QT_SAVE_ACCOUNTLIST_KEY", "");

            // A missing or unparsable list is treated as empty, and then nothing is removed and
            // nothing is written back.
            if (TextUtils.isEmpty(accountListJson)) {
                accountList = new ArrayList<>();
            } else {
                try {
                    accountList = gson.fromJson(accountListJson, new TypeToken<List<QTDataBean>>() {

                    }.getType());
                } catch (Exception e) {
                    accountList = new ArrayList<>();
                }
            }
            int size = accountList.size();
            int position = 0;
            boolean isExist = false;
            if (size > 0) {
                // Only the first match is taken, so later duplicates stay. For example, deleting b
                // from [a, b, c] finds position 1 and saves [a, c].
                for (int i = 0; i < accountList.size(); i++) {
                    if (accountList.get(i).getUsername().equals(loginData.getUsername())) {
                        position = i;
                        isExist = true;
                        break;
                    }
                }
            }
            // The list is rewritten only after a match has been removed; otherwise its stored
            // value is left untouched.
            if (isExist) {
                accountList.remove(position);
                QTSPUtils.getInstance().putString("QT_SAVE_ACCOUNTLIST_KEY", gson.toJson(accountList));
                System.out.println("delAccountinfo 删除账号");
            }

        }



    //多个账号的工具  进行操作
        public void saveAccountinfo(QTDataBean loginData){
            // 获取主账号  QT_SAVE_USER_KEY 进行保存
            List<QTDataBean> accountList = null;
            // Makes loginData the primary account and moves it to the front of the saved list,
            // replacing any earlier entry with the same username. For example, saving b into [a,
            // b, c] gives [b, a, c], and saving a new d gives [d, a, b, c].
            Gson gson = new Gson();
            // 保存主的账号
            QTSPUtils.getInstance().putString("QT_SAVE_USER_KEY",gson.toJson(loginData));
            // The primary account is written before the list is read, so it is saved even when the
            // list cannot be parsed.
            String accountListJson = QTSPUtils.getInstance().getString("QT_SAVE_ACCOUNTLIST_KEY", "");

            // An empty or corrupt stored list is replaced with a new one, so after a parse failure
            // the write below keeps only loginData and the earlier saved accounts are lost.
            if (TextUtils.isEmpty(accountListJson)) {
                accountList = new ArrayList<>();
            } else {
                try {
                    accountList = gson.fromJson(accountListJson, new TypeToken<List<QTDataBean>>() {

                    }.getType());
                } catch (Exception e) {
                    accountList = new ArrayList<>();
                }
            }
            int position = 0;
            boolean isExist = false;
            if (accountList.size() > 0) {
                for (int i = 0; i < accountList.size(); i++) {
                    if (accountList.get(i).getUsername().equals(loginData.getUsername())) {
                        position = i;
                        isExist = true;
                        break;
                    }
                }
            }
            if (isExist) {
                accountList.remove(position);
                // The removed entry is replaced by loginData itself, so the stored copy takes the
                // fields of the latest login.
                accountList.add(0, loginData);
                QTSPUtils.getInstance().putString("QT_SAVE_ACCOUNTLIST_KEY", gson.toJson(accountList));
                System.out.println("saveAccount 本地(有)账号--存储且主账号设置成功");
            }
            else{
                accountList.add(0, loginData);
                QTSPUtils.getInstance().putString("QT_SAVE_ACCOUNTLIST_KEY", gson.toJson(accountList));
                System.out.println("saveAccount 本地(无)此账号--存储且主账号设置成功");
            }

        }
    }
