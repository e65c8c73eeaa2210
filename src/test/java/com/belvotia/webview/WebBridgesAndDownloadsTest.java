/*
 * Tests the JavaScript bridges of the SDK's web page activity, along with the download, install,
 * account-sync, update and notice paths around it. Each page test starts the game, waits for init,
 * builds the activity, then finds a bridge on the web view by name and invokes it by reflection.
 * Answers come back either as return values or as the last javascript: URL the activity loaded,
 * which is how it calls the page. Services are built with Robolectric and bound by hand so the
 * code under test reaches those exact instances.
 */
package com.belvotia.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import com.belvotia.SdkTestBase;
import com.belvotia.db.UserAccountDao;
import com.belvotia.floatwindow.activity.WebActivity;
import com.belvotia.service.DownLoadService;
import com.belvotia.service.NotificationService;
import com.belvotia.util.SPUtils;
import com.belvotia.webview.downloader.dbcontrol.FileHelper;
import com.mellelor.qt.receiver.UserAccountReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

public class WebBridgesAndDownloadsTest extends SdkTestBase {
    private static final String APK = "http://m.gamecenter.example/apk/game-2.0.apk";

    /**
     * Waits until the host has an init callback, then creates, starts and resumes the web
     * activity.
     */
    private ActivityController<WebActivity> page() {
        startGame();
        waitUntil("init", () -> !game.callbacks.isEmpty());
        return Robolectric.buildActivity(WebActivity.class).setup();
    }

    /**
     * Bridges are registered on the view with resource id mWebView; an unregistered name gives
     * null.
     */
    private Object bridge(WebActivity page, String name) {
        return shadowOf((WebView) page.findViewById(id("mWebView"))).getJavascriptInterface(name);
    }

    /**
     * Picks the first public method with the given name and argument count, so overloads of equal
     * arity are not told apart. If none matches, it throws NoSuchMethodException; for example,
     * call(android, "hasPackage", "x") matches a one-argument hasPackage.
     */
    private static Object call(Object bridge, String method, Object... args) throws Exception {
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /**
     * The activity answers the page by loading javascript: URLs, so the last loaded URL is its
     * latest answer.
     */
    private String lastJs(WebActivity page) {
        return shadowOf((WebView) page.findViewById(id("mWebView"))).getLastLoadedUrl();
    }

    @Test
    public void aPageDownloadIsFetchedReadsAsDownloadedAndItsInstallIsReported() throws Exception {
        ActivityController<WebActivity> controller = page();
        WebActivity page = controller.get();
        ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class).create();
        // Routes the page's bind request to this service instance, which performs the download.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(page, DownLoadService.class), service.get().onBind(null));
        call(bridge(page, "android"), "jsCallAndroid", "cmd_download", "http://m.gamecenter.example/apk/gamebox.apk");
        // The file name comes from the URL's last path segment and is saved under the helper's
        // base folder.
        File apk = new File(FileHelper.getBaseFilePath(), "gamebox.apk");
        waitUntil("downloaded", apk::exists);
        NotificationManager notifications = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download must create the app_update_id notification channel.
        assertTrue(notifications.getNotificationChannel("app_update_id") != null);
        waitUntil("installer", () -> shadowOf(page).peekNextStartedActivity() != null);
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        Object isAvilible = bridge(page, "isAvilible");
        String states = (String) call(isAvilible, "getAllPackageStatusList");
        // Before install, the box package is listed as downloaded but not installed.
        assertTrue(states, states.contains("{\"packageName\":\"com.mellelor.qt\",\"localStatus\":\"downloaded_not_install\""));
        // isAvilivle joins this app's package and the box package with "+".
        assertEquals("com.belrevio.qitianledi+com.mellelor.qt", call(isAvilible, "isAvilivle"));

        PackageInfo box = new PackageInfo();
        box.packageName = "com.mellelor.qt";
        // The package is installed in the shadow manager, then pause and resume are cycled; the
        // activity reports the install to the page after resuming.
        shadowOf(page.getPackageManager()).installPackage(box);
        controller.pause().resume();
        waitUntil("install result", () -> lastJs(page).startsWith("javascript:onAndroidCallJs('cmd_install'"));
        assertEquals("javascript:onAndroidCallJs('cmd_install','{\"apkName\":\"gamebox.apk\",\"installStatus\":\"success\"}')", lastJs(page));
        service.destroy();
    }

    @Test
    public void anInstallPathOutsideTheDownloadFolderIsRefused() throws Exception {
        WebActivity page = page().get();
        // The relative path leads out of the download folder; the page gets a fail result naming
        // only the file, and no installer starts.
        call(bridge(page, "android"), "jsCallAndroid", "cmd_install", "../../data/evil.apk");
        assertEquals("javascript:onAndroidCallJs('cmd_install','{\"apkName\":\"evil.apk\",\"installStatus\":\"fail\"}')", lastJs(page));
        assertTrue(shadowOf(page).peekNextStartedActivity() == null);
    }

    @Test
    public void theOtherPageCommandsOpenAppsAndKeepThePackageList() throws Exception {
        WebActivity page = page().get();
        Object android = bridge(page, "android");
        // cmd_init_all_package_name stores the JSON array unchanged in preferences.
        call(android, "jsCallAndroid", "cmd_init_all_package_name", "[\"com.example.other\"]");
        assertEquals("[\"com.example.other\"]", SPUtils.get(page, "key_server_package_name_array", ""));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(page.getPackageManager()).installPackage(other);
        // A launcher intent is resolved for the package so cmd_open_apk has a main activity to
        // start.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.other");
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = "com.example.other";
        main.activityInfo.name = "com.example.other.Main";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(launch, main);
        call(android, "jsCallAndroid", "cmd_open_apk", "com.example.other");
        assertEquals("com.example.other", shadowOf(page).getNextStartedActivity().getComponent().getPackageName());
        // hasPackage answers 1 for an installed package and 2 for an absent one.
        assertEquals(1, call(android, "hasPackage", "com.example.other"));
        assertEquals(2, call(android, "hasPackage", "com.example.absent"));
        // cmd_close_page finishes the activity rather than just hiding the page.
        call(android, "jsCallAndroid", "cmd_close_page", "");
        assertTrue(page.isFinishing());
    }

    @Test
    public void thePackageVersionAndAccountBridgesAnswerThePage() throws Exception {
        WebActivity page = page().get();
        Object isAvilible = bridge(page, "isAvilible");
        String states = (String) call(isAvilible, "getAllPackageStatusList");
        // Before any download the box package reads not_download, while the host game itself reads
        // installed.
        assertTrue(states, states.contains("{\"packageName\":\"com.mellelor.qt\",\"localStatus\":\"not_download\""));
        assertTrue(states, states.contains("\"packageName\":\"com.belrevio.qitianledi\",\"localStatus\":\"installed\""));
        call(isAvilible, "gethzPackage");
        // With the box absent, gethzPackage answers by calling download_gamebox('2') on the page.
        waitUntil("box state", () -> "javascript:download_gamebox('2')".equals(lastJs(page)));
        assertEquals("1.0", call(bridge(page, "version"), "getVersion"));

        Object login = bridge(page, "login");
        // Saving and deleting run as queued work, so each is settled before the list is read.
        call(login, "saveOrUpdateUser", "player09", "pw999999", 10);
        settle();
        assertTrue(((String) call(login, "getUserList")).contains("\"userName\":\"player09\""));
        call(login, "deleteUserByName", "player09");
        settle();
        // Deleting the only stored user leaves an empty JSON array.
        assertEquals("[]", call(login, "getUserList"));
    }

    @Test
    public void accountBroadcastsFromOtherAppsSaveDeleteAndSync() {
        startGame();
        Context app = RuntimeEnvironment.getApplication();
        // Each broadcast is addressed to this app's package and followed by settle, since the
        // receiver's work runs queued.
        app.sendBroadcast(UserAccountReceiver.buildSaveIntent(app.getPackageName(), "boxuser1", "pw111111", 30));
        settle();
        assertEquals("boxuser1", UserAccountDao.getLastOne(app).getUserName());
        // A sync request naming the box as sender must be answered with that package's save
        // broadcast, carrying the stored accounts as JSON.
        Intent sync = UserAccountReceiver.buildSyncIntent(app, app.getPackageName()).putExtra("key_package_name_from", "com.mellelor.qt");
        app.sendBroadcast(sync);
        settle();
        boolean answered = false;
        // All sent broadcasts are scanned, since their order and count are not fixed.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            answered |= "com.mellelor.qt.user.account.sync.save".equals(sent.getAction())
                    && sent.getStringExtra("key_user_entity_json").contains("boxuser1");
        }
        assertTrue(answered);
        app.sendBroadcast(UserAccountReceiver.buildDeleteIntent(app.getPackageName(), "boxuser1"));
        settle();
        assertTrue(UserAccountDao.queryAll(app).isEmpty());
    }

    @Test
    public void anUpdateIsDownloadedAndHandedToTheInstaller() {
        server.updateUrl = APK;
        startGame();
        waitUntil("update dialog", () -> showing(AlertDialog.class) != null);
        // Accepting the update starts the download, which ends in an ACTION_VIEW intent for a file
        // in the 44755game folder.
        showing(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("installer", () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(install.getDataString().endsWith("/44755game/game-2.0.apk"));
        // The downloaded file must parse as a package archive of this same app.
        assertEquals(game.getPackageName(), game.getPackageManager().getPackageArchiveInfo(install.getData().getPath(), 0).packageName);
    }

    @Test
    public void theNewestNoticeIsPostedOnceAndOpensItsLink() {
        // One notice with a title, text, time and link.
        server.notices.add(new String[]{"新服开启", "今晚8点新服", "2026-12-18 10:00", "http://m.gamecenter.example/notice/1"});
        startGame();
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating the service starts the notice fetch; the first run must post exactly one
        // notification.
        Robolectric.buildService(NotificationService.class).create();
        waitUntil("notice", () -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("http://m.gamecenter.example/notice/1", shadowOf(notice.contentIntent).getSavedIntent().getDataString());

        // The notifications are cleared and the service is created again. The second request sends
        // the time of the last notice shown, and the same notice must not be posted a second time.
        notifications.cancelAll();
        Robolectric.buildService(NotificationService.class).create();
        waitUntil("asked again", () -> "2026-12-18 10:00".equals(server.last("/sdk/api").get("time")));
        settle();
        assertFalse(shadowOf(notifications).getAllNotifications().size() > 0);
    }
}
