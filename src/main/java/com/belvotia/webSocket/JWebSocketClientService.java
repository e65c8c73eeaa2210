/*
 * Started service that holds one websocket client for the logged-in uid and rebroadcasts each
 * received message as an Intent with a message extra. When the connection closes, it schedules a
 * reconnect on the main handler after RECONNECT_DELAY. It skips this if the service is being
 * destroyed or QTController reports getClosedreconnectWs. onDestroy sets destroyed before closing
 * the client, so the close it triggers schedules nothing.
 */
package com.belvotia.webSocket;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.belvotia.controller.QTController;
import com.belvotia.util.Conets;

import java.net.URI;

/**
 * 监听平台推送的实名消息：连接 ws://api.gamecenter.example:9502/realname?uid=登录uid，
 * 收到的消息以广播 com.qitian.servicecallback.content（extra message）发出；
 * 连接断开后除非踢下线窗口已关闭重连，否则10秒后重连
 */
public class JWebSocketClientService extends Service {
    public static final String WS_URL = "ws://api.gamecenter.example:9502/realname?uid=";
    private static final long RECONNECT_DELAY = 10 * 1000;
    public JWebSocketClient client;
    private final JWebSocketClientBinder binder = new JWebSocketClientBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only in onDestroy, and checked both when a reconnect is scheduled and when it runs.
     */
    private boolean destroyed;
    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            if (!destroyed && client != null) {
                // The posted Runnable runs on the main looper, so the reconnect itself goes to a
                // fresh thread to keep the main thread from waiting on it.
                new Thread() {
                    @Override
                    public void run() {
                        client.reconnect();
                    }
                }.start();
            }
        }
    };

    public class JWebSocketClientBinder extends Binder {
        public JWebSocketClientService getService() {
            return JWebSocketClientService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Created once per service instance: later start commands neither reconnect nor pick up a
        // changed Conets.login_uid.
        if (client == null) {
            client = new JWebSocketClient(URI.create(WS_URL + Conets.login_uid), this);
            client.connect();
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    void onMessage(String message) {
        Intent intent = new Intent("com.qitian.servicecallback.content");
        intent.putExtra("message", message);
        // The broadcast uses an implicit action, so any registered receiver gets it.
        sendBroadcast(intent);
    }

    void onClientClosed() {
        QTController controller = QTController.getInstance();
        if (!destroyed && (controller == null || !controller.getClosedreconnectWs())) {
            handler.postDelayed(reconnect, RECONNECT_DELAY);
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacks(reconnect);
        if (client != null) {
            client.close();
        }
        super.onDestroy();
    }
}
