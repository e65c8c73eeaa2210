/*
 * Exercises the ad popups the SDK shows after login. Each test starts from a fake-server schedule
 * with two entries: a red-packet popup and an invite web page. The tests check that due popups
 * follow one another, and that ticking the ignore box is stored on the server for the player. They
 * also cover the JavaScript bridges the invite page exposes and how pause, resume and quit reach
 * the web popup. Helpers find dialogs by view resource name and wait for them, so each assertion
 * runs only once the expected view is showing.
 */
package com.belvotia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrevio.qitianledi.wxapi.WXEntryActivity;
import com.belvotia.SdkTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class AdPopupsTest extends SdkTestBase {
    private static final String INVITE = "http://m.gamecenter.example/invite";

    @Before
    public void schedule() {
        // The red popup belongs to entry "1"; after it is ignored, the server records "[1]" for
        // the player.
        server.adSchedule.add(new String[]{"1", "5"});
        server.adSchedule.add(new String[]{"2", "5", INVITE});
    }

    /**
     * Waits for the countdown view first, then returns the showing dialog that holds the money
     * layout, or null if none does; showingWith is called again after the check so the returned
     * dialog is the one showing after the wait.
     */
    private Dialog redPopup() {
        return waitForDialogWith("time_count") != null && showingWith("money_layout") != null
                ? showingWith("money_layout") : null;
    }

    /**
     * Blocks until a dialog with the web view is showing, then looks it up again to return it.
     */
    private Dialog invitePopup() {
        waitUntil("invite popup", () -> showingWith("mWebView") != null);
        return showingWith("mWebView");
    }

    @Test
    public void theDuePopupsShowOneAfterAnotherAndDontShowAgainIsKept() {
        // A third entry makes two invite pages due, so the test can see the second load once the
        // first one's countdown ends.
        server.adSchedule.add(new String[]{"3", "5", INVITE + "?next"});
        loggedIn();
        Dialog red = redPopup();
        assertEquals("8.8", ((TextView) view(red, "money")).getText().toString());
        assertEquals("登录即可领取8.8元红包，连续领取7天", ((TextView) view(red, "change_color_tv")).getText().toString());
        ((CheckBox) view(red, "ch_ignore")).setChecked(true);
        click(red.getWindow().getDecorView(), "but_ok");
        Dialog invite = invitePopup();
        assertEquals(INVITE, shadowOf((WebView) view(invite, "mWebView")).getLastLoadedUrl());
        // The ignore report reaches the server asynchronously, so the test waits for the map entry
        // before reading it.
        waitUntil("ignore kept", () -> server.adIgnored.containsKey("player01"));
        assertEquals("[1]", server.adIgnored.get("player01").toString());
        // passTime(6) moves the clock past the schedule's countdown so the first invite closes
        // itself.
        passTime(6);
        waitUntil("countdown ends the invite", () -> !invite.isShowing());
        assertEquals(INVITE + "?next", shadowOf((WebView) view(invitePopup(), "mWebView")).getLastLoadedUrl());

        // A second login notification; three host callbacks mark it handled, after which the
        // invite still shows but the ignored red popup must not.
        Operate.sendLoginSuccessNotify();
        waitUntil("next login", () -> game.callbacks.size() == 3);
        invitePopup();
        assertNull(showingWith("money_layout"));
    }

    @Test
    public void theInvitePageBridgesWork() throws Exception {
        // Dropping the red entry leaves only the invite page due, so invitePopup finds it
        // directly.
        server.adSchedule.remove(0);
        loggedIn();
        Dialog invite = invitePopup();
        WebView web = view(invite, "mWebView");
        // Bridges are fetched from the shadow web view by name and invoked by reflection, as the
        // page's script would call them.
        Object user = shadowOf(web).getJavascriptInterface("user");
        assertEquals("player01", user.getClass().getMethod("GetUserName").invoke(user));
        Object hello = shadowOf(web).getJavascriptInterface("hello");
        assertEquals(2, hello.getClass().getMethod("isHorizontalScreen").invoke(hello));

        hello.getClass().getMethod("to_Share", String.class, String.class, String.class, String.class, String.class)
                .invoke(hello, INVITE, "来玩", "好游戏", "http://m.gamecenter.example/icon/box.png", "0");
        waitUntil("WeChat", () -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(WXEntryActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        hello.getClass().getMethod("savep", String.class).invoke(hello, "http://m.gamecenter.example/icon/box.png");
        waitUntil("saved", () -> "保存成功！".equals(toast()));
        File camera = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera");
        assertTrue(camera.list().length > 0);

        // With checkActivities(true), an intent no installed app resolves starts nothing, so the
        // chat link leaves no started activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        hello.getClass().getMethod("to_Shares", String.class).invoke(hello, "mqqwpa://im/chat?chat_type=wpa&uin=100000000");
        assertNull(shadowOf(game).getNextStartedActivity());

        hello.getClass().getMethod("showShareWindow").invoke(hello);
        // showShareWindow hides the time layout; waiting on that confirms the call was handled on
        // the UI thread.
        waitUntil("share layout", () -> view(invite, "time_layout").getVisibility() != android.view.View.VISIBLE);
        hello.getClass().getMethod("closeWindow").invoke(hello);
        waitUntil("closed", () -> !invite.isShowing());
    }

    @Test
    public void lifecycleCallsReachTheWebPopupAndQuitEndsTheAds() {
        server.adSchedule.remove(0);
        loggedIn();
        Dialog invite = invitePopup();
        WebView web = view(invite, "mWebView");
        Operate.pause(game);
        assertTrue(shadowOf(web).wasOnPauseCalled());
        Operate.resume(game);
        assertTrue(shadowOf(web).wasOnResumeCalled());
        // Quitting the game must dismiss the web popup at once, with no wait before the check.
        Operate.finishGame(game, isSure -> { });
        assertFalse(invite.isShowing());

        // After quit, guangbi on the instance is expected to bring the red popup up again.
        Operate.getInstance().guangbi();
        assertTrue(redPopup() != null);
    }
}
