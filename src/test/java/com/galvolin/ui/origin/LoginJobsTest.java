package com.galvolin.ui.origin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.beltavo.sdk.AndroidHost;
import com.galvolin.utils.TR;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs as a player does them on the login screens, started by the game's Lua login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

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

    /** Lua login up to the first login screen (the first login also asks for the permissions). */
    private void openLoginScreen() {
        host.lua("login", "{}");
        assertTrue(host.pumpUntil(() -> host.top() instanceof OriginalLoginActivity, 5000));
    }

    private void agreePrivacy() {
        ((CheckBox) host.view(TR.id.gg_checkbox_privacy)).setChecked(true);
    }

    private String smsLogin(String mobile) {
        openLoginScreen();
        host.type(TR.id.gg_et_mobile, mobile);
        agreePrivacy();
        host.click(TR.id.gg_btn_mobile_login);
        assertTrue(host.pumpUntil(() -> host.server.lastCode(mobile) != null, 5000));
        host.type(TR.id.gg_et_mobile_input, host.server.lastCode(mobile));
        return host.awaitCallback("_OnLoginSuccess", 5000);
    }

    @Test
    public void smsCodeLoginReachesLua() {
        String message = smsLogin("13800000001");
        assertNotNull(message);
        assertTrue(message.contains("\"displayName\":\"13800000001\""));
        assertEquals(1000, org.robolectric.Shadows.shadowOf(host.main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void wrongSmsCodeShowsTheServerMessage() {
        openLoginScreen();
        host.type(TR.id.gg_et_mobile, "13800000002");
        agreePrivacy();
        host.click(TR.id.gg_btn_mobile_login);
        host.pumpUntil(() -> host.server.lastCode("13800000002") != null, 5000);
        host.type(TR.id.gg_et_mobile_input, "000000".equals(host.server.lastCode("13800000002")) ? "111111" : "000000");
        assertTrue(host.pumpUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void emptyNumberIsRefused() {
        openLoginScreen();
        agreePrivacy();
        host.click(TR.id.gg_btn_mobile_login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cachedUserLogsInWithItsToken() {
        smsLogin("13800000003");
        host.lua("login", "{}");
        String message = host.awaitCallback("_OnLoginSuccess", 5000);
        assertNotNull(message);
        assertEquals(1, host.server.received("/api/usercenter/login_with_token").size());
    }

    @Test
    public void closeIconCancelsTheLogin() {
        openLoginScreen();
        host.click(TR.id.gg_iv_close);
        assertNotNull(host.awaitCallback("_OnCancelLogin", 3000));
    }

    @Test
    public void guestLoginReachesLua() {
        openLoginScreen();
        agreePrivacy();
        host.click(TR.id.gg_btn_guest_login);
        assertNotNull(host.awaitCallback("_OnLoginSuccess", 5000));
        assertEquals(1, host.server.received("/api/usercenter/register_guest").size());
    }

    @Test
    public void logoutWithoutUserAndAfterLogin() {
        host.lua("logout", "{}");
        assertNotNull(host.awaitCallback("_OnUserNotLogin", 3000));
        smsLogin("13800000004");
        host.lua("logout", "{}");
        assertNotNull(host.awaitCallback("_OnLogoutSuccess", 5000));
    }
}
