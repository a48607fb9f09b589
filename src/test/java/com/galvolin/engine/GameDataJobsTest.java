/*
 * Covers the jobs that follow login: role data sent through the Lua bridge, game event pingbacks,
 * notices shown at init, anti-addiction dialogs, the heartbeat and sharing. Each test configures
 * the fake server before or between the host's launch and login. This covers notices, the
 * check-update answer, activity counts and user status. It then pumps the looper until a request,
 * dialog or top activity shows the result. tearDown stops the anti-addiction checker and clears
 * the identity-authentication flag in static state before closing the host.
 */
package com.galvolin.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.beltavo.sdk.AndroidHost;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.handler.ShareHandler;
import com.galvolin.manager.ShareManager;
import com.galvolin.ui.IdentityAuthenticationActivity;
import com.galvolin.ui.NotifyActivity;
import com.galvolin.ui.NotifyFragment;
import com.galvolin.ui.TouristsBindActivity;
import com.galvolin.utils.TR;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Game data and engagement jobs: role data and activities, game events, notices, anti-addiction
 * and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDataJobsTest {

    /**
     * The role record sent with Type EnterServer. A record holding only GameUserId is dropped, as
     * roleDataWithAMissingKeySendsNothing shows.
     */
    private static final String ROLE = "{\"GameUserId\":\"r1\",\"GameUserName\":\"Hero\",\"GameServerId\":\"s1\","
            + "\"GameServerName\":\"One\",\"GameUserLevel\":\"9\",\"GameRoleCreateAt\":\"1700000000\","
            + "\"GameUserVipLevel\":\"2\",\"Type\":\"EnterServer\",\"PartyName\":\"P\",\"PowerNum\":\"100\",\"GameMoney\":\"5\"}";

    private AndroidHost host;

    @Before
    public void setUp() throws Exception {
        host = new AndroidHost();
    }

    @After
    public void tearDown() {
        GalvolinController.getInstance().antiAddictionChecker.stopCheck();
        com.galvolin.utils.DynamicConfig.setIdentityAuthenticationEnable(false);
        host.close();
    }

    @Test
    public void enterServerShowsThePopupOnlyWhenAnActivityIsOn() throws Exception {
        host.launch();
        host.smsLogin("13600000001");
        host.lua("submitRoleData", ROLE);
        // The first submit, with the server's default activity counts, must reach check_activity
        // exactly once. The extra pump gives a dialog time to appear, so the null check means none
        // was shown.
        assertTrue(host.pumpUntil(() -> host.server.received("/api/coupon/check_activity").size() == 1, 3000));
        host.pump(300);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Hero", host.server.received("/api/usercenter/set_game_info").get(0).get("game_user_name"));
        // Turning one activity count on makes the second EnterServer submit raise the popup
        // dialog.
        host.server.setActivityCounts(0, 1, 0);
        host.lua("submitRoleData", ROLE);
        assertTrue(host.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000));
    }

    @Test
    public void roleDataWithAMissingKeySendsNothing() {
        host.launch();
        host.smsLogin("13600000002");
        // Only GameUserId is given. After half a second of pumping, zero set_game_info requests
        // shows the record was rejected.
        host.lua("submitRoleData", "{\"GameUserId\":\"r1\"}");
        host.pump(500);
        assertEquals(0, host.server.received("/api/usercenter/set_game_info").size());
    }

    @Test
    public void gameEventIsPingedWithItsDataAsJson() throws Exception {
        host.launch();
        host.lua("submitGameEvent", "{\"eventName\":\"boss_down\",\"eventData\":{\"boss\":\"dragon\"}}");
        assertTrue(host.pumpUntil(() -> host.server.received("/api/pingback/event").stream()
                .anyMatch(p -> "boss_down".equals(p.get("event_name"))), 3000));
        // The event data arrives as a JSON string in event_data, so it is parsed back before boss
        // is read.
        for (Map<String, String> p : host.server.received("/api/pingback/event")) {
            if ("boss_down".equals(p.get("event_name"))) {
                assertEquals("dragon", new JSONObject(p.get("event_data")).getString("boss"));
            }
        }
    }

    @Test
    public void noticesAtInitOpenAndAreReportedOnce() throws Exception {
        // Three reportable notices, ids 7, 8 and 9, are queued on the server before launch, so
        // init opens them.
        for (int id = 7; id <= 9; id++) {
            host.server.addNotice(15, new JSONObject().put("id", id).put("subject", "Notice " + id).put("content", "Tonight")
                    .put("url", "").put("report", true).put("cancelable", true).put("action", "").put("btn_name", "OK"));
        }
        host.launch();
        assertTrue(host.pumpUntil(() -> host.top() instanceof NotifyActivity, 3000));
        androidx.viewpager.widget.ViewPager pages = host.view(TR.id.gg_vp);
        // Notice 7 is on page 0 when the screen opens. Visiting pages 1, 2, 1, 0 shows 8 and 9,
        // then revisits 8 and 7. Each notice must still be reported once, in the order 7, 8, 9.
        for (int page : new int[] {1, 2, 1, 0}) {
            pages.setCurrentItem(page);
            host.step();
        }
        host.pump(500);
        List<String> reported = new ArrayList<>();
        host.server.received("/message/api/report-event").forEach(p -> reported.add(p.get("event_id")));
        assertEquals(List.of("7", "8", "9"), reported);
        // Closing the notice screen returns to the game's main activity.
        host.click(TR.id.gg_btn_close);
        assertTrue(host.top() instanceof com.beltavo.sdk.MainActivity);
    }

    @Test
    public void noticePageGivesTheDeviceIdToItsOwnSiteOnly() throws Exception {
        host.server.addNotice(15, new JSONObject().put("id", 5).put("subject", "Event").put("content", "")
                .put("url", "http://notice.galvolin.test/n5").put("report", false).put("cancelable", true).put("action", "url"));
        host.launch();
        assertTrue(host.pumpUntil(() -> host.top() instanceof NotifyActivity, 3000));
        android.webkit.WebView page = host.view(TR.id.gg_webview_notify);
        // The page's js2java interface is the fragment itself. After a page on another host
        // starts, getInfo has no udid; after the notice's own URL with a #top fragment added, it
        // does.
        NotifyFragment notice = (NotifyFragment) shadowOf(page).getJavascriptInterface("js2java");
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://other.example/", null);
        assertFalse(new JSONObject(notice.getInfo()).has("udid"));
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://notice.galvolin.test/n5#top", null);
        assertTrue(new JSONObject(notice.getInfo()).has("udid"));
    }

    @Test
    public void gameEventNoticeWithoutEventsClosesItsScreen() throws Exception {
        // A game_event notice whose content is an empty JSON array has nothing to show.
        host.server.addNotice(15, new JSONObject().put("id", 6).put("action", "game_event").put("content", "[]"));
        host.launch();
        // The notice screen may finish before it is ever on top, so any started instance counts;
        // one more step lets it close.
        assertTrue(host.pumpUntil(() -> host.activities.stream().anyMatch(a -> a instanceof NotifyActivity), 3000));
        host.step();
        assertTrue(host.top() instanceof com.beltavo.sdk.MainActivity);
    }

    /** Logs in with the adult check on every second; from then on the server answers status. */
    private void loginWithAntiAddiction(int status) throws Exception {
        // close_heartbeat 1 turns the plain heartbeat off and leaves only the status check at
        // interval 1, so the dialog comes from the status answer alone.
        host.server.setCheckUpdate(0, new JSONObject().put("privacy_close", "1").put("close_heartbeat", "1")
                .put("close_heartbeat_auth", "0").put("heartbeat_auth_time", 1).put("required_login", true));
        host.launch();
        host.smsLogin("13600000003");
        // The status is set after login for user 10001, so a later periodic check returns it and
        // raises the dialog.
        host.server.setUserStatus("10001", status);
        assertTrue(host.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
    }

    @Test
    public void heartbeatDatagramCarriesTheUserAndArrives() throws Exception {
        // Here the plain heartbeat runs at interval 1 and the status check is closed.
        host.server.setCheckUpdate(0, new JSONObject().put("privacy_close", "1").put("close_heartbeat", "0")
                .put("heartbeat_time", 1).put("close_heartbeat_auth", "1").put("required_login", true));
        host.launch();
        host.smsLogin("13600000004");
        // What the app's heartbeat socket received, as it logs it.
        assertTrue(host.pumpUntil(() -> ShadowLog.getLogsForTag("HeartbeatManager").stream()
                .anyMatch(log -> log.msg.startsWith("1001:1:10001 from ")), 3000));
    }

    @Test
    public void antiAddictionAsksForIdentity() throws Exception {
        loginWithAntiAddiction(-252);
        // Status -252 gives a dialog whose positive button opens identity authentication.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.pumpUntil(() -> host.top() instanceof IdentityAuthenticationActivity, 3000));
    }

    @Test
    public void antiAddictionForbidsPlay() throws Exception {
        loginWithAntiAddiction(-22);
        // Status -22 gives a dialog with a fixed message rather than an identity prompt.
        assertEquals("防沉迷限制", org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void shareToAnUnconfiguredPlatformIsDisabledAndBackCancels() {
        host.launch();
        List<String> results = new ArrayList<>();
        // A share to that platform name is expected to call onPlatformDisabled at once and nothing
        // else.
        GalvolinController.getInstance().getShareManager().requestShare(host.main, "Wechat", new ShareManager.ShareRequest(),
                new ShareHandler() {
                    @Override protected void onShareSuccess(String platformName) { results.add("success"); }
                    @Override protected void onShareFailed() { results.add("failed"); }
                    @Override protected void onPlatformDisabled() { results.add("disabled"); }
                    @Override protected void onPlatformNotSupport() { results.add("not supported"); }
                    @Override protected void onShareCancel() { results.add("cancel"); }
                });
        assertEquals(List.of("disabled"), results);
        // ShareActivity takes its request from the static holder, so the holder is filled before
        // the activity is made.
        ShareManager.ShareRequest.ShareRequestHolder.instance = new ShareManager.ShareRequest().setMessage("Join me");
        com.galvolin.ui.share.ShareActivity share = (com.galvolin.ui.share.ShareActivity) host.open(
                new android.content.Intent(host.main, com.galvolin.ui.share.ShareActivity.class).putExtra("platform_name", "Wechat"));
        assertEquals("Join me", ((android.widget.EditText) share.findViewById(TR.id.gg_et_share)).getText().toString());
        // The cancel reaches the same handler passed to requestShare earlier, so results now holds
        // both outcomes.
        share.onBackPressed();
        assertEquals(List.of("disabled", "cancel"), results);
        // Made again after its request was taken, the screen closes.
        assertTrue(host.open(new android.content.Intent(host.main, com.galvolin.ui.share.ShareActivity.class)
                .putExtra("platform_name", "Wechat")).isFinishing());
    }
}
