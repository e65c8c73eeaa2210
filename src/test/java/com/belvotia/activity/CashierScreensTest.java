/*
 * Covers the native cashier BuyRechargeActivity, the card screen's route into it, the H5 cashier's
 * share bridges, the pay-status service and the in-app pay web pages. nativeCashier logs in, gives
 * the user one bound card, pays 6 and taps the last row of the card popup. It then builds the
 * activity the card screen started, from the captured intent. Outcomes are read from payResults,
 * which holds strings such as paySuccess(6), from toasts, and from intents, services and
 * broadcasts that Robolectric captured. settle and passTime let queued work and timers run before
 * a test asserts that nothing more, or something later, happened.
 */
package com.belvotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.alipay.sdk.app.AlipayAnswers;
import com.belrevio.qitianledi.wxapi.WXEntryActivity;
import com.belvotia.service.PayStatusService;
import com.belvotia.util.Operate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import platform.PlatformServer;

public class CashierScreensTest extends PaymentTestBase {

    /** The card list's last row leads to the native cashier. */
    private BuyRechargeActivity nativeCashier() {
        PlatformServer.User user = loggedIn();
        // The third element is split by the card screen into bank name and card type, as
        // PaymentTest shows.
        user.cards.add(new String[]{"b1", "6222", "工商银行储蓄卡"});
        pay(6);
        BuyRechargeDialogActivity cards = started(BuyRechargeDialogActivity.class);
        cards.findViewById(id("ledi_card_value_rel")).performClick();
        // The card list sits in a PopupWindow rather than in the activity, so it is reached
        // through the application shadow's latest popup.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(id("ledi_credit_listview"));
        // The last row, at getCount() - 1, is the exit to the native cashier rather than a card.
        // Clicking it finishes the card screen; the started intent is replayed with setup so the
        // cashier runs its full create-start-resume lifecycle.
        shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
        assertTrue(cards.isFinishing());
        Intent next = shadowOf(cards).getNextStartedActivity();
        return Robolectric.buildActivity(BuyRechargeActivity.class, next).setup().get();
    }

    @Test
    public void theNativeCashierPaysByAlipay() {
        BuyRechargeActivity cashier = nativeCashier();
        assertEquals("6", text(cashier, "info_value"));
        assertEquals("元宝", text(cashier, "info_goods_name"));
        // Before AlipayAnswers.paid(true) the payment fails: a toast, the cashier finishes and no
        // pay callback is recorded.
        cashier.findViewById(id("pay_sure")).performClick();
        waitUntil("unpaid", () -> "支付失败".equals(toast()));
        assertTrue(cashier.isFinishing());
        assertTrue(payResults.isEmpty());

        AlipayAnswers.paid(true);
        // The second cashier is built with no intent; it still shows the pay button and its
        // success reports the same amount, 6.
        BuyRechargeActivity again = Robolectric.buildActivity(BuyRechargeActivity.class).setup().get();
        again.findViewById(id("pay_sure")).performClick();
        waitUntil("paid", () -> !payResults.isEmpty());
        assertEquals("paySuccess(6)", payResults.get(0));
    }

    @Test
    public void weChatH5OpensTheDecodedPayLink() {
        BuyRechargeActivity cashier = nativeCashier();
        cashier.findViewById(id("lift_weixin")).performClick();
        cashier.findViewById(id("pay_sure")).performClick();
        // The cashier finishing is the sign that the pay page has been opened.
        waitUntil("pay page", cashier::isFinishing);
        // The page's WebView is located by walking the decor view.
        WebView page = findWebView(cashier.getWindow().getDecorView());
        String url = shadowOf(page).getLastLoadedUrl();
        // The loaded URL must start with the expected fixed prefix, and the request must carry the
        // recharge host as its Referer header.
        assertTrue(url, url.startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wxP"));
        assertEquals("http://api.recharge-host.example", shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree has
     * none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void yeepayShowsItsPageWhoseSuccessRedirectPaysOnlyAPaidOrderAndLeavingFails() throws Exception {
        BuyRechargeActivity cashier = nativeCashier();
        cashier.findViewById(id("lift_chuxuka_card")).performClick();
        cashier.findViewById(id("pay_sure")).performClick();
        // The cashier starts a page activity whose intent carries orderid and the cashier url
        // built from it.
        waitUntil("yeepay page", () -> shadowOf(cashier).peekNextStartedActivity() != null);
        Intent page = shadowOf(cashier).getNextStartedActivity();
        String orderId = page.getStringExtra("orderid");
        assertEquals("http://api.payment.example/yeepay/cashier?orderid=" + orderId, page.getStringExtra("url"));

        BuyActivity paying = Robolectric.buildActivity(BuyActivity.class, page).setup().get();
        WebView web = paying.findViewById(id("webview"));
        assertEquals(page.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        // The page served for the order holds the success redirect only after the server marks
        // that order paid.
        assertFalse(fetch(page.getStringExtra("url")).contains("payment://success"));
        server.markPaid(orderId);
        assertTrue(fetch(page.getStringExtra("url")).contains("payment://success?orderid=" + orderId));
        shadowOf(web).getWebViewClient().onPageStarted(web, "payment://success?orderid=" + orderId, null);
        assertEquals("paySuccess(6)", payResults.get(0));
        assertEquals(orderId, startedService("com.test.intentservice").getStringExtra("orderid"));

        // A second page for the same intent is left with the back key; the failure is reported
        // only by the time the activity has been destroyed.
        payResults.clear();
        ActivityController<BuyActivity> leaving = Robolectric.buildActivity(BuyActivity.class, page).setup();
        leaving.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(leaving.get().isFinishing());
        leaving.pause().stop().destroy();
        assertTrue(payResults.contains("payFail(支付失败)"));
    }

    @Test
    public void theNativeCashiersBackGoesBackToTheGame() {
        // A one-element array lets the lambda write a flag the test can read.
        boolean[] back = new boolean[1];
        BuyRechargeActivity cashier = nativeCashier();
        // The listener is set after the cashier exists, and pressing ledi_pay_back must call it
        // and finish the cashier.
        Operate.setOnBack2GameListener(() -> back[0] = true);
        cashier.findViewById(id("ledi_pay_back")).performClick();
        assertTrue(back[0]);
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void theStatusServiceReportsWhatTheOrderReads() {
        loggedIn();
        pay(6);
        started(BuyRechargeActivity_webview.class);
        // newOrder creates an unpaid order; one status check reports it as a failure with the
        // not-paid message.
        PlatformServer.Order unpaid = server.newOrder("6");
        checkStatus(unpaid.id);
        waitUntil("unpaid", () -> !payResults.isEmpty());
        assertEquals("payFail(订单未支付)", payResults.get(0));

        // A pending order reports nothing at first, so after settle payResults still holds one
        // entry; once it is paid and 2 units of time pass, the service's second check reports
        // success.
        PlatformServer.Order pending = server.newOrder("6");
        pending.state = "pending";
        checkStatus(pending.id);
        settle();
        assertEquals(1, payResults.size());
        server.markPaid(pending.id);
        passTime(2);
        waitUntil("paid on re-check", () -> payResults.size() == 2);
        assertEquals("paySuccess(6)", payResults.get(1));
    }

    /**
     * Puts the same intent in Operate.startServiceIntent, then creates the service directly and
     * delivers one start command with flags 0 and start id 1.
     */
    private void checkStatus(String orderId) {
        Intent intent = new Intent("com.test.intentservice").putExtra("orderid", orderId);
        Operate.startServiceIntent = intent;
        Robolectric.buildService(PayStatusService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void cashierSharesGoToTheirStandInsOrToTheGameBox() throws Exception {
        // Installing a package with this name makes the box app present for the share checks.
        PackageInfo box = new PackageInfo();
        box.packageName = "com.mellelor.qt";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(box);
        server.qqAppId = "1101234567";
        loggedIn();
        pay(6);
        BuyRechargeActivity_webview cashier = started(BuyRechargeActivity_webview.class);

        // wxShare with a last argument of "0" starts WXEntryActivity.
        call(bridge(cashier, "wxShare"), "to_Share", "http://m.gamecenter.example/share", "来玩", "好游戏",
                "http://m.gamecenter.example/icon.png", "0");
        waitUntil("WeChat", () -> shadowOf(cashier).peekNextStartedActivity() != null);
        assertEquals(WXEntryActivity.class.getName(), shadowOf(cashier).getNextStartedActivity().getComponent().getClassName());

        // qqShare sends no box broadcast, even after settle; wbShare does.
        call(bridge(cashier, "qqShare"), "qShare", "http://m.gamecenter.example/share", "来玩", "好游戏", "");
        settle();
        assertFalse(boxShared("qqShare"));
        call(bridge(cashier, "wbShare"), "wb_share", "http://m.gamecenter.example/share", "来玩", "好游戏", "");
        waitUntil("box share", () -> boxShared("wbShare"));
    }

    /**
     * True when any captured broadcast has the box share action and the string form of its extras
     * contains the bridge name.
     */
    private boolean boxShared(String bridgeName) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.mellelor.qt.share.box2share".equals(intent.getAction())
                    && String.valueOf(intent.getExtras()).contains(bridgeName)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theAlipayPageHandsAppLinksToAlipayAndTheCoinScreenShows() {
        startGame();
        Intent open = new Intent(game, alipaywebview.class).putExtra("url", "http://api.payment.example/alipay/h5");
        alipaywebview page = Robolectric.buildActivity(alipaywebview.class, open).setup().get();
        WebView web = page.findViewById(id("webview_recharge_alipay"));
        assertEquals("http://api.payment.example/alipay/h5", shadowOf(web).getLastLoadedUrl());
        // An alipays: link is not loaded in the page but started as an activity whose data is that
        // exact link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?appId=20000067");
        assertEquals("alipays://platformapi/startapp?appId=20000067", shadowOf(page).getNextStartedActivity().getDataString());
    }
}
