/*
 * Exercises the SDK's exit dialog and its red-packet screens against the test platform server. The
 * exit tests open the dialog through Operate.finishGame, wait for its two recommended games and
 * record each isSure answer in quits. The red-packet tests reach a packet after a login by a user
 * with a bound phone, on first launch with the server's switch on, through RedBeforeLoginUtils, or
 * by building the red and RedActivity screens directly. Two tests check that closing the
 * post-login packet leaves exactly two game callbacks.
 */
package com.belvotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvotia.SdkTestBase;
import com.belvotia.util.HorizontalListView;
import com.belvotia.util.Operate;
import com.belvotia.util.RedBeforeLoginUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuitAndRedPacketTest extends SdkTestBase {
    /**
     * Each onQuickNotify answer in order; synchronized because the listener may run off the test
     * thread.
     */
    private final List<String> quits = Collections.synchronizedList(new ArrayList<String>());

    private Dialog openQuit() {
        // Opens the dialog, finds it by its listview id, and waits until both recommended games
        // are bound as children before any test reads them.
        Operate.finishGame(game, isSure -> quits.add("onQuickNotify(" + isSure + ")"));
        Dialog quit = showingWith("listview");
        HorizontalListView games = view(quit, "listview");
        waitUntil("recommended games", () -> games.getChildCount() == 2);
        return quit;
    }

    @Test
    public void quitShowsTheRecommendedGamesAndTellsTheGameTheChoice() {
        startGame();
        Dialog quit = openQuit();
        HorizontalListView games = view(quit, "listview");
        assertEquals("仙侠传说", ((TextView) view(games.getChildAt(0), "text1")).getText().toString());
        assertEquals("8折", ((TextView) view(games.getChildAt(0), "discount")).getText().toString());
        // Cancelling reports false. The dialog must then be opened again to reach the quit button,
        // which reports true, so quits ends with both answers in that order.
        click(quit.getWindow().getDecorView(), "img_concel");
        assertEquals("[onQuickNotify(false)]", quits.toString());
        click(openQuit().getWindow().getDecorView(), "quit");
        assertEquals("[onQuickNotify(false), onQuickNotify(true)]", quits.toString());
    }

    @Test
    public void withoutNetworkQuitShowsNothingAndSendsNothing() {
        startGame();
        ConnectivityManager network = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; the test then expects no dialog and
        // no callback at all, not even false.
        shadowOf(network).setActiveNetworkInfo(null);
        Operate.finishGame(game, isSure -> quits.add("onQuickNotify(" + isSure + ")"));
        // Queued work gets a chance to run first, so the checks below cannot pass just because
        // nothing had run yet.
        settle();
        assertNull(showingWith("listview"));
        assertTrue(quits.isEmpty());
    }

    @Test
    public void aRecommendedGameHandsItsDownloadLinkToTheBrowserAfterConfirmingOnMobileData() {
        startGame();
        HorizontalListView games = view(openQuit(), "listview");
        // Clicking a game first shows a mobile-data confirmation. Only the positive button leads
        // on to the browser intent, whose data string is the game's download link.
        games.performItemClick(games.getChildAt(0), 0, 0);
        AlertDialog confirm = showing(AlertDialog.class);
        assertEquals("当前网络为数据连接，是否继续下载?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The browser is started from the application context, not from the game Activity, so the
        // application's queue is the one checked.
        waitUntil("browser", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("http://m.gamecenter.example/apk/game1002.apk",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // The second item goes the same way and must give its own link, not the first item's.
        games.performItemClick(games.getChildAt(1), 1, 1);
        showing(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("box link", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("http://m.gamecenter.example/apk/gamebox.apk",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void aRecommendedGameWhosePageHasNoQueryStillOpensIt() {
        // The first game's page is replaced with a bare URL that has no query part; the click must
        // still hand that exact URL to the browser.
        server.recommendedGames.set(0, new String[]{"仙侠传说", "http://m.gamecenter.example/", "http://m.gamecenter.example/icon/1002.png", "8折", "1002"});
        startGame();
        HorizontalListView games = view(openQuit(), "listview");
        games.performItemClick(games.getChildAt(0), 0, 0);
        showing(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("browser", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("http://m.gamecenter.example/", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** A user with a phone logs in; the red packet comes up before the login ends. */
    private Dialog postLoginRedPacket() {
        // The phone is set before startGame, so the server already knows it when this user logs
        // in.
        server.addUser("player01", "secret1").phone = "13800138000";
        startGame();
        logIn("player01", "secret1");
        return waitForDialogWith("change_color_tv");
    }

    @Test
    public void thePostLoginRedPacketShowsTheAmountsAndEndsInOneLoginSuccess() {
        Dialog red = postLoginRedPacket();
        assertEquals("8.8", ((TextView) view(red, "money")).getText().toString());
        assertEquals("每天玩游戏送1元红包", ((TextView) view(red, "change_color_tv")).getText().toString());
        click(red.getWindow().getDecorView(), "close");
        // Closing the packet lets the login finish. After settle() the list must hold exactly two
        // callbacks, so nothing later adds a second login success.
        waitUntil("login success", () -> called("onLoginSuccess"));
        settle();
        assertEquals(2, game.callbacks.size());
    }

    @Test
    public void tappingOkTwiceOnThePostLoginRedPacketStillEndsInOneLoginSuccess() {
        Dialog red = postLoginRedPacket();
        // A second tap on but_ok must not produce another login success; the count check below
        // catches a duplicate.
        click(red.getWindow().getDecorView(), "but_ok");
        click(red.getWindow().getDecorView(), "but_ok");
        waitUntil("login success", () -> called("onLoginSuccess"));
        settle();
        assertEquals(2, game.callbacks.size());
    }

    @Test
    public void theFirstLaunchRedEnvelopePageClosesIntoTheLoginWindow() throws Exception {
        // With the server's switch on, the first launch shows the red-envelope WebView dialog.
        server.redEnvelopeSwitch = 1;
        startGame();
        WebView page = view(waitForDialogWith("webView_red"), "webView_red");
        Object bridge = shadowOf(page).getJavascriptInterface("red");
        // finish() is called on a separate thread, as a real WebView calls JavaScript interfaces
        // off the main thread. join() makes sure the call has returned before the wait for the
        // login window.
        Thread javaBridge = new Thread(() -> {
            try {
                bridge.getClass().getMethod("finish").invoke(bridge);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        javaBridge.start();
        javaBridge.join();
        waitUntil("login window", () -> showing(MainPagerActivityDialog.class) != null);
    }

    @Test
    public void thePreLoginRedPacketIsOfferedOncePerDeviceAndAlwaysEndsInClose() {
        // With installRedPacket on, the server offers the pre-login packet at launch; the test
        // dismisses it with but_ok.
        server.installRedPacket = true;
        startGame();
        click(waitForDialogWith("but_ok").getWindow().getDecorView(), "but_ok");
        List<String> closed = new ArrayList<>();
        // This device was already offered the packet during startGame, so a new init with the same
        // stored imei closes at once without a dialog.
        new RedBeforeLoginUtils().init(game, 1, activity -> closed.add("close"));
        waitUntil("closed without a dialog", () -> closed.size() == 1);
        assertNull(showingWith("but_ok"));

        // Removing the stored imei makes the device look new, so the next init shows the dialog
        // again. Closing it with close also ends in the close callback, and the server has seen
        // two offers in all.
        game.getSharedPreferences("userInfor.xml", 0).edit().remove("imei").commit();
        new RedBeforeLoginUtils().init(game, 2, activity -> closed.add("close"));
        click(waitForDialogWith("but_ok").getWindow().getDecorView(), "close");
        waitUntil("closed", () -> closed.size() == 2);
        assertEquals(2, server.imeisOffered.size());
    }

    @Test
    public void theRedPacketScreensCloseIntoLoginOrByTheirBridge() throws Exception {
        startGame();
        waitUntil("login window", () -> showing(MainPagerActivityDialog.class) != null);
        showing(MainPagerActivityDialog.class).dismiss();
        // btn_close on this screen opens the login window and leaves the screen running; it
        // finishes only after that window is dismissed.
        red screen = Robolectric.buildActivity(red.class).setup().get();
        screen.findViewById(id("btn_close")).performClick();
        assertTrue(showing(MainPagerActivityDialog.class) != null);
        assertFalse(screen.isFinishing());
        showing(MainPagerActivityDialog.class).dismiss();
        settle();
        assertTrue(screen.isFinishing());

        RedActivity page = Robolectric.buildActivity(RedActivity.class).setup().get();
        WebView web = page.findViewById(id("webView_red"));
        assertEquals("https://m.gamesite.example/redpacket", shadowOf(web).getLastLoadedUrl());
        // RedActivity loads the fixed red-packet page and exposes a bridge named red, whose
        // finish() closes the screen. Here it is called on the test thread.
        Object bridge = shadowOf(web).getJavascriptInterface("red");
        bridge.getClass().getMethod("finish").invoke(bridge);
        waitUntil("closed", page::isFinishing);
    }
}
