/*
 * Runs the game's launch Activity under Robolectric against a local PlatformServer and prints what
 * the SDK showed. The test starts the server, builds the Activity through setup so that onCreate
 * starts the SDK, and polls the main looper until a dialog is showing. It then prints the recorded
 * callbacks and walks the top dialog's view tree. The server is stopped in the finally block, even
 * when waiting or printing throws.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import platform.PlatformServer;

/**
 * Starts the platform stand-in server and the game under Robolectric, waits for the SDK's login
 * window and prints the game's callbacks and the texts of the SDK window on top.
 * Run: mvn -B -q test -Dtest=GameRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameRunner {

    @Test
    public void run() throws Exception {
        PlatformServer server = new PlatformServer().start();
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            Dialog window = null;
            // Up to 200 rounds of 50 ms each, about ten seconds; the loop ends as soon as a
            // showing dialog is found.
            for (int i = 0; i < 200 && window == null; i++) {
                Thread.sleep(50);
                // Runs the tasks queued on the main looper so far; results posted there from other
                // threads are only handled here.
                shadowOf(Looper.getMainLooper()).idle();
                Dialog latest = ShadowDialog.getLatestDialog();
                // A dialog that was created but has already been dismissed does not count, so the
                // loop keeps waiting.
                window = latest != null && latest.isShowing() ? latest : null;
            }
            System.out.println("[runner] game callbacks: " + game.callbacks);
            System.out.println("[runner] SDK window on top:");
            if (window != null) {
                print(window.getWindow().getDecorView());
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first walk: a view that is not VISIBLE skips its whole subtree, and a TextView prints
     * its text, or its hint in brackets when the text is empty.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0 || hint != null) {
                System.out.println("[runner]   " + (text.length() > 0 ? text : "(" + hint + ")"));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
