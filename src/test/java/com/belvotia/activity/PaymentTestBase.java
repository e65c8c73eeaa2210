/*
 * Base for payment tests. pay() starts a purchase through Operate.payMoney with a fixed zone, role
 * and extra text, and the shared callBack records each answer the game would get as a string in
 * payResults. started() takes the Activity the SDK asked the system for and builds it. bridge()
 * and call() reach the cashier WebView's JavaScript bridges by reflection, and cashierPage() pulls
 * the signinfo and tn values out of the loaded page. After every test the Alipay answer goes back
 * to paid(false).
 */
package com.belvotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.AlipayAnswers;
import com.belvotia.SdkTestBase;
import com.belvotia.util.Operate;
import com.belvotia.util.Sdk44755PayCallBack;

import org.junit.After;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Pays as a game does and catches what the game is told. */
public abstract class PaymentTestBase extends SdkTestBase {
    /**
     * Holds the answers in arrival order, for example [paySuccess(6), payFail(x)]; it is
     * synchronized so a callback thread and the test thread can share it.
     */
    protected final List<String> payResults = Collections.synchronizedList(new ArrayList<String>());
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

    protected void pay(int money) {
        Operate.payMoney("一区", game, 1, money, "extra1", callBack);
    }

    /** The system starts the Activity the SDK asked for. */
    protected <T extends Activity> T started(Class<T> type) {
        // The wait comes first because the SDK may ask for the Activity later. peek leaves the
        // intent queued, and get then removes it, so the next started() reads the following one.
        waitUntil(type.getSimpleName(), () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The Activity is built with the very intent the SDK sent, so its extras reach onCreate;
        // setup() runs create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A bridge of the cashier's WebView once the page it loaded has started. */
    protected Object bridge(Activity cashier, String name) {
        WebView web = cashier.findViewById(id("webview_recharge"));
        // onPageStarted is fired by hand for the last loaded URL, because a shadow WebView runs no
        // page lifecycle itself. The bridge is looked up only after that.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        return shadowOf(web).getJavascriptInterface(name);
    }

    protected static void call(Object bridge, String method, String... args) throws Exception {
        // Every argument is a String, so the method is found by its name plus args.length String
        // parameters; call(b, "m", "x", "y") finds m(String, String). Any exception the method
        // throws arrives wrapped by invoke.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        bridge.getClass().getMethod(method, types).invoke(bridge, (Object[]) args);
    }

    /** What the cashier page hands the bridge: fetched as the WebView would load it. */
    protected String[] cashierPage(BuyRechargeActivity_webview cashier) throws Exception {
        String page = fetch(shadowOf((WebView) cashier.findViewById(id("webview_recharge"))).getLastLoadedUrl());
        Matcher sign = Pattern.compile("signinfo:\"([^\"]+)\"").matcher(page);
        Matcher tn = Pattern.compile("tn:\"([^\"]+)\"").matcher(page);
        // The test fails if either field is absent; && skips tn.find() when sign.find() already
        // failed.
        assertTrue(sign.find() && tn.find());
        return new String[]{sign.group(1), tn.group(1)};
    }

    protected String text(Activity activity, String idName) {
        return ((TextView) activity.findViewById(id(idName))).getText().toString();
    }
}
