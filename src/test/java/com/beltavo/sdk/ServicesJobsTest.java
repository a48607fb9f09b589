/*
 * Exercises the platform beyond login: pause and resume turned into platform events, the periodic
 * adult-status checks and heartbeats that stop in the background, the remaining static
 * GalvolinPlatform calls, and the statistics, referrer and download components. Each test builds
 * its own AndroidHost and launches it itself, because one test must set the server's check-update
 * answer before launch. tearDown stops the anti-addiction checker and turns identity
 * authentication off in static config before closing the host, so timers and flags from one test
 * don't run into the next.
 */
package com.beltavo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.OwnedProductRequestListener;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.Product;
import com.galvolin.event.Handle;
import com.galvolin.event.exevent.ActivityPauseEvent;
import com.galvolin.event.exevent.ActivityResumeEvent;
import com.galvolin.event.handler.CheckUserTypeHandler;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.service.DownloadService;
import com.galvolin.service.GalvolinService;
import com.galvolin.ui.PermissionSetActivity;
import com.galvolin.utils.DynamicConfig;
import com.galvolin.utils.TR;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lifecycle forwarding, the platform's other public calls, and the services and receivers the
 * manifest declares.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {

    private AndroidHost host;
    /**
     * Callback names in arrival order; tests compare it with exact lists, so a duplicate or extra
     * callback fails the test.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new AndroidHost();
    }

    @After
    public void tearDown() {
        // The finally closes the host even if the static cleanup above throws.
        try {
            GalvolinController.getInstance().antiAddictionChecker.stopCheck();
            DynamicConfig.setIdentityAuthenticationEnable(false);
        } finally {
            host.close();
        }
    }

    /**
     * Counts the status-check requests the fake server has received so far; within one test the
     * count only grows.
     */
    private int statusChecks() {
        return host.server.received("/api/adult/check_user_status").size();
    }

    /**
     * Heartbeats are counted from HeartbeatManager log lines that begin with sendMessage.
     */
    private long heartbeats() {
        return ShadowLog.getLogsForTag("HeartbeatManager").stream().filter(log -> log.msg.startsWith("sendMessage")).count();
    }

    @Test
    public void lifecycleReachesThePlatformAndBackgroundStopsTheChecks() throws Exception {
        // Both close flags at 0 and both intervals at 1 make the heartbeat and the status check
        // run often enough to be seen within seconds. The answer is set before launch so the
        // launched platform gets it.
        host.server.setCheckUpdate(0, new JSONObject().put("privacy_close", "1").put("close_heartbeat", "0").put("heartbeat_time", 1)
                .put("close_heartbeat_auth", "0").put("heartbeat_auth_time", 1).put("required_login", true));
        host.launch();
        // Registered after launch, so only the pause and resume below land in calls.
        GalvolinController.getInstance().getEventManager().registerEventHandler(new EventHandler() {
            @Handle(ActivityPauseEvent.class) private void paused(ActivityPauseEvent e) { calls.add("pause"); }
            @Handle(ActivityResumeEvent.class) private void resumed(ActivityResumeEvent e) { calls.add("resume"); }
        });
        ActivityController<? extends Activity> game = host.controllers.get(host.main);
        game.pause().resume();
        assertEquals(List.of("pause", "resume"), calls);

        host.smsLogin("13300000001");
        // Waiting for at least two of each shows the repeating schedules are running, not just a
        // first call at login.
        assertTrue(host.pumpUntil(() -> statusChecks() >= 2 && heartbeats() >= 2, 4000));
        // Pause plus stop is the background transition. The first 1.5 s lets any request already
        // under way finish before the counts are taken; the next 2 s must add none.
        game.pause().stop();
        host.pump(1500);
        int checks = statusChecks();
        long beats = heartbeats();
        host.pump(2000);
        assertEquals(checks, statusChecks());
        assertEquals(beats, heartbeats());
        // Restart and resume must start both schedules again, shown by both counts passing the
        // saved values.
        game.restart().resume();
        assertTrue(host.pumpUntil(() -> statusChecks() > checks && heartbeats() > beats, 3000));
    }

    @Test
    public void otherPublicCalls() {
        host.launch();
        assertEquals("1001", GalvolinPlatform.getAppID());
        assertFalse(GalvolinPlatform.isSupportSubscribe(host.main));
        // Both listeners are expected to answer before the assert with no pumping: CheckUserType
        // with closed, and requestOwnedProducts with failure code -1.
        GalvolinPlatform.CheckUserType(host.main, new CheckUserTypeHandler() {
            @Override protected void onCheckUserSuccess(int userType) { calls.add("type " + userType); }
            @Override protected void onCheckUserFailed(String errorMessage) { calls.add("failed"); }
            @Override protected void onClosedCheckUser() { calls.add("closed"); }
        });
        GalvolinPlatform.requestOwnedProducts(new OwnedProductRequestListener() {
            @Override public void onFailed(int errCode, String msg) { calls.add("owned " + errCode); }
            @Override public void onSuccess(List<Product> ownedProductList) { calls.add("owned"); }
        });
        assertEquals(List.of("closed", "owned -1"), calls);
        GalvolinPlatform.permissionSet(host.main);
        host.step();
        // permissionSet starts PermissionSetActivity, which is the top activity only after one
        // looper step.
        assertTrue(host.top() instanceof PermissionSetActivity);
        TextView setting = host.view(TR.id.gg_permission_setting);
        // A positive width shows the setting button was laid out, not only inflated.
        assertTrue(setting.isShown() && setting.getWidth() > 0);
        host.click(TR.id.gg_permission_setting);
        Intent opened = host.external.get(host.external.size() - 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        // The settings screen opened is the app details page for the app's own package.
        assertEquals("package:com.beltavo.sdk", opened.getDataString());
        // After release, getInstance must throw a RuntimeException. If it returns instead, the
        // AssertionError is thrown; it is an Error, so the catch doesn't swallow it.
        GalvolinPlatform.release();
        try {
            GalvolinPlatform.getInstance();
            throw new AssertionError("still there after release");
        } catch (RuntimeException expected) {
            // released
        }
    }

    @Test
    public void statServiceLogsLifecycleAndTheReferrerIsSent() {
        host.launch();
        // Launch started GalvolinService; the test takes that exact intent and builds the service
        // from it itself.
        Intent started = shadowOf(host.main.getApplication()).getNextStartedService();
        assertEquals(GalvolinService.class.getName(), started.getComponent().getClassName());
        host.smsLogin("13300000002");
        Robolectric.buildService(GalvolinService.class, started).create().startCommand(0, 1);
        // Any pingback whose event name begins with lifecycle_ counts as the service's lifecycle
        // record reaching the server.
        assertTrue(host.pumpUntil(() -> host.server.received("/api/pingback/event").stream()
                .anyMatch(p -> p.get("event_name").startsWith("lifecycle_")), 3000));
        // The referrer broadcast is limited to the app's package and should come back as an
        // install_referrer pingback.
        host.main.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage("com.beltavo.sdk")
                .putExtra("referrer", "utm_source=store"));
        assertTrue(host.pumpUntil(() -> host.server.received("/api/pingback/event").stream()
                .anyMatch(p -> "install_referrer".equals(p.get("event_name"))), 3000));
        // Destroyed before its worker has opened the log.
        Robolectric.buildService(GalvolinService.class, started).create().destroy();
    }

    @Test
    public void downloadShowsProgressAndTheFinishedApkIsInstalled() {
        host.launch();
        // The test never fetches this loopback address; it ends the download itself by sending the
        // completion broadcast below.
        Intent start = new Intent(host.main, DownloadService.class).putExtra("download_url", "http://127.0.0.1/game.apk");
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(TR.id.gg_download_title));
        // The service keeps its download id under download_id in preferences of the same name; the
        // completion broadcast carries that id so it names this download.
        long id = host.main.getSharedPreferences("download_id", 0).getLong("download_id", 0);
        host.main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage("com.beltavo.sdk")
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        assertTrue(host.pumpUntil(() -> !host.external.isEmpty(), 3000));
        Intent install = host.external.get(host.external.size() - 1);
        // The install intent's APK URI uses the fileProvider authority, which differs from the
        // provider authority used by the device jobs.
        assertEquals("com.beltavo.sdk.fileProvider", install.getData().getAuthority());
        service.destroy();
        // Started with no download address: it stops before showing its dialog.
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 2).destroy();
    }
}
