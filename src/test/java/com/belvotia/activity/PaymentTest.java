package com.belvotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.AlipayAnswers;
import com.belvotia.SdkTestBase;
import com.belvotia.floatwindow.activity.RealnameFloat;
import com.belvotia.util.Operate;
import com.belvotia.util.Sdk44755PayCallBack;
import com.unionpay.UnionPayRecords;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import platform.PlatformServer;

public class PaymentTest extends SdkTestBase {
    private final List<String> payResults = Collections.synchronizedList(new ArrayList<String>());
    private final Sdk44755PayCallBack callBack = new Sdk44755PayCallBack() {
        @Override
        public void paySuccess(String orderId, int money) {
            payResults.add("paySuccess(" + money + ")");
        }

        @Override
        public void payFail(String errorMessage) {
            payResults.add("payFail(" + errorMessage + ")");
        }
    };

    @After
    public void billingUnpaidAgain() {
        AlipayAnswers.paid(false);
    }

    private void pay(int money) {
        Operate.payMoney("一区", game, 1, money, "extra1", callBack);
    }

    /** The system starts the Activity the SDK asked for. */
    private <T extends Activity> T started(Class<T> type) {
        waitUntil(type.getSimpleName(), () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Object bridge(Activity cashier, String name) {
        WebView web = cashier.findViewById(id("webview_recharge"));
        return shadowOf(web).getJavascriptInterface(name);
    }

    private static void call(Object bridge, String method, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        bridge.getClass().getMethod(method, types).invoke(bridge, (Object[]) args);
    }

    /** What the cashier page hands the bridge: fetched as the WebView would load it. */
    private String[] cashierPage(BuyRechargeActivity_webview cashier) throws Exception {
        String url = shadowOf((WebView) cashier.findViewById(id("webview_recharge"))).getLastLoadedUrl();
        StringBuilder encoded = new StringBuilder();
        for (char c : url.toCharArray()) {
            encoded.append(c < 128 ? String.valueOf(c) : java.net.URLEncoder.encode(String.valueOf(c), "UTF-8"));
        }
        try (InputStream in = new URL(encoded.toString()).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Matcher sign = Pattern.compile("signinfo:\"([^\"]+)\"").matcher(page);
            Matcher tn = Pattern.compile("tn:\"([^\"]+)\"").matcher(page);
            assertTrue(sign.find() && tn.find());
            return new String[]{sign.group(1), tn.group(1)};
        }
    }

    @Test
    public void theH5CashierPaysByAlipayUnpaidThenPaid() throws Exception {
        loggedIn();
        pay(6);
        BuyRechargeActivity_webview cashier = started(BuyRechargeActivity_webview.class);
        String[] page = cashierPage(cashier);
        assertTrue(page[0].contains("total_amount=6"));
        Object androidpay = bridge(cashier, "androidpay");

        call(androidpay, "alpay", "{\"signinfo\":\"" + page[0] + "\"}");
        waitUntil("unpaid", () -> !payResults.isEmpty());
        assertEquals("payFail(支付失败)", payResults.get(0));

        AlipayAnswers.paid(true);
        server.markPaid(page[1]);
        call(androidpay, "alpay", "{\"signinfo\":\"" + page[0] + "\"}");
        waitUntil("paid", () -> payResults.size() == 2);
        assertEquals("paySuccess(6)", payResults.get(1));
    }

    @Test
    public void theCashierBridgeHandsOtherChannelsOnAndCancels() throws Exception {
        loggedIn();
        pay(6);
        BuyRechargeActivity_webview cashier = started(BuyRechargeActivity_webview.class);
        String tn = cashierPage(cashier)[1];
        Object androidpay = bridge(cashier, "androidpay");

        call(androidpay, "wxpay", "weixin://wap/pay?prepayid=wx" + tn + ",");
        waitUntil("WeChat", () -> shadowOf(cashier).peekNextStartedActivity() != null);
        assertEquals("weixin://wap/pay?prepayid=wx" + tn, shadowOf(cashier).getNextStartedActivity().getDataString());

        call(androidpay, "unionpay", "{\"tn\":\"" + tn + "\"}");
        waitUntil("UnionPay", cashier::isFinishing);
        assertEquals(tn, UnionPayRecords.lastTn());

        BuyRechargeActivity_webview again = Robolectric.buildActivity(BuyRechargeActivity_webview.class).setup().get();
        call(bridge(again, "androidpay"), "cancelpay");
        waitUntil("closed", again::isFinishing);
        assertTrue(payResults.isEmpty());
    }

    @Test
    public void payVerifyOneAsksTheRealNameBeforeTheCashier() {
        server.payVerify = "1";
        PlatformServer.User user = loggedIn();
        user.idCard = null;
        pay(6);
        Dialog gate = waitForDialogWith("pay_realname_yes2");
        View form = gate.getWindow().getDecorView();
        type(form, "pay_realname", "Tom");
        type(form, "pay_realname2", "11010519491231002X");
        click(form, "pay_realname_yes2");
        assertEquals("请输入正确的姓名！", toast());
        type(form, "pay_realname", "张三");
        click(form, "pay_realname_yes2");
        assertNotNull(started(BuyRechargeActivity_webview.class));
        assertEquals("11010519491231002X", user.idCard);
    }

    @Test
    public void payVerifyThreeLetsTheRealNameBeSkipped() {
        server.payVerify = "3";
        loggedIn();
        pay(6);
        click(waitForDialogWith("realname_back").getWindow().getDecorView(), "realname_back");
        assertNotNull(started(BuyRechargeActivity_webview.class));
    }

    @Test
    public void aRequiredRealNameOpensTheRealNameFloatBeforeTheCashier() throws Exception {
        server.payRealNameRequired = true;
        PlatformServer.User user = loggedIn();
        com.belvotia.util.Operatees.dologin(game, user.uid, user.name);
        waitUntil("login report", () -> user.uid.equals(com.belvotia.util.Conets.login_uid));
        java.lang.reflect.Field cached = RealnameFloat.class.getDeclaredField("dialog2");
        cached.setAccessible(true);
        cached.set(null, null);
        pay(6);
        Dialog form = waitForDialogWith("pay_realname2");
        type(form.getWindow().getDecorView(), "pay_realname", "张三");
        type(form.getWindow().getDecorView(), "pay_realname2", "11010519491231002X");
        click(form.getWindow().getDecorView(), "pay_realname_yes2");
        waitUntil("cashier", () -> {
            Intent next = shadowOf(game).peekNextStartedActivity();
            return next != null && BuyRechargeActivity_webview.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals("张三", user.realName);
    }

    @Test
    public void boundCardsPayThroughTheCardScreen() {
        server.rebates.add(new int[]{1, 100, 90});
        PlatformServer.User user = loggedIn();
        user.cards.add(new String[]{"b1", "6222", "工商银行储蓄卡"});
        user.cards.add(new String[]{"b2", "8888", "招商银行信用卡"});
        pay(20);
        BuyRechargeDialogActivity screen = started(BuyRechargeDialogActivity.class);
        assertEquals("工商银行", text(screen, "ledi_bank_name"));
        assertEquals("储蓄卡", text(screen, "ledi_card_name"));
        assertEquals("18", text(screen, "clwan_credit_recharge_money"));
        assertEquals("20元", text(screen, "clwan_credit_recharge_moneyold"));
        assertEquals("9折", text(screen, "ledi_credit_recharge_moneydistount"));

        screen.findViewById(id("ledi_card_btn")).performClick();
        waitUntil("code step", () -> screen.findViewById(id("ledi_card_achieve")).getVisibility() == View.VISIBLE);
        String orderId = server.orders.values().iterator().next().id;
        String first = server.codes.get(orderId);
        passTime(51);
        assertTrue(screen.findViewById(id("ledi_card_time_tv")).isClickable());
        screen.findViewById(id("ledi_card_time_tv")).performClick();
        waitUntil("code again", () -> !first.equals(server.codes.get(orderId)));

        type(screen.getWindow().getDecorView(), "ledi_card_number_edit", server.codes.get(orderId));
        screen.findViewById(id("ledi_card_btn")).performClick();
        waitUntil("unpaid", () -> !payResults.isEmpty());
        assertEquals("payFail(支付失败)", payResults.get(0));
        assertEquals("银行卡余额不足，支付失败", toast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPaidBoundCardOrderReportsSuccessAndStartsTheStatusService() {
        PlatformServer.User user = loggedIn();
        user.cards.add(new String[]{"b1", "6222", "工商银行储蓄卡"});
        pay(6);
        BuyRechargeDialogActivity screen = started(BuyRechargeDialogActivity.class);
        screen.findViewById(id("ledi_card_btn")).performClick();
        waitUntil("code step", () -> !server.codes.isEmpty());
        String orderId = server.codes.keySet().iterator().next();
        server.markPaid(orderId);
        type(screen.getWindow().getDecorView(), "ledi_card_number_edit", server.codes.get(orderId));
        screen.findViewById(id("ledi_card_btn")).performClick();
        waitUntil("paid", () -> !payResults.isEmpty());
        assertEquals("paySuccess(6)", payResults.get(0));
        Intent service = shadowOf(screen).getNextStartedService();
        assertEquals("com.test.intentservice", service.getAction());
        assertEquals(orderId, service.getStringExtra("orderid"));
    }

    private String text(Activity activity, String idName) {
        return ((TextView) activity.findViewById(id(idName))).getText().toString();
    }
}
