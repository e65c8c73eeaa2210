/*
 * Covers SDK start-up against the fake server. A known game reports a single successful init and
 * opens the login window, while an unknown game id reports failure and opens nothing. A pending
 * update shows its dialog in place of any init result, and an enabled notice must be dismissed
 * before the login window opens. Each test starts the game, waits for the first visible outcome,
 * then settles queued work before checking the host callbacks.
 */
package com.belvotia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.belvotia.SdkTestBase;
import com.belvotia.activity.MainPagerActivityDialog;
import com.belvotia.view.Ledi_dialog;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

public class OperateInitTest extends SdkTestBase {

    @Test
    public void initReadsTheManifestIdsReportsSuccessOnceAndOpensTheLoginWindow() {
        startGame();
        waitUntil("login window", () -> showing(MainPagerActivityDialog.class) != null);
        // Settling runs leftover queued work, so a duplicate init callback would still be caught
        // by the exact list comparison below.
        settle();
        assertEquals(Arrays.asList("onInitResult(true)"), game.callbacks);
        Map<String, String> init = server.last("/sdk/api");
        assertEquals("1001", Conet.gid);
        assertEquals("2001", init.get("channel_id"));
        // The raw init reply is cached in preferences under this key; the test expects it to
        // contain an "r" field of 0.
        assertTrue(((String) SPUtils.get(game, "key_init_server_info_json", "")).contains("\"r\":0"));
        Operate.onDestroy();
    }

    @Test
    public void anUnknownGameGivesInitFalseAndNoLoginWindow() {
        server.gameId = "9999";
        startGame();
        waitUntil("init result", () -> !game.callbacks.isEmpty());
        settle();
        assertEquals(Arrays.asList("onInitResult(false)"), game.callbacks);
        assertNull(showing(MainPagerActivityDialog.class));
    }

    @Test
    public void anUpdateShowsTheUpdateDialogInsteadOfTheInitResult() {
        server.updateUrl = "http://api.gamecenter.example/apk/game-2.0.apk";
        server.updateMessage = "修复了若干问题";
        startGame();
        waitUntil("update dialog", () -> showing(AlertDialog.class) != null);
        AlertDialog update = showing(AlertDialog.class);
        assertEquals("修复了若干问题", ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        settle();
        // While the update dialog is up, the host must receive no init callback at all, neither
        // true nor false.
        assertTrue(game.callbacks.isEmpty());
    }

    @Test
    public void aGameNoticeComesBeforeTheLoginWindow() {
        server.noticeStatus = 1;
        server.notice = "今晚停服维护";
        startGame();
        waitUntil("notice", () -> showing(Ledi_dialog.class) != null);
        Ledi_dialog notice = showing(Ledi_dialog.class);
        assertEquals("今晚停服维护", ((TextView) view(notice, "c1wan_log_text")).getText().toString());
        assertNull(showing(MainPagerActivityDialog.class));
        // Clicking the notice button is what opens the login window, checked right after the click
        // without waiting.
        click(notice.getWindow().getDecorView(), "c1wan_log_dialog_btn");
        assertTrue(showing(MainPagerActivityDialog.class) != null);
    }
}
