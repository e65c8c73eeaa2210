/*
 * Drives the password-recovery dialog and the account dialogs around it through Robolectric, using
 * the `server` object from SdkTestBase, which holds users, sent codes and requests. openRecovery
 * seeds one user with a phone, starts the game, waits for the login dialog and taps its
 * recover-password control. page then finds the pager child that holds a given view id. Each test
 * types into fields and clicks by view id string, then waits for a toast or for a change on the
 * server's user. Later steps therefore depend on the earlier asynchronous reply having landed. The
 * file also covers the stand-alone reset dialog, account lookup by phone or by name and id card,
 * phone binding during login, and the agreement dialog.
 */
package com.belvotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvotia.SdkTestBase;
import com.belvotia.util.Conet;
import com.belvotia.view.CustomViewPager;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicBoolean;

import platform.PlatformServer;

public class AccountRecoveryTest extends SdkTestBase {
    /**
     * The same number is stored on the user and typed into the forms, so the server sees a
     * matching name and phone pair; any other number gets the mismatch refusal.
     */
    private static final String PHONE = "13800138000";

    /**
     * Set by openRecovery or by the test itself; assertions read password, realName, idCard and
     * phone from this object after actions, so the server must update this same instance.
     */
    private PlatformServer.User user;
    /**
     * Kept so tests can check isShowing after the dialog closes itself.
     */
    private PwdMainPagerActivityDialog recovery;

    private View openRecovery() {
        user = server.addUser("player01", "secret1");
        user.phone = PHONE;
        startGame();
        // The login dialog appears asynchronously after startGame, so the click must wait for it.
        waitUntil("login window", () -> showing(MainPagerActivityDialog.class) != null);
        click(showing(MainPagerActivityDialog.class).getWindow().getDecorView(), "landing_getback_password");
        recovery = showing(PwdMainPagerActivityDialog.class);
        // The recovery dialog replaces the login dialog rather than stacking on top of it.
        assertNull(showing(MainPagerActivityDialog.class));
        // The page holding the submit button is the reset form.
        return page("ledi_identify_submit");
    }

    /**
     * Waits until some descendant of the pager has the id, then scans the pager's children in
     * order and returns the first one that contains it.
     */
    private View page(String withId) {
        ViewGroup pager = view(recovery, "ledi_mainpager_viewPager_pwd");
        waitUntil("page with " + withId, () -> pager.findViewById(id(withId)) != null);
        // The loop has no upper bound; only the wait above guarantees that some child matches.
        for (int i = 0; ; i++) {
            if (pager.getChildAt(i).findViewById(id(withId)) != null) {
                return pager.getChildAt(i);
            }
        }
    }

    @Test
    public void aPhoneCodeResetsThePasswordAndReopensLogin() {
        View reset = openRecovery();
        type(reset, "ledi_identify_username_input_et", "player01");
        type(reset, "ledi_identify_get_et", PHONE);
        // The code request goes out only once both the user name and the matching phone are filled
        // in.
        click(reset, "ledi_identify_get_btn");
        waitUntil("code sent", () -> "发送成功".equals(toast()));
        // server.codes maps a phone to the last code sent to it, so typing that value proves the
        // code round trip.
        type(reset, "ledi_identify_input_et", server.codes.get(PHONE));
        type(reset, "register_password_edit", "newpass9");
        click(reset, "ledi_identify_submit");
        // After the success toast the recovery dialog closes and the login dialog comes back, as
        // the next two checks show.
        waitUntil("reset", () -> "密码修改成功，请重新登录！".equals(toast()));
        assertEquals("newpass9", user.password);
        waitUntil("login window again", () -> showing(MainPagerActivityDialog.class) != null);
        assertFalse(recovery.isShowing());
    }

    @Test
    public void wrongOrMissingResetFieldsAreRefused() {
        View reset = openRecovery();
        // With every field empty the get-code button is refused at once; the toast is checked
        // without waiting, so no server reply is involved.
        click(reset, "ledi_identify_get_btn");
        assertEquals("请输入正确的信息！", toast());
        type(reset, "ledi_identify_username_input_et", "player01");
        // A five-digit number fails a local format check, again without a wait.
        type(reset, "ledi_identify_get_et", "12345");
        click(reset, "ledi_identify_get_btn");
        assertEquals("请输入正确的手机号或用户名！", toast());
        // A well-formed number that is not bound to player01 reaches the server, whose refusal
        // arrives later, hence the wait.
        type(reset, "ledi_identify_get_et", "13900139000");
        click(reset, "ledi_identify_get_btn");
        waitUntil("refusal", () -> "用户名与手机号不匹配".equals(toast()));
        // Submitting with no code and no new password is refused locally.
        click(reset, "ledi_identify_submit");
        assertEquals("请输入手机号！", toast());
        // A two-digit code fails the local format check even with a password present.
        type(reset, "ledi_identify_input_et", "12");
        type(reset, "register_password_edit", "newpass9");
        click(reset, "ledi_identify_submit");
        assertEquals("有信息格式错误！", toast());
        // A well-formed code with the right phone reaches the server and is rejected there; the
        // stored password must stay secret1.
        type(reset, "ledi_identify_input_et", "123456");
        type(reset, "ledi_identify_get_et", PHONE);
        click(reset, "ledi_identify_submit");
        waitUntil("refusal", () -> "修改失败，请重新尝试！".equals(toast()));
        assertEquals("secret1", user.password);
    }

    @Test
    public void theTabsSwitchPagesAndBackReturnsToLogin() {
        openRecovery();
        View top = recovery.getWindow().getDecorView();
        CustomViewPager pager = view(recovery, "ledi_mainpager_viewPager_pwd");
        // ledi_c1_btn selects page 1 and zhuce_btn_user page 0; ledi_c1_iv leaves recovery and
        // reopens login.
        click(top, "ledi_c1_btn");
        assertEquals(1, pager.getCurrentItem());
        click(top, "zhuce_btn_user");
        assertEquals(0, pager.getCurrentItem());
        click(top, "ledi_c1_iv");
        waitUntil("login window", () -> showing(MainPagerActivityDialog.class) != null);
        assertFalse(recovery.isShowing());
    }

    @Test
    public void theStandAloneResetDialogDoesTheSameJob() {
        user = server.addUser("player01", "secret1");
        user.phone = PHONE;
        startGame();
        waitUntil("login window", () -> showing(MainPagerActivityDialog.class) != null);
        // The stand-alone dialog is found by its submit button's id rather than by class; success
        // is read from the server's codes map and from the user's password, not from toasts.
        RetrievePassword.onCreateInit(game);
        View reset = showingWith("ledi_identify_submit").getWindow().getDecorView();
        type(reset, "ledi_identify_username_input_et", "player01");
        type(reset, "ledi_identify_get_et", PHONE);
        click(reset, "ledi_identify_get_btn");
        waitUntil("code", () -> server.codes.containsKey(PHONE));
        type(reset, "ledi_identify_input_et", server.codes.get(PHONE));
        type(reset, "register_password_edit", "newpass9");
        click(reset, "ledi_identify_submit");
        waitUntil("reset", () -> "newpass9".equals(user.password));
    }

    @Test
    public void accountsAreFoundByPhoneOrByRealName() {
        openRecovery();
        // Set after opening, so the name and id-card lookup below has a stored identity to compare
        // against.
        user.realName = "张三";
        user.idCard = "11010519491231002X";
        click(recovery.getWindow().getDecorView(), "ledi_c1_btn");
        View find = page("ledi_retrieve_account_lv");
        type(find, "ledi_bound_cell_phone_number_et", PHONE);
        click(find, "ledi_bound_cell_phone_number_btn");
        ListView list = view(find, "ledi_retrieve_account_lv");
        waitUntil("accounts", () -> list.getAdapter() != null);
        // populateItems makes the ListView build its row views, so getChildAt(0) exists.
        shadowOf(list).populateItems();
        assertEquals("player01", ((TextView) view(list.getChildAt(0), "ledi_login_retrieve_account_listview_item_tv")).getText().toString());

        // A different name with the right id card finds nothing: the result text reads the
        // not-found message and the list is hidden.
        type(find, "ledi_bound_id_card_name_et", "李四");
        type(find, "ledi_bound_id_card", "11010519491231002X");
        click(find, "ledi_bound_id_card_name_btn");
        TextView none = view(find, "ledi_retrieve_account_tv");
        waitUntil("none found", () -> "未查询到账号".equals(none.getText().toString()));
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void aLoginWithoutPhoneCanBindOneAndThenCompletes() {
        PlatformServer.User player = server.addUser("player01", "secret1");
        startGame();
        logIn("player01", "secret1");
        // Accepting the binding offer opens the bind form.
        click(waitForDialogWith("declare_phone_sure").getWindow().getDecorView(), "declare_phone_sure");
        Dialog bind = waitForDialogWith("bind_phone_sure");
        View form = bind.getWindow().getDecorView();
        type(form, "phone_name_edit", PHONE);
        click(form, "bind_phone_yanzheng");
        waitUntil("code", () -> server.codes.containsKey(PHONE));
        // A wrong code is refused; the first code is kept so the resend can be shown to replace it
        // in server.codes.
        type(form, "phone_name_edit_pass", "000000");
        click(form, "bind_phone_sure");
        waitUntil("refusal", () -> "验证码错误".equals(toast()));
        String first = server.codes.get(PHONE);
        click(form, "bind_phone_yanzheng");
        waitUntil("a new code", () -> !first.equals(server.codes.get(PHONE)));
        type(form, "phone_name_edit_pass", server.codes.get(PHONE));
        click(form, "bind_phone_sure");
        // The dialog with but_ok must be confirmed before onLoginSuccess reaches the game.
        click(waitForDialogWith("but_ok").getWindow().getDecorView(), "but_ok");
        waitUntil("login success", () -> called("onLoginSuccess"));
        // Binding stores the phone on the server's user.
        assertEquals(PHONE, player.phone);
    }

    @Test
    public void theAgreementDialogShowsThePageAndTellsWhenClosed() {
        startGame();
        waitUntil("login window", () -> showing(MainPagerActivityDialog.class) != null);
        // AtomicBoolean lets the close callback lambda record that it ran.
        AtomicBoolean closed = new AtomicBoolean();
        AgreementDialog.onCreateInit(game, dialog -> closed.set(true));
        Dialog agreement = showingWith("agreement_webview");
        assertNotNull(agreement);
        // The dialog's WebView must load the agreement address in Conet.login_userxieyi.
        assertEquals(Conet.login_userxieyi, shadowOf((WebView) view(agreement, "agreement_webview")).getLastLoadedUrl());
        click(agreement.getWindow().getDecorView(), "agreement_sure");
        waitUntil("closed", closed::get);
    }
}
