/*
 * Tests the real-name checks the SDK runs around login. They cover the verification form's field
 * checks and which screen hosts it, plus the per-user identity query and the success or failure
 * events sent to the host. Further tests cover the websocket that watches a forced verification,
 * the trial-end dialog that leads into the form, and role and order reports. Logins go through
 * SdkTestBase helpers, and dialogs are located by view resource names.
 */
package com.belvotia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.view.View;

import com.belvotia.SdkTestBase;
import com.belvotia.controller.QTController;
import com.belvotia.webSocket.JWebSocketClientService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Map;

import platform.PlatformServer;
import platform.RealNameSocket;

public class RealNameEnforcementTest extends SdkTestBase {
    /**
     * An id number the fake server accepts; the almost identical value typed earlier is refused by
     * the server.
     */
    private static final String ID_CARD = "11010519491231002X";

    /** The player logs in again from a new login window; the game reports that login too. */
    private void logInAgain(PlatformServer.User user) {
        Operate.login(game);
        logIn(user.name, user.password);
    }

    @Test
    public void theRealNameDialogRefusesEmptyOrWrongFieldsAndAcceptsAValidId() {
        PlatformServer.User user = loggedIn();
        Dialog dialog = waitForDialogWith("pay_realname2");
        View form = dialog.getWindow().getDecorView();
        // The form is submitted empty first, then filled one field at a time, so each refusal
        // toast is seen in the order the form checks them.
        click(form, "pay_realname_yes2");
        waitUntil("name refused", () -> "姓名不能为空".equals(toast()));
        type(form, "pay_realname", "张三");
        click(form, "pay_realname_yes2");
        waitUntil("id refused", () -> "身份证号不能为空".equals(toast()));
        // This id passes the local empty check but the server rejects it, shown only by the
        // server's toast.
        type(form, "pay_realname2", "110105194912310021");
        click(form, "pay_realname_yes2");
        waitUntil("server refused", () -> "身份信息有误，请核对后重新提交".equals(toast()));
        type(form, "pay_realname2", ID_CARD);
        click(form, "pay_realname_yes2");
        waitUntil("verified", () -> !dialog.isShowing());
        // The server's user record now holds the accepted id, proving the submit reached it.
        assertEquals(ID_CARD, user.idCard);
        // A verification made through this form sends the host no plain onEventToSendHandler call.
        assertFalse(called("onEventToSendHandler"));
    }

    @Test
    public void aLaterGameScreenShowsTheRealNameDialogOnItself() {
        PlatformServer.User user = loggedIn();
        // The first form is dismissed and a new game screen started, to check the next form
        // attaches to the newest activity.
        showingWith("pay_realname2").dismiss();
        startGame();
        logIn(user.name, user.password);
        waitUntil("real-name dialog", () -> showingWith("pay_realname2") != null);
        // A dialog's context wraps its activity, so the base context is compared with the new game
        // screen.
        assertSame(game, ((ContextWrapper) showingWith("pay_realname2").getContext()).getBaseContext());
    }

    @Test
    public void eachLoginReportChecksItsOwnUserAndAVerifiedOneSendsTheHostItsSuccessEvent() {
        PlatformServer.User first = loggedIn();
        assertEquals(first.uid, server.last("/sdk/isIdentityAuthentication").get("user_id"));
        // The second user is already verified, has a phone and no red packet pending, so this
        // login should go straight to the success event.
        PlatformServer.User second = server.addUser("player02", "secret2");
        second.phone = "13900139000";
        second.redPacketPending = false;
        second.realName = "李四";
        second.idCard = ID_CARD;
        logInAgain(second);
        waitUntil("event", () -> called("onEventToSendHandlerSuccess"));
        // Both the login report and the identity query must carry the second user's uid, not the
        // first one's.
        assertEquals(second.uid, server.last("/report/login").get("uID"));
        assertEquals(second.uid, server.last("/sdk/isIdentityAuthentication").get("user_id"));
    }

    @Test
    public void aForcedRealNameIsWatchedOverTheWebsocket() throws Exception {
        // The fake websocket server is started before login; the finally block stops it with a
        // one-second wait even if an assertion fails.
        RealNameSocket socket = new RealNameSocket(server).startAndWait();
        try {
            PlatformServer.User user = loggedIn();
            showingWith("pay_realname2").dismiss();
            // Setting verify to "1" makes the next login in this test demand real-name
            // verification and start the watch service.
            server.verify = "1";
            ServiceController<JWebSocketClientService> watch = Robolectric.buildService(JWebSocketClientService.class).create();
            // Binding is routed to this controller-built service so the SDK's bind call reaches
            // the same instance the test drives.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(game, JWebSocketClientService.class), watch.get().onBind(null));
            logInAgain(user);
            waitUntil("real-name dialog", () -> showingWith("pay_realname2") != null);
            showingWith("pay_realname2").dismiss();
            waitUntil("watch started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
            // The SDK only requests the start; the test runs startCommand by hand once that
            // request has been seen.
            watch.startCommand(0, 1);
            waitUntil("connected", () -> socket.connected(user.uid));
            // Once the socket is connected, the form is expected to be shown again.
            waitUntil("asked again", () -> showingWith("pay_realname2") != null);
            // Pushing noRealName for this uid over the socket must end in the host's failure
            // event.
            socket.push(user.uid, "noRealName");
            waitUntil("failure event", () -> called("onEventToSendHandlerFailed"));
            watch.destroy();
        } finally {
            socket.stop(1000);
        }
    }

    @Test
    public void theKickDialogLeadsToTheRealNameDialog() {
        startGame();
        // Both overloads are exercised, first without a context and then with the game screen;
        // each dialog's yes button must open the form.
        QTController.getInstance().showTrialEndDialog(false);
        Dialog kick = showingWith("pay_realname_no");
        assertNotNull(kick);
        click(kick.getWindow().getDecorView(), "pay_realname_yes");
        waitUntil("real-name dialog", () -> showingWith("pay_realname2") != null);

        showingWith("pay_realname2").dismiss();
        QTController.getInstance().showTrialEndDialog(game, true);
        Dialog again = showingWith("pay_realname_no");
        click(again.getWindow().getDecorView(), "pay_realname_yes");
        waitUntil("real-name dialog", () -> showingWith("pay_realname2") != null);
    }

    @Test
    public void roleAndOrderReportsReachTheServer() {
        PlatformServer.User user = loggedIn();
        // The role name is expected as the string2Unicode form, and the server id "3" must end up
        // in Conets.sid as the int 3.
        Operate.submitRoleInfo("r1", "勇者", "10", "3", "三区", "2", "100");
        waitUntil("role", () -> !server.roles.isEmpty());
        Map<String, String> role = server.roles.get(0);
        assertEquals("r1", role.get("roleId"));
        assertEquals(UtilOthers.string2Unicode("勇者"), role.get("roleName"));
        assertEquals(user.uid, role.get("login_uid"));
        assertEquals(3, Conets.sid);

        // Role and order reports go to separate report paths, so each is awaited by its own path.
        Operatees.roleInfo1(game, "3", "三区", "勇者", "r1", "10", "2", "1700000000");
        waitUntil("role report", () -> server.last("/report/role") != null);
        assertEquals("r1", server.last("/report/role").get("roleId"));
        Operatees.Payment(game, "3", "三区", "勇者", "r1", "cp-1", "元宝", 1, 6.0, "g1", "x", "1");
        waitUntil("order report", () -> server.last("/report/pay") != null);
        assertEquals("cp-1", server.last("/report/pay").get("cpOrderID"));
        // The pay report must carry a non-empty login uid.
        assertFalse(server.last("/report/pay").get("login_uid").isEmpty());
    }
}
