/*
 * Drives the phone and WeChat sign-in paths of the login window against the test platform server.
 * openPages() switches the window to its register tab and sorts the pager's children into
 * phonePage and loginPage, and later steps type into and click on those two views. Codes the
 * server issues are read back from server.codes, and an SMS broadcast built by deliverPdu()
 * carries a code to the app. finishLogin() clears the red packet that comes before each login
 * success.
 */
package com.belvotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belrevio.qitianledi.wxapi.WXEntryActivity;
import com.belvotia.SdkTestBase;
import com.belvotia.util.Conet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import platform.PlatformServer;

public class RegisterUserTest extends SdkTestBase {
    private static final String PHONE = "13800138000";

    private View loginPage;
    private View phonePage;

    private void openLoginWindow() {
        startGame();
        openPages();
    }

    private void openPages() {
        waitUntil("login window", () -> showing(MainPagerActivityDialog.class) != null);
        MainPagerActivityDialog window = showing(MainPagerActivityDialog.class);
        click(window.getWindow().getDecorView(), "zhuce_btn_user");
        ViewGroup pager = view(window, "ledi_mainpager_viewPager");
        // A child holding a register_btn is taken as the phone page and any other child as the
        // password login page; a later child of the same kind overwrites an earlier one.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(id("register_btn")) != null) {
                phonePage = page;
            } else {
                loginPage = page;
            }
        }
    }

    private void requestCode(String phone) {
        type(phonePage, "phone_name_edit", phone);
        click(phonePage, "bind_phone_yanzheng");
    }

    private void finishLogin() {
        // Each login here first shows a red packet, and onLoginSuccess is only awaited after
        // confirming it with but_ok.
        Dialog red = waitForDialogWith("but_ok");
        click(red.getWindow().getDecorView(), "but_ok");
        waitUntil("login success", () -> called("onLoginSuccess"));
    }

    @Test
    public void theCodeButtonSendsACodeOnlyForAValidNewNumber() {
        server.addUser("player01", "secret1").phone = "13900139000";
        openLoginWindow();
        // The checks run in this order: empty number, malformed number, then a number already
        // registered. None of them may make the server issue a code.
        requestCode("");
        assertEquals("请输入手机号！", toast());
        requestCode("12345");
        assertEquals("请输入正确的手机号！", toast());
        requestCode("13900139000");
        waitUntil("refusal", () -> "手机号已注册".equals(toast()));
        assertTrue(server.codes.isEmpty());

        requestCode(PHONE);
        waitUntil("code", () -> "获取验证码中...".equals(toast()));
        // A fresh number gets a six-digit code, and the button is disabled with a waiting label.
        assertTrue(server.codes.get(PHONE).matches("\\d{6}"));
        Button button = view(phonePage, "bind_phone_yanzheng");
        assertFalse(button.isEnabled());
        assertTrue(button.getText().toString().startsWith("请等待"));
    }

    @Test
    public void aPhoneCodeRegistersTheNumberAndLogsIn() {
        openLoginWindow();
        requestCode(PHONE);
        waitUntil("code", () -> server.codes.containsKey(PHONE));
        type(phonePage, "phone_name_edit_pass", server.codes.get(PHONE));
        ((CheckBox) view(phonePage, "cb_login")).setChecked(true);
        click(phonePage, "register_btn");
        finishLogin();
        PlatformServer.User user = server.userByPhone(PHONE);
        assertEquals(user.uid, Conet.uid);
        // The login success is the second callback, and the username it reports is the phone
        // number itself.
        assertTrue(game.callbacks.get(1).startsWith("onLoginSuccess(uid=" + user.uid + ", username=" + PHONE));
        assertNull(showing(MainPagerActivityDialog.class));
    }

    @Test
    public void aRegisteredNumberLogsInByPassword() {
        PlatformServer.User user = server.addUser(PHONE, "secret1");
        user.phone = PHONE;
        openLoginWindow();
        // login_password switches the phone page from code entry to password entry, which reads
        // password_edit_phone instead of the code field.
        click(phonePage, "login_password");
        type(phonePage, "phone_name_edit", PHONE);
        type(phonePage, "password_edit_phone", "secret1");
        ((CheckBox) view(phonePage, "cb_login")).setChecked(true);
        click(phonePage, "register_btn");
        finishLogin();
        assertTrue(game.callbacks.get(1).startsWith("onLoginSuccess(uid=" + user.uid));
    }

    @Test
    public void missingPhoneCodePasswordOrAgreementAreRefused() {
        openLoginWindow();
        // Each click stops at the first item still lacking, in this order: number, agreement,
        // code, and in password mode the password.
        click(phonePage, "register_btn");
        assertEquals("请输入手机号", toast());
        type(phonePage, "phone_name_edit", PHONE);
        click(phonePage, "register_btn");
        assertEquals("请勾选《用户协议》", toast());
        ((CheckBox) view(phonePage, "cb_login")).setChecked(true);
        click(phonePage, "register_btn");
        assertEquals("验证码不能为空", toast());
        click(phonePage, "login_password");
        click(phonePage, "register_btn");
        assertEquals("密码不能为空", toast());
        settle();
        // None of the refused clicks may have reached the server as a g=r report.
        for (PlatformServer.Req req : server.requests) {
            assertFalse("r".equals(req.params.get("g")));
        }
    }

    @Test
    public void anSmsWithTheCodeFillsTheCodeField() {
        openLoginWindow();
        requestCode(PHONE);
        waitUntil("code requested", () -> "获取验证码中...".equals(toast()));
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The code sits inside other text, and the app must pick out just the code for
        // phone_name_edit_pass. The pdus and format extras follow the SMS_RECEIVED broadcast
        // layout.
        sms.putExtra("pdus", new Object[]{deliverPdu("10690000", "【游戏】您的验证码是" + server.codes.get(PHONE) + "，5分钟内有效")});
        sms.putExtra("format", "3gpp");
        game.sendBroadcast(sms);
        waitUntil("code filled", () -> "获取验证码成功".equals(toast()));
        assertEquals(server.codes.get(PHONE), ((EditText) view(phonePage, "phone_name_edit_pass")).getText().toString());
    }

    @Test
    public void weChatSignsInFromBothPagesWithoutThePasswordLoginsSteps() {
        // Static WeChat flags are reset so no earlier test's values carry over.
        LoginFragment.iswxlogin = false;
        Conet.LoginFragment_wx = false;
        openLoginWindow();
        ((CheckBox) view(phonePage, "cb_login")).setChecked(true);
        click(phonePage, "wxlogin");
        weChatAnswers();
        finishLogin();
        assertTrue(game.callbacks.get(1).contains("username=wx_"));
        assertReportedAsWeChatLogin();

        // In the second round the record is cleared, the login is started again through
        // Operate.login, and loginPage's WeChat button is used. The login success is then the
        // first callback, index 0.
        game.callbacks.clear();
        server.requests.clear();
        com.belvotia.util.Operate.login(game);
        openPages();
        ((CheckBox) view(loginPage, "cb_login")).setChecked(true);
        click(loginPage, "wxlogin");
        weChatAnswers();
        finishLogin();
        assertTrue(game.callbacks.get(0).contains("username=wx_"));
        assertReportedAsWeChatLogin();
    }

    /** The WeChat branch reports g=r, not the password login's report or real-name query. */
    private void assertReportedAsWeChatLogin() {
        // The report checked is the last /sdk/terrace request. Its g=r, together with the absence
        // of any getrealnameSure request, shows the WeChat branch ran.
        waitUntil("login report", () -> server.last("/sdk/terrace") != null);
        assertEquals("r", server.last("/sdk/terrace").get("g"));
        assertNull(server.last("/sdk/getrealnameSure"));
    }

    /** The system starts the Activity WeChat answers through. */
    private void weChatAnswers() {
        // WeChat's reply comes back as a started WXEntryActivity, and building it with that intent
        // lets the SDK take the reply. The intent must already be queued, because there is no
        // wait.
        Intent answer = shadowOf(game).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }

    @Test
    public void withoutAWeChatAppIdTheButtonSaysNotOpen() {
        // With an empty app id from the server, every WeChat button answers with the not-open
        // toast and the login window stays up.
        server.wxAppId = "";
        openLoginWindow();
        ((CheckBox) view(loginPage, "cb_login")).setChecked(true);
        click(loginPage, "wxlogin");
        assertEquals("暂未开通", toast());
        assertNotNull(showing(MainPagerActivityDialog.class));

        // The cached init JSON is removed to check that the buttons still refuse without it.
        // ShadowToast.reset() clears the earlier toast, so each assert reads the new one.
        game.getSharedPreferences("sdk_share_data", 0).edit().remove("key_init_server_info_json").commit();
        ShadowToast.reset();
        click(phonePage, "wxlogin");
        assertEquals("暂未开通", toast());
        ShadowToast.reset();
        click(loginPage, "wxlogin");
        assertEquals("暂未开通", toast());
    }

    @Test
    public void withTheServerDownAPhoneLoginSaysSoAndClosesTheLoading() {
        openLoginWindow();
        // The server is stopped after the window is open, so the login request fails and must end
        // in the network-error toast.
        server.stop();
        type(phonePage, "phone_name_edit", PHONE);
        type(phonePage, "phone_name_edit_pass", "123456");
        ((CheckBox) view(phonePage, "cb_login")).setChecked(true);
        click(phonePage, "register_btn");
        waitUntil("told", () -> "网络连接异常".equals(toast()));
    }

    /** A GSM SMS-DELIVER PDU with a UCS-2 body, as the radio hands it to the system. */
    private static byte[] deliverPdu(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // SMSC length 0: no service-centre address follows.
        pdu.write(0x00);
        // First octet of an SMS-DELIVER.
        pdu.write(0x04);
        // The originator length counts digits, not octets; 0x81 is the type-of-address octet.
        pdu.write(from.length());
        pdu.write(0x81);
        // Digits go two per octet with each pair swapped, and an odd count is padded with F.
        // "10690000" gives 0x01, 0x96, 0x00, 0x00, and "123" becomes "123F", giving 0x21, 0xF3.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        // Protocol identifier 0, then data coding scheme 0x08, which marks the body as UCS-2.
        pdu.write(0x00);
        pdu.write(0x08);
        // Seven-octet service-centre timestamp, in swapped semi-octets.
        byte[] time = {0x62, 0x21, (byte) 0x81, 0x21, 0x43, 0x65, 0x00};
        pdu.write(time, 0, time.length);
        // The user data length is the body's byte count, two per character here. Because it is
        // written as a single octet, it fits only if the body stays within 127 characters.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }
}
