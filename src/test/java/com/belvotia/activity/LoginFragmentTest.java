/*
 * Exercises the login dialog: account login with the follow-up phone-binding offer and red packet,
 * local field checks, real-name verification, quick registration, the saved-account list,
 * server-down handling, password visibility and the agreement pages. openLoginWindow starts the
 * game and keeps the login dialog's decor view in loginPage, which the tests type into and click
 * by view id. A login here completes only after skipPhoneBinding declines the binding offer and
 * takeRedPacket confirms the red packet. At that point onLoginSuccess has reached the game's
 * callbacks. Saved accounts are checked through the strings QTSPUtils stores under
 * QT_SAVE_ACCOUNTLIST_KEY and QT_SAVE_USER_KEY.
 */
package com.belvotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvotia.SdkTestBase;
import com.belvotia.controller.QTController;
import com.belvotia.dialog.ScreenDialog;
import com.belvotia.model.QTDataBean;
import com.belvotia.util.UtilOthers;
import com.belvotia.utils.QTSPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

public class LoginFragmentTest extends SdkTestBase {

    /**
     * Null until openLoginWindow runs; tests that skip that method must not use it.
     */
    private View loginPage;

    private void openLoginWindow() {
        startGame();
        waitUntil("login window", () -> showing(MainPagerActivityDialog.class) != null);
        loginPage = showing(MainPagerActivityDialog.class).getWindow().getDecorView();
    }

    /** A user without a phone is offered phone binding first; skipping it goes on with the login. */
    private void skipPhoneBinding() {
        click(waitForDialogWith("declare_phone_quit").getWindow().getDecorView(), "declare_phone_quit");
    }

    /** The first login of a user shows the red packet; taking it ends the login. */
    private void takeRedPacket() {
        Dialog red = waitForDialogWith("but_ok");
        click(red.getWindow().getDecorView(), "but_ok");
        waitUntil("login success", () -> called("onLoginSuccess"));
    }

    @Test
    public void aRegisteredUserLogsInAndIsSaved() {
        PlatformServer.User user = server.addUser("player01", "secret1");
        openLoginWindow();
        logIn("player01", "secret1");
        skipPhoneBinding();
        takeRedPacket();
        // The login result is expected as the second recorded callback, carrying the server's uid,
        // the user name and a token.
        assertTrue(game.callbacks.get(1).startsWith("onLoginSuccess(uid=" + user.uid + ", username=player01, token="));
        assertNull(showing(MainPagerActivityDialog.class));
        // A successful login adds the account to the saved-account list.
        assertTrue(QTSPUtils.getInstance().getString("QT_SAVE_ACCOUNTLIST_KEY", "").contains("player01"));
    }

    @Test
    public void theWelcomeToastNamesTheLoggedInAccount() {
        loggedIn();
        UtilOthers.LoginToast(game);
        // The welcome toast uses a custom view whose text field shows the logged-in name.
        View welcome = ShadowToast.getLatestToast().getView();
        assertEquals("player01", ((TextView) view(welcome, "ledi_welcomeaccount")).getText().toString());
    }

    @Test
    public void theWelcomePopupLeavesAfterFiveSecondsAndUndimsTheGame() {
        loggedIn();
        UtilOthers.WelcomePopWindow(game);
        // Opening the popup dims the game window to alpha 0.3 at once; its dismissal restores 1.
        assertEquals(0.3f, game.getWindow().getAttributes().alpha, 0f);
        waitUntil("popup gone", () -> game.getWindow().getAttributes().alpha == 1f);
    }

    @Test
    public void aWrongPasswordIsRefused() {
        server.addUser("player01", "secret1");
        openLoginWindow();
        logIn("player01", "wrong99");
        waitUntil("refusal", () -> "密码不正确".equals(toast()));
        // settle lets any late reply arrive before checking that no success was reported.
        settle();
        assertFalse(called("onLoginSuccess"));
        assertNotNull(showing(MainPagerActivityDialog.class));
    }

    @Test
    public void emptyFieldsAndTheUncheckedAgreementSendNothing() {
        openLoginWindow();
        type(loginPage, "name_edit", "player01");
        type(loginPage, "password_edit", "secret1");
        // The agreement box is checked first: with both fields filled but the box unchecked, the
        // agreement toast appears.
        click(loginPage, "load");
        assertEquals("请勾选《用户协议》", toast());
        ((CheckBox) view(loginPage, "cb_login")).setChecked(true);
        type(loginPage, "password_edit", "");
        click(loginPage, "load");
        // With both fields empty the name message wins, so the name is checked before the
        // password.
        assertEquals("密码不能为空", toast());
        type(loginPage, "name_edit", "");
        click(loginPage, "load");
        assertEquals("用户名不能为空", toast());
        settle();
        // Requests whose g parameter is l are login calls; none may have been sent by these
        // refused attempts.
        for (PlatformServer.Req req : server.requests) {
            assertFalse("l".equals(req.params.get("g")));
        }
    }

    @Test
    public void aUserWithoutRealNameMustPassTheRealNameDialog() {
        // With verify set to "1", login stops at the real-name dialog before going on.
        server.verify = "1";
        PlatformServer.User user = server.addUser("player01", "secret1");
        openLoginWindow();
        logIn("player01", "secret1");
        View form = waitForDialogWith("pay_realname_yes2").getWindow().getDecorView();
        // "Tom" is refused locally by the name check, so no wait is needed for its toast.
        type(form, "pay_realname", "Tom");
        type(form, "pay_realname2", "11010519491231002X");
        click(form, "pay_realname_yes2");
        assertEquals("请输入正确的姓名！", toast());
        // Passing the form stores the given id card and the helper's name on the server's user.
        passRealNameForm("11010519491231002X");
        skipPhoneBinding();
        takeRedPacket();
        assertEquals("11010519491231002X", user.idCard);
        assertEquals("张三", user.realName);
    }

    @Test
    public void quickRegisterShowsTheNewAccountAndSavingLogsIn() {
        openLoginWindow();
        ((CheckBox) view(loginPage, "cb_login")).setChecked(true);
        click(loginPage, "register");
        // Quick register shows the new account in the static ScreenDialog.dialog.
        waitUntil("new account", () -> ScreenDialog.dialog != null && ScreenDialog.dialog.isShowing());
        View shown = ScreenDialog.dialog.getWindow().getDecorView();
        // The shown texts carry label prefixes, stripped here to get the bare name and password,
        // which must match the server's record.
        String name = ((TextView) view(shown, "tv_ID")).getText().toString().replace("账号：", "");
        String password = ((TextView) view(shown, "tv_password")).getText().toString().replace("密码：", "");
        assertEquals(password, server.users.get(name).password);
        click(shown, "btn_save");
        skipPhoneBinding();
        takeRedPacket();
        assertTrue(game.callbacks.get(1).contains("username=" + name));
    }

    @Test
    public void savedAccountsFillTheFieldsAndTheLastOneCannotBeDeleted() {
        openLoginWindow();
        for (String name : new String[]{"player01", "player02"}) {
            QTDataBean bean = new QTDataBean();
            bean.setUsername(name);
            bean.setPwd(name + "pw");
            QTController.getInstance().saveAccountinfo(bean);
        }
        click(loginPage, "xiala_img");
        AlertDialog list = (AlertDialog) showing(AlertDialog.class);
        ListView rows = list.getListView();
        shadowOf(rows).populateItems();
        assertEquals(2, rows.getChildCount());
        // Rows come in reverse save order, so row 1 is player01 and clicking it fills both fields
        // with its saved values.
        shadowOf(rows).performItemClick(1);
        assertEquals("player01", ((EditText) view(loginPage, "name_edit")).getText().toString());
        assertEquals("player01pw", ((EditText) view(loginPage, "password_edit")).getText().toString());

        click(loginPage, "xiala_img");
        rows = ((AlertDialog) showing(AlertDialog.class)).getListView();
        shadowOf(rows).populateItems();
        // Deleting row 0, player02, removes it from both saved keys.
        click(rows.getChildAt(0), "dialog_item_img");
        assertFalse(QTSPUtils.getInstance().getString("QT_SAVE_ACCOUNTLIST_KEY", "").contains("player02"));
        assertFalse(QTSPUtils.getInstance().getString("QT_SAVE_USER_KEY", "").contains("player02"));
        shadowOf(rows).populateItems();
        // With one account left, deleting it is refused with a toast and player01 stays saved.
        click(rows.getChildAt(0), "dialog_item_img");
        assertEquals("您当前只有一个账号记录，请勿删除", toast());
        assertTrue(QTSPUtils.getInstance().getString("QT_SAVE_ACCOUNTLIST_KEY", "").contains("player01"));
    }

    @Test
    public void withTheServerDownLoginAndOneTapRegisterSaySoAndCloseTheLoading() {
        openLoginWindow();
        server.stop();
        logIn("player01", "secret1");
        waitUntil("login told", () -> "网络连接异常".equals(toast()));
        // The shared loading dialog UtilOthers.dialogAll must close after the network failure.
        assertFalse(UtilOthers.dialogAll.isShowing());
        // The name field is cleared before tapping quick register.
        type(loginPage, "name_edit", "");
        click(loginPage, "register");
        waitUntil("register told", () -> "注册失败,请稍后再试..".equals(toast()));
        assertFalse(UtilOthers.dialogAll.isShowing());
    }

    @Test
    public void thePasswordCanBeShownAndTheAgreementsOpen() {
        openLoginWindow();
        EditText password = view(loginPage, "password_edit");
        // The eye control toggles between showing and hiding the password, one click per change.
        click(loginPage, "ledi_login_close_eye");
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(loginPage, "ledi_login_close_eye");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        String[][] pages = {{"user_agreement", "user_agreement.html"}, {"privacy_agreement", "privacy_agreement.html"}};
        for (String[] page : pages) {
            click(loginPage, page[0]);
            Dialog agreement = showingWith("agreement_webview");
            WebView web = view(agreement, "agreement_webview");
            assertEquals("file:///android_asset/" + page[1], shadowOf(web).getLastLoadedUrl());
            click(agreement.getWindow().getDecorView(), "agreement_sure");
            assertFalse(agreement.isShowing());
        }
    }
}
