/*
 * Each test builds a fresh AndroidHost and, where the case needs it, sets the server's
 * check_update answer. It then drives the app through launch, Lua calls or taps, and checks
 * dialogs, toasts, external intents, Lua callbacks and request counts. tearDown resets the
 * DynamicConfig fields the tests set, since they are static and would carry into the next test,
 * before it closes the host.
 */
package com.beltavo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.ui.PrivacyActivity;
import com.galvolin.ui.SplashActivity;
import com.galvolin.utils.DynamicConfig;
import com.galvolin.utils.TR;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Start and platform jobs: the splash, privacy consent, version check, exit, customer service and
 * the privacy protocol, as the game and the player reach them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {

    private AndroidHost host;

    @Before
    public void setUp() throws Exception {
        host = new AndroidHost();
    }

    @After
    public void tearDown() {
        DynamicConfig.setPrivacyClose(false);
        DynamicConfig.csInfo = null;
        DynamicConfig.csUrl = null;
        host.close();
    }

    /**
     * The data defaults privacy_close, close_heartbeat and close_heartbeat_auth to "1", and the
     * name/value pairs override or add keys in order. For example, (0, "privacy_close", "0") sends
     * ret 0 with consent on and both heartbeat flags still "1".
     */
    private void checkUpdateAnswers(int ret, String... pairs) throws Exception {
        JSONObject data = new JSONObject().put("privacy_close", "1").put("close_heartbeat", "1").put("close_heartbeat_auth", "1");
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        host.server.setCheckUpdate(ret, data);
    }

    /** Runs the task while System.exit is refused, and returns the status it asked for, or null. */
    private Integer exitStatusOf(Runnable task) {
        Integer[] status = new Integer[1];
        SecurityManager previous = System.getSecurityManager();
        // checkExit records the code and throws, so System.exit returns into the test instead of
        // ending the JVM. checkPermission allows everything, which lets the manager be replaced
        // again in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int code) { status[0] = code; throw new SecurityException("exit " + code); }
            @Override public void checkPermission(java.security.Permission perm) { }
        });
        try {
            task.run();
        } catch (SecurityException expected) {
            // the exit was stopped here
        } finally {
            // Restored in finally, so later tests run under the previous manager even when the
            // task throws something other than SecurityException.
            System.setSecurityManager(previous);
        }
        return status[0];
    }

    @Test
    public void splashShowsItsImagesThenTheMainActivity() {
        MainActivity main = host.launch();
        // launch opened the splash first, and it must be finishing once the main activity has
        // taken over.
        SplashActivity splash = (SplashActivity) host.activities.get(0);
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(((BitmapDrawable) ((ImageView) root.getChildAt(0)).getDrawable()).getBitmap());
        assertTrue(splash.isFinishing());
        assertSame(main, UnityPlayer.currentActivity);
        // A normal start makes exactly one version check.
        assertEquals(1, host.server.received("/api/server/check_update").size());
    }

    @Test
    public void privacyConsentIsAskedOnceAndStored() throws Exception {
        checkUpdateAnswers(0, "privacy_close", "0");
        host.activities.clear();
        host.startApp();
        host.pumpUntil(() -> host.activities.size() > 1, 5000);
        // With privacy_close "0", the consent dialog comes up and Unity has not yet started.
        assertTrue(host.pumpUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        assertNull(UnityPlayer.currentActivity);
        ShadowDialog.getLatestDialog().findViewById(TR.id.gg_button_agree).performClick();
        assertTrue(host.pumpUntil(() -> UnityPlayer.currentActivity != null, 5000));
        Dialog consent = ShadowDialog.getLatestDialog();
        // Cleared, like the activity list, so that launch waits for the new start's main activity
        // and indexes it as activities.get(1).
        UnityPlayer.currentActivity = null;
        host.activities.clear();
        host.launch();
        // No new dialog on the second start, so the latest is still the first consent dialog,
        // which shows that the answer was stored.
        assertSame(consent, ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingPrivacyExitsAfterASecond() throws Exception {
        checkUpdateAnswers(0, "privacy_close", "0");
        host.startApp();
        host.pumpUntil(() -> ShadowDialog.getLatestDialog() != null, 5000);
        ShadowDialog.getLatestDialog().findViewById(TR.id.gg_button_refuse).performClick();
        // The exit follows the refusal after a delay, so the pumping itself runs under
        // exitStatusOf, and status 0 must come within 1.5 s.
        assertEquals(Integer.valueOf(0), exitStatusOf(() -> host.pump(1500)));
    }

    @Test
    public void updateAnswerShowsTheUpdateDialog() throws Exception {
        // ret 1 with a download URL asks for an update, which blocks the start: the dialog shows
        // and Unity never gets an activity.
        checkUpdateAnswers(1, "download_url", "http://127.0.0.1/game.apk");
        host.startApp();
        assertTrue(host.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        assertNull(UnityPlayer.currentActivity);
    }

    @Test
    public void serverErrorOffersRetryWhichChecksAgain() throws Exception {
        // ret -500 makes the check fail. The answer is switched to 0 before retry is tapped, so
        // the second check lets the game start, and the server has seen two requests.
        checkUpdateAnswers(-500);
        host.startApp();
        assertTrue(host.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        checkUpdateAnswers(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.pumpUntil(() -> UnityPlayer.currentActivity != null, 5000));
        assertEquals(2, host.server.received("/api/server/check_update").size());
    }

    @Test
    public void exitDialogAnswersLua() {
        host.launch();
        // An exit dialog whose screen is destroyed blocks no later one.
        org.robolectric.android.controller.ActivityController<android.app.Activity> gone =
                org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup();
        GalvolinPlatform.exit(gone.get(), null);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        gone.pause().stop().destroy();
        host.lua("exitGame", "{}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, dialog);
        // Cancel answers Lua with _OnCancelExit, and confirm on a fresh dialog answers
        // _OnExitGame.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(host.awaitCallback("_OnCancelExit", 2000));
        host.lua("exitGame", "{}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(host.awaitCallback("_OnExitGame", 2000));
    }

    @Test
    public void customerServiceShowsInfoOrTheBrowserOrNotYet() {
        host.launch();
        host.lua("ShowCustomerService", "{}");
        // With neither csUrl nor csInfo set, the call only shows this toast.
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
        DynamicConfig.csUrl = "http://127.0.0.1/help";
        host.lua("ShowCustomerService", "{}");
        // With only csUrl set, the URL leaves the app as a view intent, the newest entry in
        // host.external.
        assertEquals(android.net.Uri.parse("http://127.0.0.1/help"), host.external.get(host.external.size() - 1).getData());
        // csUrl is still set here, so the dialog showing csInfo shows that csInfo takes precedence
        // when both are present.
        DynamicConfig.csInfo = "QQ 10000";
        host.lua("ShowCustomerService", "{}");
        assertEquals("QQ 10000", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void privacyProtocolIsShownReadOnly() {
        host.launch();
        host.lua("showPrivacyProtocol", "{}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.webkit.WebView page = dialog.findViewById(TR.id.gg_webview_dialog_show_privacy);
        // A link tapped in the protocol page goes to the WebView client, which opens
        // PrivacyActivity inside the app; one step lets the host open it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1/terms");
        host.step();
        assertTrue(host.top() instanceof PrivacyActivity);
        // Agreeing only closes the dialog, as it is shown for reading.
        dialog.findViewById(TR.id.gg_button_show_privacy_agree).performClick();
        assertTrue(!dialog.isShowing());
    }
}
