/*
 * Started service that, for each start carrying an orderid extra, calls Operate.payfinish at once
 * and Operate.payfinish1 five seconds later on the main thread. START_NOT_STICKY keeps the system
 * from restarting it with a null intent after it is killed.
 */
package com.belvotia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.belvotia.util.Operate;

/**
 * 支付后查询订单状态（action com.test.intentservice，extra orderid）：先查订单状态，
 * 稍后再查支付结果；Operate得到结果后停止本服务
 */
public class PayStatusService extends Service {
    private static final long RESULT_CHECK_DELAY = 5000;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String orderid = intent == null ? null : intent.getStringExtra("orderid");
        if (orderid == null) {
            // stopSelf(startId) stops the service only if no newer start has arrived since.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Operate.payfinish(orderid);
        // Each start schedules its own delayed check, so two starts give two payfinish1 calls.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Operate.payfinish1(orderid);
            }
        }, RESULT_CHECK_DELAY);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Drops any pending delayed check, so payfinish1 is not called after the service stops.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start intents.
        return null;
    }
}
