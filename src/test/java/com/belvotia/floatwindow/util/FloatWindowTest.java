/*
 * Exercises the floating icon and the screens it leads to, each built directly with Robolectric
 * against the test platform server. open() builds and starts a screen, nextStarted() reads which
 * Activity a screen asked the system for, and touch() sends raw motion events to the icon, whose
 * position is read from FloatView's static fields. The tests cover tapping and dragging the icon,
 * the icon page's JavaScript bridge, the float menu and account center, password and phone
 * changes, real-name checks, and the web and screenshot screens.
 */
package com.belvotia.floatwindow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotia.SdkTestBase;
import com.belvotia.activity.MainPagerActivityDialog;
import com.belvotia.activity.RealName;
import com.belvotia.activity.RealNameSure;
import com.belvotia.floatwindow.activity.AccountCenterActivity;
import com.belvotia.floatwindow.activity.AccountCenterActivityphone;
import com.belvotia.floatwindow.activity.AccountCenterActivitypwd;
import com.belvotia.floatwindow.activity.AccountCenterChangephone;
import com.belvotia.floatwindow.activity.MoreGamesActivity;
import com.belvotia.floatwindow.activity.PlatformCoinActivity;
import com.belvotia.floatwindow.activity.ScreenShotActivity;
import com.belvotia.floatwindow.activity.ServiceActivity;
import com.belvotia.floatwindow.activity.WebActivity;
import com.belvotia.util.Conet;
import com.belvotia.util.Conets;
import com.belvotia.util.Operate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import platform.PlatformServer;

public class FloatWindowTest extends SdkTestBase {
    /**
     * An ID number the server accepts. It is used as input and also to check that it never reaches
     * stdout and is shown masked.
     */
    private static final String ID_CARD = "11010519491231002X";

    private <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The Activity a screen asked the system for next. */
    private String nextStarted(Activity from) {
        // Waits for the request, then removes it from the queue so each call reads the next one;
        // only the component's class name is returned.
        waitUntil("next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private void touch(ImageView icon, int action, float x, float y) {
        // Down time, event time and meta state are 0. Sending the event through dispatchTouchEvent
        // lets the icon's own touch handling see it.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void theIconStartsOnTheLeftEdgeStaysThereWhenTappedSnapsToAnEdgeAndHides() {
        startGame();
        // Asked to show at x 300, the icon still starts at x 0 on the left edge, with y kept at
        // 200.
        Operate.showFloatView(game, 300, 200, false);
        assertTrue(FloatView.popup.isShowing());
        assertEquals(0, FloatView.mPointX);
        assertEquals(200, FloatView.mPointY);

        ImageView icon = FloatView.mFloatView;
        // A down and an up at the same point count as a tap: the icon stays at x 0 and opens the
        // web page.
        touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
        touch(icon, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(0, FloatView.mPointX);
        assertEquals(WebActivity.class.getName(), nextStarted(game));

        touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
        // This drag leaves the icon at the right edge, x equal to the display width, and ending a
        // drag opens nothing.
        touch(icon, MotionEvent.ACTION_MOVE, 300, 400);
        touch(icon, MotionEvent.ACTION_UP, 300, 400);
        assertEquals(game.getWindowManager().getDefaultDisplay().getWidth(), FloatView.mPointX);
        settle();
        assertTrue(shadowOf(game).peekNextStartedActivity() == null);

        Operate.hideFloatView();
        assertFalse(FloatView.popup.isShowing());
        // With the last flag true, a tap leaves the icon at the display width instead of 0.
        Operate.showFloatView(game, 0, 200, true);
        touch(FloatView.mFloatView, MotionEvent.ACTION_DOWN, 5, 5);
        touch(FloatView.mFloatView, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(game.getWindowManager().getDefaultDisplay().getWidth(), FloatView.mPointX);
    }

    @Test
    public void theIconsPageBridgeDrivesTheSdk() throws Exception {
        PlatformServer.User user = loggedIn();
        Operate.showFloatView(game, 0, 0, false);
        WebActivity page = open(WebActivity.class);
        WebView web = page.findViewById(id("mWebView"));
        // The page URL carries gid, qid and the logged-in uid as query parameters.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(WebActivity.FLOAT_URL + "?gid=1001&qid=2001&uid=" + user.uid));
        Object android = shadowOf(web).getJavascriptInterface("android");

        // getServerIds answers the uid, the game id and Conets.sid, joined by commas.
        assertEquals(user.uid + ",1001," + Conets.sid, android.getClass().getMethod("getServerIds").invoke(android));
        android.getClass().getMethod("hideFloatBall").invoke(android);
        settle();
        assertFalse(FloatView.popup.isShowing());
        // to_Shares starts the given link through the page Activity's own queue.
        android.getClass().getMethod("to_Shares", String.class).invoke(android, "http://m.gamecenter.example/box");
        settle();
        assertEquals("http://m.gamecenter.example/box", shadowOf(page).getNextStartedActivity().getDataString());
        // With checkActivities(true), starting an intent that nothing resolves throws instead of
        // being recorded. The test passes only if showAndroid copes with that and the queue stays
        // empty.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        android.getClass().getMethod("showAndroid", String.class).invoke(android, "mqqwpa://im/chat?chat_type=wpa&uin=100000000");
        settle();
        assertTrue(shadowOf(page).getNextStartedActivity() == null);
        // switchServer tells the game and finishes the page.
        android.getClass().getMethod("switchServer").invoke(android);
        settle();
        assertTrue(game.callbacks.contains("onSwitchGameServer()"));
        assertTrue(page.isFinishing());

        // A fresh page is built since the first one has finished; switchAccount tells the game,
        // finishes the page and reopens the login window.
        WebActivity again = open(WebActivity.class);
        Object bridge = shadowOf((WebView) again.findViewById(id("mWebView"))).getJavascriptInterface("android");
        bridge.getClass().getMethod("switchAccount").invoke(bridge);
        settle();
        assertTrue(game.callbacks.contains("onChangeAccountButtonClicked()"));
        assertTrue(again.isFinishing());
        assertTrue(showing(MainPagerActivityDialog.class) != null);
    }

    @Test
    public void theFloatMenuOpensEachScreenAndCloseHidesTheIcon() {
        PlatformServer.User user = loggedIn();
        Operate.showFloatView(game, 0, 0, false);
        MyDialog menu = new MyDialog(game);
        menu.show();
        // Each menu id is paired with the screen it must start; the screen_shot entry leads to
        // PlatformCoinActivity and the forum entry to RealName.
        String[][] entries = {
                {"float_window_layout_custom_service", ServiceActivity.class.getName()},
                {"float_window_layout_more_games", MoreGamesActivity.class.getName()},
                {"float_window_layout_screen_shot", PlatformCoinActivity.class.getName()},
                {"float_window_layout_forum", RealName.class.getName()}};
        for (String[] entry : entries) {
            click(menu.getWindow().getDecorView(), entry[0]);
            assertEquals(entry[0], entry[1], nextStarted(game));
        }
        // Once the user has a real name and an ID, the same forum entry starts RealNameSure
        // instead of RealName.
        user.realName = "张三";
        user.idCard = ID_CARD;
        // stdout is captured during that click so the test can check the ID number was never
        // printed. The finally block puts System.out back even if the assert fails.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            click(menu.getWindow().getDecorView(), "float_window_layout_forum");
            assertEquals(RealNameSure.class.getName(), nextStarted(game));
        } finally {
            System.setOut(out);
        }
        assertFalse(log.toString().contains(ID_CARD));
        // Opening the account center also closes the menu.
        click(menu.getWindow().getDecorView(), "float_window_layout_account_center");
        assertEquals(AccountCenterActivity.class.getName(), nextStarted(game));
        assertFalse(menu.isShowing());

        MyDialog again = new MyDialog(game);
        again.show();
        // The close entry dismisses the menu and hides the icon too.
        click(again.getWindow().getDecorView(), "float_window_layout_close");
        assertFalse(again.isShowing());
        assertFalse(FloatView.popup.isShowing());
    }

    @Test
    public void theAccountCenterShowsTheUserAndOpensItsScreens() {
        PlatformServer.User user = loggedIn();
        AccountCenterActivity center = open(AccountCenterActivity.class);
        assertEquals("player01", ((TextView) center.findViewById(id("float_window_username"))).getText().toString());
        // Opening the center asks /wallet/mMoney for the balance with the user's uid.
        waitUntil("balance", () -> server.last("/wallet/mMoney") != null);
        assertEquals(user.uid, server.last("/wallet/mMoney").get("uid"));
        String[][] entries = {
                {"float_window_account_modify_pwd_textview", AccountCenterActivitypwd.class.getName()},
                {"float_window_account_bond_phone_textview", AccountCenterActivityphone.class.getName()},
                {"float_window_account_quit_username_textview", RealName.class.getName()}};
        for (String[] entry : entries) {
            center.findViewById(id(entry[0])).performClick();
            assertEquals(entry[0], entry[1], nextStarted(center));
        }
        // qiehuan reports a change of account to the game and finishes the center.
        center.findViewById(id("float_window_account_qiehuan")).performClick();
        assertTrue(game.callbacks.contains("onChangeAccountButtonClicked()"));
        assertTrue(center.isFinishing());
    }

    @Test
    public void changingThePasswordChecksItThenChangesItOnTheServer() {
        PlatformServer.User user = loggedIn();
        AccountCenterActivitypwd screen = open(AccountCenterActivitypwd.class);
        // Each row gives old, new, repeat and the toast expected. Each row trips one rule: empty
        // old, empty new, new equal to old, new equal to the user name, a mismatch, a leading
        // underscore, length, and a space.
        String[][] refusals = {
                {"", "newpass1", "newpass1", "旧密码不能为空"},
                {"secret1", "", "", "新密码不能为空"},
                {"secret1", "secret1", "secret1", "新密码不能与旧密码一致"},
                {"secret1", "player01", "player01", "用户名与密码不能一致"},
                {"secret1", "newpass1", "newpass2", "2次输入新密码不一致"},
                {"secret1", "_newpass", "_newpass", "密码不能以“_”开头"},
                {"secret1", "abc12", "abc12", "密码长度必须大于6位,小于20位"},
                {"secret1", "new pass", "new pass", "非法字符"}};
        for (String[] refusal : refusals) {
            fillPasswords(screen, refusal[0], refusal[1], refusal[2]);
            assertEquals(refusal[3], toast());
        }
        // A valid change finishes the screen, sets the server's password, and leaves no passWord
        // key in userInfor.xml.
        fillPasswords(screen, "secret1", "newpass1", "newpass1");
        waitUntil("changed", screen::isFinishing);
        assertEquals("修改密码成功", toast());
        assertEquals("newpass1", user.password);
        assertFalse(game.getSharedPreferences("userInfor.xml", 0).contains("passWord"));
    }

    private void fillPasswords(Activity screen, String old, String fresh, String again) {
        type(screen.getWindow().getDecorView(), "float_window_account_textview_account_pwd", old);
        type(screen.getWindow().getDecorView(), "float_window_account_edittext_new_pwd", fresh);
        type(screen.getWindow().getDecorView(), "float_window_account_edittext_new_pwd2", again);
        screen.findViewById(id("float_window_account_modify_pwd_btn_sure")).performClick();
    }

    @Test
    public void aPhoneIsBoundAndThenMovedToAnotherNumber() {
        PlatformServer.User user = loggedIn();
        // Clearing the phone on both the server user and Conet puts the screen in bind mode.
        user.phone = "";
        Conet.phone = "";
        AccountCenterActivityphone bind = open(AccountCenterActivityphone.class);
        TextView getCode = bind.findViewById(id("float_window_account_button_get_identify_code"));
        // Before a code is sent, an empty number and then a malformed one are refused; confirming
        // without a code is refused as well.
        getCode.performClick();
        assertEquals("手机号码不能为空", toast());
        type(bind.getWindow().getDecorView(), "float_window_account_edittext_phone_number", "12345");
        getCode.performClick();
        assertEquals("请输入正确的手机号", toast());
        type(bind.getWindow().getDecorView(), "float_window_account_edittext_phone_number", "13800138000");
        bind.findViewById(id("float_window_account_bond_phone_btn_sure")).performClick();
        assertEquals("验证码不能为空", toast());
        getCode.performClick();
        waitUntil("code", () -> server.codes.containsKey("13800138000"));
        type(bind.getWindow().getDecorView(), "float_window_account_edittext_msg_identify_code", server.codes.get("13800138000"));
        bind.findViewById(id("float_window_account_bond_phone_btn_sure")).performClick();
        waitUntil("bound", bind::isFinishing);
        assertEquals("13800138000", user.phone);
        assertEquals("13800138000", Conet.phone);

        // Reopened after binding, the screen shows the number with only the first three and last
        // four digits, so 13800138000 becomes 138****8000.
        ActivityController<AccountCenterActivityphone> shown = Robolectric.buildActivity(AccountCenterActivityphone.class).setup();
        EditText masked = shown.get().findViewById(id("float_window_account_edittext_phone_number"));
        assertEquals("138****8000", masked.getText().toString());
        shown.get().findViewById(id("float_window_account_bond_phone_btn_cancel")).performClick();
        // Cancel starts AccountCenterChangephone for a result. Its intent is reused to build the
        // change screen and later to deliver the result.
        Intent changeIntent = shadowOf(shown.get()).getNextStartedActivityForResult().intent;
        AccountCenterChangephone change = Robolectric.buildActivity(AccountCenterChangephone.class, changeIntent).setup().get();
        // The change screen sends a code to the old phone. A wrong code is refused and leaves the
        // screen open and Conet.phone unchanged.
        change.findViewById(id("float_window_account_button_get_identify_code1")).performClick();
        waitUntil("code to the old phone", () -> server.codes.containsKey("13800138000"));
        type(change.getWindow().getDecorView(), "float_window_account_edittext_phone_number1", "19900199000");
        type(change.getWindow().getDecorView(), "float_window_account_edittext_msg_identify_code1", "000000");
        change.findViewById(id("float_window_account_bond_phone_btn_sure1")).performClick();
        waitUntil("refused", () -> "验证码错误".equals(toast()));
        assertFalse(change.isFinishing());
        assertEquals("13800138000", Conet.phone);
        type(change.getWindow().getDecorView(), "float_window_account_edittext_msg_identify_code1", server.codes.get("13800138000"));
        change.findViewById(id("float_window_account_bond_phone_btn_sure1")).performClick();
        waitUntil("moved", () -> "19900199000".equals(user.phone) && change.isFinishing());
        // Feeding the change screen's result back to the first screen makes it redraw the masked
        // field with the new number, 199****9000.
        shadowOf(shown.get()).receiveResult(changeIntent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("199****9000", masked.getText().toString());
    }

    @Test
    public void theRealNameScreensSubmitOrShowTheMaskedId() {
        PlatformServer.User user = loggedIn();
        RealName form = open(RealName.class);
        // A Latin name is refused at once with the name toast. A wrong ID number then gives the
        // retry toast, and the accepted one finishes the form and is stored on the user.
        type(form.getWindow().getDecorView(), "realname_name", "Tom");
        type(form.getWindow().getDecorView(), "realname_name2", ID_CARD);
        form.findViewById(id("realname_name_sure")).performClick();
        assertEquals("请输入正确的姓名！", toast());
        type(form.getWindow().getDecorView(), "realname_name", "张三");
        type(form.getWindow().getDecorView(), "realname_name2", "110105194912310021");
        form.findViewById(id("realname_name_sure")).performClick();
        waitUntil("refused id", () -> "身份证号有误，请从新输入！".equals(toast()));
        type(form.getWindow().getDecorView(), "realname_name2", ID_CARD);
        form.findViewById(id("realname_name_sure")).performClick();
        waitUntil("verified", form::isFinishing);
        assertEquals(ID_CARD, user.idCard);

        // RealNameSure reads the name and ID from Conet statics. It shows the ID with all but the
        // first and last of its 18 characters masked, which is 16 stars.
        Conet.realName_ = "张三";
        Conet.realName2_ = ID_CARD;
        RealNameSure shown = open(RealNameSure.class);
        assertEquals("1****************X", ((EditText) shown.findViewById(id("realname_name2"))).getText().toString());
    }

    @Test
    public void thePageScreensLoadTheirPagesAndTheScreenshotShowsTheGame() throws Exception {
        // Each notice row is title, text, time and link; the announcement page must render it as
        // bold title, time, a line break, then text.
        server.notices.add(new String[]{"新服开启", "今晚8点新服", "2026-12-18 10:00", "http://m.gamecenter.example/notice/1"});
        startGame();
        // Each screen's WebView must be handed its fixed URL; the service URL carries gid=1001.
        assertEquals("http://m.gamecenter.example/kefu/info?gid=1001", loaded(open(ServiceActivity.class), "webview2"));
        assertEquals("http://m.gamecenter.example", loaded(open(MoreGamesActivity.class), "float_window_webview_moregames"));
        String announcement = loaded(open(PlatformCoinActivity.class), "kefu_");
        assertEquals("https://api.gamecenter.example/announcement/info", announcement);
        assertTrue(fetch(announcement).contains("<b>新服开启</b> 2026-12-18 10:00<br>今晚8点新服"));
        Operate.showFloatView(game, 0, 0, false);
        // Empty media info for every source keeps ShadowMediaPlayer from refusing the screenshot
        // screen's media setup; the screen must then show a drawable.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ScreenShotActivity shot = open(ScreenShotActivity.class);
        assertNotNull(((ImageView) shot.findViewById(id("float_window_screenshot_image"))).getDrawable());
    }

    /**
     * Gives the last URL handed to the WebView, not proof that a page rendered.
     */
    private String loaded(Activity screen, String webViewId) {
        return shadowOf((WebView) screen.findViewById(id(webViewId))).getLastLoadedUrl();
    }
}
