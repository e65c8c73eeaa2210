/*
 * Covers the H5 cashier's JavaScript bridge, the real-name gates that can come before a cashier,
 * and the bound-card payment screen. Each test logs in, asks for a payment with pay, then either
 * drives BuyRechargeActivity_webview through bridge objects looked up by name and invoked with
 * call, or steps through BuyRechargeDialogActivity by view id. Results are read from payResults,
 * from the server's orders and codes maps, and from started activities and service intents. Server
 * switches such as payVerify, payRealNameRequired and rebates are set before logging in.
 */
package com.belvotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alipay.sdk.app.AlipayAnswers;
import com.unionpay.UnionPayRecords;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

public class PaymentTest extends PaymentTestBase {

    @Test
    public void theH5CashierPaysByAlipayUnpaidThenPaid() throws Exception {
        loggedIn();
        pay(6);
        BuyRechargeActivity_webview cashier = started(BuyRechargeActivity_webview.class);
        // Element 0 is the signed payment info and element 1 the order number; the second is used
        // both for markPaid and as tn.
        String[] page = cashierPage(cashier);
        assertTrue(page[0].contains("total_amount=6"));
        Object androidpay = bridge(cashier, "androidpay");

        // The bridge takes a JSON object whose signinfo holds the signed info; with the default
        // unpaid answer this reports payFail.
        call(androidpay, "alpay", "{\"signinfo\":\"" + page[0] + "\"}");
        waitUntil("unpaid", () -> !payResults.isEmpty());
        assertEquals("payFail(支付失败)", payResults.get(0));

        // Success needs both a paid answer and the server marking the order paid before the second
        // call.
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

        // The trailing comma is dropped before the link is started, as the expected data string
        // shows.
        call(androidpay, "wxpay", "weixin://wap/pay?prepayid=wx" + tn + ",");
        waitUntil("WeChat", () -> shadowOf(cashier).peekNextStartedActivity() != null);
        assertEquals("weixin://wap/pay?prepayid=wx" + tn, shadowOf(cashier).getNextStartedActivity().getDataString());

        // unionpay reads tn from the JSON, hands it on and finishes the cashier.
        call(androidpay, "unionpay", "{\"tn\":\"" + tn + "\"}");
        waitUntil("UnionPay", cashier::isFinishing);
        assertEquals(tn, UnionPayRecords.lastTn());

        BuyRechargeActivity_webview again = Robolectric.buildActivity(BuyRechargeActivity_webview.class).setup().get();
        // cancelpay closes the cashier without any pay callback.
        call(bridge(again, "androidpay"), "cancelpay");
        waitUntil("closed", again::isFinishing);
        assertTrue(payResults.isEmpty());
    }

    @Test
    public void theCashierBridgeOpensLinksOnlyForThePayPage() throws Exception {
        loggedIn();
        pay(6);
        BuyRechargeActivity_webview cashier = started(BuyRechargeActivity_webview.class);
        Object share = bridge(cashier, "wxShare");
        // While the pay page is showing, to_Shares opens the given link.
        call(share, "to_Shares", "http://m.gamecenter.example/box");
        assertEquals("http://m.gamecenter.example/box", shadowOf(cashier).getNextStartedActivity().getDataString());

        WebView web = cashier.findViewById(id("webview_recharge"));
        // After a successful load, the WebView moves to a page that is not the cashier; from then
        // on, share, download and wxpay calls start nothing in the cashier or in the application.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl("https://www.example.com/help");
        settle();
        call(share, "to_Shares", "http://m.gamecenter.example/box");
        call(share, "cbl_box_down", "http://m.gamecenter.example/apk/gamebox.apk");
        call(bridge(cashier, "androidpay"), "wxpay", "weixin://wap/pay?prepayid=wx1,");
        settle();
        assertNull(shadowOf(cashier).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void payVerifyOneAsksTheRealNameBeforeTheCashier() {
        // With payVerify "1", login already shows the real-name dialog, dismissed here; paying
        // asks again, and only passing the form leads to the cashier.
        server.payVerify = "1";
        PlatformServer.User user = loggedIn();
        showingWith("pay_realname2").dismiss();
        pay(6);
        passRealNameForm("11010519491231002X");
        assertNotNull(started(BuyRechargeActivity_webview.class));
        assertEquals("11010519491231002X", user.idCard);
    }

    @Test
    public void payVerifyThreeLetsTheRealNameBeSkipped() {
        server.payVerify = "3";
        loggedIn();
        showingWith("pay_realname2").dismiss();
        pay(6);
        // With payVerify "3" the form has a back control that skips straight to the cashier.
        click(waitForDialogWith("realname_back").getWindow().getDecorView(), "realname_back");
        assertNotNull(started(BuyRechargeActivity_webview.class));
    }

    @Test
    public void aRequiredRealNameOpensTheRealNameFloatBeforeTheCashier() {
        server.payRealNameRequired = true;
        PlatformServer.User user = loggedIn();
        showingWith("pay_realname2").dismiss();
        pay(6);
        Dialog form = waitForDialogWith("pay_realname2");
        type(form.getWindow().getDecorView(), "pay_realname", "张三");
        type(form.getWindow().getDecorView(), "pay_realname2", "11010519491231002X");
        click(form.getWindow().getDecorView(), "pay_realname_yes2");
        // The cashier is started from the game activity once the real-name form is accepted.
        waitUntil("cashier", () -> {
            Intent next = shadowOf(game).peekNextStartedActivity();
            return next != null && BuyRechargeActivity_webview.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals("张三", user.realName);
    }

    @Test
    public void boundCardsPayThroughTheCardScreen() {
        // With a rebate rate of 90, paying 20 shows 18 (20 × 90 / 100), the old amount 20元 and a
        // 9折 label.
        server.rebates.add(new int[]{1, 100, 90});
        PlatformServer.User user = loggedIn();
        user.cards.add(new String[]{"b1", "6222", "工商银行储蓄卡"});
        user.cards.add(new String[]{"b2", "8888", "招商银行信用卡"});
        pay(20);
        BuyRechargeDialogActivity screen = started(BuyRechargeDialogActivity.class);
        // The first bound card, b1, is selected by default, and its label is split into bank and
        // card type.
        assertEquals("工商银行", text(screen, "ledi_bank_name"));
        assertEquals("储蓄卡", text(screen, "ledi_card_name"));
        assertEquals("18", text(screen, "clwan_credit_recharge_money"));
        assertEquals("20元", text(screen, "clwan_credit_recharge_moneyold"));
        assertEquals("9折", text(screen, "ledi_credit_recharge_moneydistount"));

        screen.findViewById(id("ledi_card_value_rel")).performClick();
        ListView cards = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(id("ledi_credit_listview"));
        // Clicking row 0 of the popup switches the screen to card b2, which is the bindid the
        // order is later submitted with.
        cards.getAdapter().getView(0, null, cards).findViewById(id("ledi_card_dialog_rel")).performClick();
        assertEquals("招商银行", text(screen, "ledi_bank_name"));
        assertEquals("信用卡", text(screen, "ledi_card_name"));

        // The first press submits the order and reveals the code step; the server keys that
        // order's code by the order id.
        screen.findViewById(id("ledi_card_btn")).performClick();
        waitUntil("code step", () -> screen.findViewById(id("ledi_card_achieve")).getVisibility() == View.VISIBLE);
        String orderId = server.orders.values().iterator().next().id;
        assertEquals("b2", server.last("/yeepayment/payment/bindSubmitOrder").get("bindid"));
        String first = server.codes.get(orderId);
        // Once the countdown has run out the resend view is clickable again, and pressing it
        // replaces the stored code.
        passTime(51);
        assertTrue(screen.findViewById(id("ledi_card_time_tv")).isClickable());
        screen.findViewById(id("ledi_card_time_tv")).performClick();
        waitUntil("code again", () -> !first.equals(server.codes.get(orderId)));

        type(screen.getWindow().getDecorView(), "ledi_card_number_edit", server.codes.get(orderId));
        // A correct code on an unpaid order fails with the balance toast, reports payFail and
        // finishes the screen.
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
        waitUntil("code step", () -> screen.findViewById(id("ledi_card_achieve")).getVisibility() == View.VISIBLE);
        // The only code sent so far is keyed by this order's id.
        String orderId = server.codes.keySet().iterator().next();
        // Marking the order paid before the code is submitted makes the submission succeed and
        // start the status service with that order id.
        server.markPaid(orderId);
        type(screen.getWindow().getDecorView(), "ledi_card_number_edit", server.codes.get(orderId));
        screen.findViewById(id("ledi_card_btn")).performClick();
        waitUntil("paid", () -> !payResults.isEmpty());
        assertEquals("paySuccess(6)", payResults.get(0));
        Intent service = startedService("com.test.intentservice");
        assertEquals("com.test.intentservice", service.getAction());
        assertEquals(orderId, service.getStringExtra("orderid"));
    }

}
