/*
 * Drives the logged-in player's pages, most of them web views, and inspects them through
 * Robolectric shadows. The shadows give the last URL loaded, the last data loaded with a base URL,
 * and the installed WebViewClient. Tests call the pages' script-facing methods directly, such as
 * getInfo, readInformation, accountChange, payResult and getProductInfo. Load errors are fed in
 * through failed(), and the tests check which ones raise a retry dialog. Outcomes are seen as Lua
 * callbacks, requests recorded on host.server, and page state.
 */
package com.galvolin.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;

import com.beltavo.sdk.AndroidHost;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.NetworkUtil;
import com.galvolin.ui.web.WebLoginActivity;
import com.galvolin.utils.TR;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The jobs of the logged-in player: the floating toolbar, the user center and its page calls, web
 * third-party login, and the activity and coupon pages.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobsTest {

    private AndroidHost host;

    @Before
    public void setUp() throws Exception {
        host = new AndroidHost();
        host.launch();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Waits for a loadDataWithBaseURL call and returns its HTML. Pages that render fetched content
     * this way are checked through it, not through getLastLoadedUrl.
     */
    private String pageOf(WebView view) {
        assertTrue(host.pumpUntil(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null, 3000));
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /** A failed load of url, as the web view reports it. */
    private static WebResourceRequest failed(String url, boolean mainFrame) {
        // Only the URL and the main-frame flag vary; every failed load is otherwise a plain GET
        // with no redirect, gesture or headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }

    @Test
    public void toolbarShowsTheBadgeHidesOnFocusLossAndOpensTheUserCenter() throws Exception {
        // Epoch seconds one hour ahead, so the badge message has not expired when the toolbar
        // checks it.
        long later = System.currentTimeMillis() / 1000 + 3600;
        host.server.setBadges(new JSONArray().put(new JSONObject().put("msg_id", "m1").put("msg_expire_at", later)));
        host.smsLogin("13500000001");
        assertTrue(host.pumpUntil(() -> host.main.findViewById(TR.id.gg_iv_float) != null, 3000));
        View badge = host.main.findViewById(TR.id.gg_iv_msg);
        assertTrue(host.pumpUntil(() -> badge.getVisibility() == View.VISIBLE, 3000));
        // Losing window focus hides the floating box after one step. Focus is given back so the
        // click below reaches the float icon.
        host.main.onWindowFocusChanged(false);
        host.step();
        assertEquals(View.GONE, host.main.findViewById(TR.id.gg_fl_float).getVisibility());
        host.main.onWindowFocusChanged(true);
        host.main.findViewById(TR.id.gg_iv_float).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item 0 of the toolbar's popup menu opens the user center.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertTrue(host.pumpUntil(() -> host.top() instanceof OriginalUserCenterWebActivity, 3000));

        OriginalUserCenterWebActivity center = (OriginalUserCenterWebActivity) host.top();
        WebView page = center.findViewById(TR.id.gg_webview_user_center);
        assertTrue(host.pumpUntil(() -> shadowOf(page).getLastLoadedUrl() != null
                && shadowOf(page).getLastLoadedUrl().contains("/ucenter"), 3000));
        // The page reads the session through getInfo, whose user_id must be 10001.
        assertEquals("10001", new JSONObject(center.getInfo()).getString("user_id"));
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // A failed sub-resource, not the main frame, must neither raise a dialog nor reload. The
        // latest dialog stays the same object and the URL still contains /ucenter.
        shadowOf(page).getWebViewClient().onReceivedError(page, failed(shadowOf(page).getLastLoadedUrl() + "/logo.png", false), null);
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/ucenter"));
        // Marking m1 read with its expiry and then closing the page hides the badge on the main
        // activity.
        center.readInformation("m1", String.valueOf(later));
        center.close_window();
        assertTrue(host.pumpUntil(() -> badge.getVisibility() == View.GONE, 3000));
    }

    @Test
    public void accountChangeFromTheUserCenterReachesLua() {
        host.smsLogin("13500000002");
        // Opens the user center; accountChange must make one logout request and reach Lua's
        // _OnAccountChange.
        GalvolinPlatform.openActInfo(host.main, "");
        host.step();
        ((OriginalUserCenterWebActivity) host.top()).accountChange();
        assertNotNull(host.awaitCallback("_OnAccountChange", 3000));
        assertEquals(1, host.server.received("/api/usercenter/logout").size());
    }

    @Test
    public void webThirdPartyLoginLogsIn() throws Exception {
        host.lua("login", "{}");
        host.pumpUntil(() -> host.top() instanceof com.galvolin.ui.origin.OriginalLoginActivity, 5000);
        // The web login page is opened with the service extra while the login screen is up. Its
        // loaded HTML carries a link to the callback page.
        WebLoginActivity web = (WebLoginActivity) host.open(new Intent(host.main, WebLoginActivity.class).putExtra("service", "weibo"));
        WebView view = web.findViewById(TR.id.gg_webview_payment);
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(pageOf(view));
        assertTrue(link.find());
        // Resolves the link against the base URL of the loaded data to get the server's callback
        // page.
        URL callback = new URL(new URL(shadowOf(view).getLastLoadDataWithBaseURL().baseUrl), link.group(1));
        // What the callback page's script hands to payResult.
        Matcher call = Pattern.compile("payResult\\((\".*\")\\)").matcher(new String(callback.openStream().readAllBytes(), "UTF-8"));
        assertTrue(call.find());
        // Wrapping the quoted argument in brackets lets JSONArray undo the script string's
        // escapes.
        String result = new JSONArray("[" + call.group(1) + "]").optString(0);
        // This payResult arrives before the web view has seen the callback URL, so no logintp
        // request goes out. Once shouldOverrideUrlLoading has seen it, the same result logs in,
        // and the display name carries the service name with an underscore.
        web.payResult(result);
        host.pump(500);
        assertTrue(host.server.received("/api/usercenter/logintp").isEmpty());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, callback.toString());
        web.payResult(result);
        assertTrue(host.awaitCallback("_OnLoginSuccess", 5000).contains("weibo_"));
    }

    @Test
    public void activityPageHandsTheProductToTheGame() {
        host.smsLogin("13500000003");
        List<String> products = new ArrayList<>();
        // The callback appends "id name", so the list shows exactly what the page passed on.
        GalvolinPlatform.getActProductInfo(host.main, "r1", "s1", (id, name) -> products.add(id + " " + name));
        host.step();
        OpenActWebActivity page = (OpenActWebActivity) host.top();
        WebView view = page.findViewById(TR.id.gg_webview_coupon_info);
        assertTrue(host.pumpUntil(() -> shadowOf(view).getLastLoadedUrl() != null
                && shadowOf(view).getLastLoadedUrl().endsWith("/coupon/activity"), 3000));
        // getProductInfo passes the product to the game and finishes the page.
        page.getProductInfo("gem60", "60 gems");
        assertEquals(List.of("gem60 60 gems"), products);
        assertTrue(page.isFinishing());
    }

    @Test
    public void activityPageOpensOtherSitesInTheBrowserAndRetriesItsOwnPage() {
        host.smsLogin("13500000005");
        GalvolinPlatform.getActProductInfo(host.main, "r1", "s1", (id, name) -> { });
        host.step();
        WebView view = host.top().findViewById(TR.id.gg_webview_coupon_info);
        assertTrue(host.pumpUntil(() -> shadowOf(view).getLastLoadedUrl() != null, 3000));
        String own = shadowOf(view).getLastLoadedUrl();
        assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A foreign URL goes out as an external intent, recorded in host.external. The view keeps
        // its own URL.
        client.shouldOverrideUrlLoading(view, "http://other.example/page");
        host.step();
        assertEquals(own, shadowOf(view).getLastLoadedUrl());
        assertEquals("http://other.example/page", host.external.get(host.external.size() - 1).getDataString());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // A failed sub-resource raises no dialog. A failed main frame does, and its positive
        // button loads the page's own URL again.
        client.onReceivedError(view, failed(own + "/logo.png", false), null);
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        client.onReceivedError(view, failed(own, true), null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.step();
        assertEquals(own, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void pagesClosedBeforeTheirAnswerComeCloseQuietly() {
        host.smsLogin("13500000006");
        // The stand-in answers once it is released, after the three pages are gone.
        synchronized (host.server) {
            GalvolinPlatform.getActProductInfo(host.main, "r1", "s1", (id, name) -> { });
            host.step();
            host.controllers.get(host.top()).pause().stop().destroy();
            GalvolinPlatform.openActInfo(host.main, "");
            host.step();
            host.controllers.get(host.top()).pause().stop().destroy();
            host.controllers.get(host.open(new Intent(host.main, OpenCouponInfoWebActivity.class)
                    .putExtra("gameUserId", "r1").putExtra("serverId", "s1"))).pause().stop().destroy();
        }
        // Exactly one request per page is expected across the three paths, three in all.
        assertTrue(host.pumpUntil(() -> host.server.received("/api/coupon/open_activity").size()
                + host.server.received("/api/usercenter/profilev1").size() + host.server.received("/api/coupon/coupon_info").size() == 3, 3000));
        // Extra pumping lets the late answers run against the destroyed pages; the test fails only
        // if something throws.
        host.pump(500);
    }

    @Test
    public void couponPageLoadsAndCloses() {
        host.smsLogin("13500000004");
        OpenCouponInfoWebActivity page = (OpenCouponInfoWebActivity) host.open(new Intent(host.main, OpenCouponInfoWebActivity.class)
                .putExtra("gameUserId", "r1").putExtra("serverId", "s1"));
        assertTrue(pageOf(page.findViewById(TR.id.gg_webview_coupon_info)).contains("Coupons"));
        // The gameUserId extra reaches the server as game_user_id.
        assertEquals("r1", host.server.received("/api/coupon/coupon_info").get(0).get("game_user_id"));
        WebView view = page.findViewById(TR.id.gg_webview_coupon_info);
        // Kept so its identity can be compared: a retry must load new data, not leave the old load
        // in place.
        Object loaded = shadowOf(view).getLastLoadDataWithBaseURL();
        // A main-frame failure on the host address raises the retry dialog, and its positive
        // button fetches and renders the coupons again.
        shadowOf(view).getWebViewClient().onReceivedError(view, failed(NetworkUtil.getHostAddress(), true), null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.step();
        assertNotSame(loaded, shadowOf(view).getLastLoadDataWithBaseURL());
        assertTrue(pageOf(view).contains("Coupons"));
        page.close_window();
        assertTrue(page.isFinishing());
    }
}
