/*
 * Plays a scripted session. AndroidHost launches the app, then each line of the Lua call file goes
 * through MainActivity.CallSDK, and the host pumps Android before the new callbacks, heartbeat log
 * lines, latest toast and top activity are printed. When a call leaves the login screen on top,
 * the player's privacy consent and guest login are played before output is collected. The host is
 * closed in finally, so the heartbeat loop and the server stop even when a call throws.
 */
package com.beltavo.sdk;

import android.app.Activity;

import com.galvolin.ui.origin.OriginalLoginActivity;
import com.galvolin.utils.TR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: the stand-in server, the app launched as Android does, and the game's part played
 * from a file of Lua calls (-Dlua=FILE, examples/lua-calls.txt by default). It prints each call's
 * result, each Lua callback, what the heartbeat logs and the activity on top. On the login screen
 * it plays the player's guest login.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void run() throws Exception {
        AndroidHost host = new AndroidHost();
        try {
            MainActivity main = host.launch();
            System.out.println("started; on top: " + name(host.top()));
            // ShadowToast keeps returning the latest toast until another replaces it, so a toast
            // is printed only when its text differs from the last one printed.
            String lastToast = null;
            // Index of the first HeartbeatManager log entry not yet printed; ShadowLog keeps every
            // entry, so only the entries past this index are new.
            int heartbeatLogs = 0;
            for (String line : Files.readAllLines(Paths.get(System.getProperty("lua", "examples/lua-calls.txt")), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // The line is split on whitespace into at most three parts, so spaces inside the
                // JSON survive. For example, "SDKTianCiAndroid login {"a": 1}" gives module,
                // function and the whole JSON, and a two-word line is called with "{}".
                String[] call = line.split("\\s+", 3);
                System.out.println("lua> " + line);
                String result = main.CallSDK(call[0], call[1], call.length > 2 ? call[2] : "{}");
                if (!result.isEmpty()) {
                    System.out.println("  returns " + result);
                }
                host.pump(1500);
                if (host.top() instanceof OriginalLoginActivity) {
                    System.out.println("player> agrees to the privacy terms and taps guest login");
                    host.agreePrivacy();
                    host.click(TR.id.gg_btn_guest_login);
                    host.pump(3000);
                }
                for (String message : host.newMessages()) {
                    System.out.println("  callback " + message);
                }
                java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HeartbeatManager");
                for (; heartbeatLogs < logs.size(); heartbeatLogs++) {
                    // Only the first line of each message is printed, because Debug appends a
                    // logged Throwable's stack trace after a newline.
                    System.out.println("  heartbeat " + logs.get(heartbeatLogs).msg.lines().findFirst().orElse(""));
                }
                String toast = ShadowToast.getTextOfLatestToast();
                if (toast != null && !toast.equals(lastToast)) {
                    System.out.println("  toast " + toast);
                    lastToast = toast;
                }
                System.out.println("  on top: " + name(host.top()));
            }
        } finally {
            host.close();
        }
    }

    private static String name(Activity activity) {
        return activity == null ? "none" : activity.getClass().getName();
    }
}
