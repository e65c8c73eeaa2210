/*
 * Java-WebSocket client that hands every text message to its owning JWebSocketClientService and
 * tells the service when the connection closes, which is where reconnection is decided. Opening
 * and errors are only logged. The library calls these methods on its own threads, not on the main
 * thread.
 */
package com.belvotia.webSocket;

import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * 实名状态推送的websocket客户端，收到的消息交给JWebSocketClientService
 */
public class JWebSocketClient extends WebSocketClient {
    private final JWebSocketClientService service;

    public JWebSocketClient(URI serverUri, JWebSocketClientService service) {
        super(serverUri);
        this.service = service;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        Log.e("JWebSocketClient", "onOpen()");
    }

    @Override
    public void onMessage(String message) {
        service.onMessage(message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.e("JWebSocketClient", "onClose() " + reason);
        service.onClientClosed();
    }

    @Override
    public void onError(Exception ex) {
        Log.e("JWebSocketClient", "onError()", ex);
    }
}
