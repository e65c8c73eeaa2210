package com.example.game;

import android.app.Activity;
import android.os.Bundle;

import com.belvotia.controller.QTSdkPlatform;
import com.belvotia.event.handler.EventToSendHandler;
import com.belvotia.interfaces.OnSwitchGameServerListener;
import com.belvotia.util.Operate;
import com.belvotia.util.Operatees;
import com.belvotia.util.Sdk44755FloatViewListener;
import com.belvotia.util.Sdk44755InitListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host: a game's launch Activity that starts the SDK as a game does, opens the login window
 * once the SDK is ready, reports each login with Operatees.dologin and opens the login window
 * again when the player switches account. It prints every callback it gets.
 */
public class GameActivity extends Activity {
    /** The callbacks the game got, in order. */
    public final List<String> callbacks = Collections.synchronizedList(new ArrayList<String>());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Operate.init(this, GameActivity.class.getName(), new Sdk44755InitListener() {
            @Override
            public boolean onInitResult(boolean status) {
                record("onInitResult(" + status + ")");
                if (status) {
                    Operate.login(GameActivity.this);
                }
                return true;
            }

            @Override
            public void onLoginSuccess(String uid, String username, String token) {
                record("onLoginSuccess(uid=" + uid + ", username=" + username + ", token=" + token + ")");
                Operatees.dologin(GameActivity.this, uid, username);
            }
        }, new OnSwitchGameServerListener() {
            @Override
            public void onSwitchGameServer() {
                record("onSwitchGameServer()");
            }
        });
        QTSdkPlatform.requestEventToSend(new EventToSendHandler() {
            @Override
            protected void onEventToSendHandlerSuccess() {
                record("onEventToSendHandlerSuccess()");
            }

            @Override
            protected void onEventToSendHandlerFailed() {
                record("onEventToSendHandlerFailed()");
            }
        });
        Operate.floatViewListener = new Sdk44755FloatViewListener() {
            @Override
            public void onChangeAccountButtonClicked() {
                record("onChangeAccountButtonClicked()");
                Operate.login(GameActivity.this);
            }
        };
    }

    private void record(String callback) {
        callbacks.add(callback);
        System.out.println("[game] " + callback);
    }
}
