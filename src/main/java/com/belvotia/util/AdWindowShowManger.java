/*
 * Shows the post-login popups one after another. initAdDialog fetches the schedule and the ignore
 * list on a worker thread and drops ignored types. It then stores the rest in schedule and queue
 * on the UI thread and starts showNext. Each popup gets this object as its dismiss and
 * check-ignore listener, so a dismissal while showing is set polls the next item. showAdDialog
 * opens one type straight from schedule, and onAdsDestroy stops the chain.
 */
package com.belvotia.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.belvotia.bean.AdWindowHistory;
import com.belvotia.bean.AdWindowTime;
import com.belvotia.bean.AdWindowTimeItem;
import com.belvotia.http.HttpTool;
import com.belvotia.interfaces.CheckWindowDialogCheckIgnoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 登录后弹窗：读取弹窗排期与用户的“不再显示”记录，依次显示到期的弹窗
 * （type 1 红包弹窗，type 2、3 邀请网页弹窗），前一个关闭后显示下一个
 */
class AdWindowShowManger implements DialogInterface.OnDismissListener, CheckWindowDialogCheckIgnoreListener {
    static final String TIME_URL = "http://api.popup.example/sdk_popup/getPopupTime";
    static final String HISTORY_URL = "http://api.popup.example/sdk_popup/getPopupHistory";
    static final String IGNORE_URL = "http://api.popup.example/sdk_popup/ignore";
    /**
     * Display time passed to show() when showAdDialog(1) finds no type 1 item in schedule.
     */
    private static final int DEFAULT_TIME = 5;

    private final Activity activity;
    private final AdWindowRedPopupUtils redPopup = new AdWindowRedPopupUtils();
    private final AdWindowInviteUtils inviPopup = new AdWindowInviteUtils();
    private final LinkedList<AdWindowTimeItem> queue = new LinkedList<AdWindowTimeItem>();
    /**
     * Last filtered schedule, kept after the queue drains so showAdDialog can look up url and time
     * by type; it is empty until the first fetch returns.
     */
    private List<AdWindowTimeItem> schedule = new ArrayList<AdWindowTimeItem>();
    /**
     * True from show() until the next onDismiss, so a second dismissal or a late fetch does not
     * start a parallel chain.
     */
    private boolean showing;
    private volatile boolean destroyed;

    AdWindowShowManger(Activity activity) {
        this.activity = activity;
    }

    /** 登录成功后读取排期并开始显示 */
    void initAdDialog() {
        new Thread() {
            @Override
            public void run() {
                // JsonUtils.object returns null on any parse failure. A failed schedule request
                // therefore ends here with nothing queued, while a failed history request only
                // means nothing is filtered out.
                AdWindowTime time = JsonUtils.object(HttpTool.get(TIME_URL, userParams()), AdWindowTime.class);
                AdWindowHistory history = JsonUtils.object(HttpTool.get(HISTORY_URL, userParams()), AdWindowHistory.class);
                if (time == null || time.getData() == null) {
                    return;
                }
                final List<AdWindowTimeItem> due = new ArrayList<AdWindowTimeItem>();
                for (AdWindowTimeItem item : time.getData()) {
                    // For example, schedule types 1, 2, 3 with ignore list [1] leave 2 and 3
                    // queued, in that order.
                    boolean ignored = history != null && history.getData() != null
                            && history.getData().getIgnore() != null
                            && history.getData().getIgnore().contains(item.getType());
                    if (!ignored) {
                        due.add(item);
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        schedule = due;
                        queue.addAll(due);
                        // If a popup is already open, the new items wait until its dismissal calls
                        // showNext.
                        if (!showing) {
                            showNext();
                        }
                    }
                });
            }
        }.start();
    }

    private static Map<String, String> userParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", Conet.userName);
        params.put("gid", Conet.gid);
        return params;
    }

    private void showNext() {
        AdWindowTimeItem item = queue.poll();
        // The item is polled before the checks, so after destroy or while the activity is
        // finishing it is dropped and the chain stops with showing still false.
        if (destroyed || item == null || activity.isFinishing()) {
            return;
        }
        show(item.getType(), item.getUrl(), item.getTime());
    }

    private void show(int type, String url, int time) {
        showing = true;
        // Type 1 goes to the red-packet popup without a url; every other type goes to the invite
        // popup, with its type set first.
        if (type == 1) {
            redPopup.initDialog(activity, this, this, time);
            redPopup.showDialog(activity, this, time);
        } else {
            inviPopup.setType(type);
            inviPopup.initDialog(activity, url, this, this, time);
            inviPopup.showDialog(activity, url, this, this, time);
        }
    }

    /** 立即显示某一类弹窗 */
    void showAdDialog(int type) {
        // The first schedule item of that type wins; show() sets showing even if another popup is
        // already open.
        for (AdWindowTimeItem item : schedule) {
            if (item.getType() == type) {
                show(type, item.getUrl(), item.getTime());
                return;
            }
        }
        // Only type 1 has a fallback; another type missing from schedule shows nothing.
        if (type == 1) {
            show(1, null, DEFAULT_TIME);
        }
    }

    /** 当前弹窗关闭（失败时dialog为null），显示下一个 */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Once showing is cleared, further calls do nothing until show() runs again, so one popup
        // advances the queue only once.
        if (showing) {
            showing = false;
            showNext();
        }
    }

    /**
     * 用户选择不再显示：上报服务器，以后不再显示该类弹窗。
     * 红包弹窗随后带着本监听关闭；邀请弹窗关闭前先移除监听，所以由这里显示下一个
     */
    @Override
    public void onChecked(final int type) {
        // The report's response is ignored, and items of this type already in queue or schedule
        // stay there for this session.
        new Thread() {
            @Override
            public void run() {
                Map<String, String> params = userParams();
                params.put("type", String.valueOf(type));
                HttpTool.get(IGNORE_URL, params);
            }
        }.start();
        if (type != 1) {
            onDismiss(null);
        }
    }

    void onAdsResume(Activity activity) {
        inviPopup.onResume();
    }

    void onAdsPause(Activity activity) {
        inviPopup.onPause();
    }

    void onAdsDestroy(Activity activity) {
        // With showing false and the queue empty, dismissals fired while the helpers close their
        // dialogs open nothing.
        destroyed = true;
        queue.clear();
        showing = false;
        redPopup.onDestroy();
        inviPopup.onDestroy();
    }
}
