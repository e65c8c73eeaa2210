package com.belvotia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvotia.activity.MainPagerActivityDialog;
import com.belvotia.floatwindow.activity.RealnameFloat;
import com.belvotia.util.Util;
import com.example.game.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/** Starts the platform stand-in for each test and drives the example game and the SDK's windows. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected PlatformServer server;
    protected GameActivity game;

    /** The real-name float's dialog is one per process; each test starts without it. */
    @Before
    public void startServer() throws Exception {
        server = new PlatformServer().start();
        java.lang.reflect.Field cached = RealnameFloat.class.getDeclaredField("dialog");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    /** Work still running from the test finishes inside it, not in the next test. */
    @After
    public void stopServer() {
        settle();
        server.stop();
    }

    /** Starts the game, which inits the SDK and opens the login window when init succeeds. */
    protected GameActivity startGame() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        return game;
    }

    /**
     * Starts the game and logs a platform user with a bound phone in through the login window; the
     * game's login report has its real-name answer when this returns.
     */
    protected PlatformServer.User loggedIn() {
        PlatformServer.User user = server.addUser("player01", "secret1");
        user.phone = "13800138000";
        user.redPacketPending = false;
        startGame();
        logIn(user.name, user.password);
        waitUntil("login success", () -> called("onLoginSuccess"));
        waitUntil("real-name answer", () -> called("onEventToSendHandler") || showingWith("pay_realname2") != null);
        return user;
    }

    /** Types a name and password into the login window on top, ticks the agreement and presses login. */
    protected void logIn(String name, String password) {
        waitUntil("login window", () -> showing(MainPagerActivityDialog.class) != null);
        View page = showing(MainPagerActivityDialog.class).getWindow().getDecorView();
        type(page, "name_edit", name);
        type(page, "password_edit", password);
        ((CheckBox) view(page, "cb_login")).setChecked(true);
        click(page, "load");
    }

    /** Fills the real-name form with a valid name and the ID and submits it. */
    protected void passRealNameForm(String idCard) {
        View form = waitForDialogWith("pay_realname_yes2").getWindow().getDecorView();
        type(form, "pay_realname", "张三");
        type(form, "pay_realname2", idCard);
        click(form, "pay_realname_yes2");
    }

    /** Runs the main looper, its clock going with real time, until the condition holds. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Moves the main looper's clock on. */
    protected void passTime(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lets pending background work settle. */
    protected void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The newest showing dialog of a type, or null. */
    protected <T extends Dialog> T showing(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    /** The newest showing dialog whose window holds a view of that id name, or null. */
    protected Dialog showingWith(String idName) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id(idName)) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    protected Dialog waitForDialogWith(String idName) {
        waitUntil("a window with " + idName, () -> showingWith(idName) != null);
        return showingWith(idName);
    }

    protected int id(String name) {
        return Util.getResID(game, name, "id");
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(Dialog dialog, String idName) {
        return (T) dialog.findViewById(id(idName));
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(View root, String idName) {
        return (T) root.findViewById(id(idName));
    }

    protected void type(View root, String idName, String text) {
        ((TextView) root.findViewById(id(idName))).setText(text);
    }

    protected void click(View root, String idName) {
        root.findViewById(id(idName)).performClick();
    }

    /** The next service started for an action, skipping others started before it. */
    protected Intent startedService(String action) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent next = app.getNextStartedService(); next != null; next = app.getNextStartedService()) {
            if (action.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    /** A page as a WebView would load it. */
    protected static String fetch(String url) throws Exception {
        StringBuilder encoded = new StringBuilder();
        for (char c : url.toCharArray()) {
            encoded.append(c < 128 ? String.valueOf(c) : java.net.URLEncoder.encode(String.valueOf(c), "UTF-8"));
        }
        try (java.io.InputStream in = new java.net.URL(encoded.toString()).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected boolean called(String prefix) {
        synchronized (game.callbacks) {
            for (String callback : game.callbacks) {
                if (callback.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }
}
