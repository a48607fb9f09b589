/*
 * Walks the login screens through AndroidHost the way a player does. Tests type into views found
 * by TR ids, tick the privacy box, click, and pump until a condition holds or the given
 * milliseconds pass. Each flow is judged by the Lua callback that awaitCallback waits for by name,
 * and by request records on host.server keyed by API path. openPasswordLogin and registerUser
 * chain the screens in the order the UI requires: first screen, then password login, then
 * registration. Each test launches its own host and closes it afterwards.
 */
package com.galvolin.ui.origin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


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

    @Test
    public void smsCodeLoginReachesLua() {
        // smsLogin runs the whole code login and returns the message Lua received. For an SMS
        // account the display name is the number itself.
        String message = host.smsLogin("13800000001");
        assertNotNull(message);
        assertTrue(message.contains("\"displayName\":\"13800000001\""));
        // The permission request checked here was made on host.main, not on a login screen.
        assertEquals(1000, org.robolectric.Shadows.shadowOf(host.main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void wrongSmsCodeShowsTheServerMessage() {
        assertTrue(host.openLoginScreen());
        host.type(TR.id.gg_et_mobile, "13800000002");
        host.agreePrivacy();
        host.click(TR.id.gg_btn_mobile_login);
        // The server generates the code, and it can only be read once the request has arrived, so
        // the test waits for it before typing.
        host.pumpUntil(() -> host.server.lastCode("13800000002") != null, 5000);
        // Picks whichever of two codes differs from the real one, so the typed code is always
        // wrong. For example, if the server sent 000000, then 111111 is typed. No confirm click
        // follows, so filling the field is enough to submit.
        host.type(TR.id.gg_et_mobile_input, "000000".equals(host.server.lastCode("13800000002")) ? "111111" : "000000");
        assertTrue(host.pumpUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void emptyNumberIsRefused() {
        assertTrue(host.openLoginScreen());
        host.agreePrivacy();
        // With the number field left empty the screen refuses at once, so the toast is read
        // without any pumping.
        host.click(TR.id.gg_btn_mobile_login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cachedUserLogsInWithItsToken() {
        // The first login leaves a cached user. The Lua login that follows signs in with the
        // stored token, which the server records as exactly one login_with_token call.
        host.smsLogin("13800000003");
        host.lua("login", "{}");
        String message = host.awaitCallback("_OnLoginSuccess", 5000);
        assertNotNull(message);
        assertEquals(1, host.server.received("/api/usercenter/login_with_token").size());
    }

    @Test
    public void closeIconCancelsTheLogin() {
        assertTrue(host.openLoginScreen());
        host.click(TR.id.gg_iv_close);
        assertNotNull(host.awaitCallback("_OnCancelLogin", 3000));
    }

    @Test
    public void guestLoginReachesLua() {
        assertTrue(host.openLoginScreen());
        host.agreePrivacy();
        host.click(TR.id.gg_btn_guest_login);
        assertNotNull(host.awaitCallback("_OnLoginSuccess", 5000));
        assertEquals(1, host.server.received("/api/usercenter/register_guest").size());
    }

    @Test
    public void logoutWithoutUserAndAfterLogin() {
        // With no user, logout answers _OnUserNotLogin. After an SMS login, the same call answers
        // _OnLogoutSuccess.
        host.lua("logout", "{}");
        assertNotNull(host.awaitCallback("_OnUserNotLogin", 3000));
        host.smsLogin("13800000004");
        host.lua("logout", "{}");
        assertNotNull(host.awaitCallback("_OnLogoutSuccess", 5000));
    }

    /** From the first login screen to the password login. */
    private void openPasswordLogin() {
        assertTrue(host.openLoginScreen());
        host.agreePrivacy();
        host.click(TR.id.gg_btn_account_login);
        // The fast-registration button is found only once the password login screen is on top, so
        // its appearance marks the switch.
        assertTrue(host.pumpUntil(() -> host.top().findViewById(TR.id.gg_btn_fast_registration) != null, 3000));
    }

    /**
     * Goes from password login to fast registration, then to the form for other methods. The
     * privacy box must be ticked again on that form before register is clicked. The caller checks
     * the outcome.
     */
    private void registerUser(String username, String password) {
        openPasswordLogin();
        host.click(TR.id.gg_btn_fast_registration);
        host.click(TR.id.gg_btn_other_register_methods);
        host.type(TR.id.gg_et_username, username);
        host.type(TR.id.gg_et_password, password);
        host.agreePrivacy();
        host.click(TR.id.gg_btn_register);
    }

    @Test
    public void registerByUserNameLogsIn() {
        registerUser("player01", "secret01");
        assertTrue(host.awaitCallback("_OnLoginSuccess", 5000).contains("\"displayName\":\"player01\""));
        assertEquals(1, host.server.received("/api/usercenter/register_user").size());
    }

    @Test
    public void badUserNameShowsVerifyUtilMessage() {
        // The password "no" is shorter than the 6 to 20 character rule in the toast. It is
        // rejected on the device, so nothing reaches register_user.
        registerUser("player01", "no");
        assertEquals("密码为6-20位字母或数字", ShadowToast.getTextOfLatestToast());
        assertEquals(0, host.server.received("/api/usercenter/register_user").size());
    }

    @Test
    public void passwordLoginKeepsTheNameInHistory() {
        registerUser("player02", "secret02");
        host.awaitCallback("_OnLoginSuccess", 5000);
        host.lua("logout", "{}");
        host.awaitCallback("_OnLogoutSuccess", 5000);
        openPasswordLogin();
        // The history box shows because the registration above stored the name.
        assertEquals(android.view.View.VISIBLE, host.view(TR.id.gg_box_username_history).getVisibility());
        host.type(TR.id.gg_et_username, "player02");
        host.type(TR.id.gg_et_password, "wrong99");
        host.click(TR.id.gg_btn_login);
        assertTrue(host.pumpUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The eye icon switches the password field to plain text, which
        // HideReturnsTransformationMethod shows.
        host.click(TR.id.gg_iv_eye);
        assertTrue(((android.widget.EditText) host.view(TR.id.gg_et_password)).getTransformationMethod()
                instanceof android.text.method.HideReturnsTransformationMethod);
        host.type(TR.id.gg_et_password, "secret02");
        host.click(TR.id.gg_btn_login);
        assertNotNull(host.awaitCallback("_OnLoginSuccess", 5000));
    }

    @Test
    public void registerByPhoneGoesThroughTheCodeStage() {
        openPasswordLogin();
        host.click(TR.id.gg_btn_fast_registration);
        host.type(TR.id.gg_et_phone_number, "13900000001");
        host.type(TR.id.gg_et_password, "secret03");
        host.agreePrivacy();
        host.click(TR.id.gg_btn_phone_registered_next);
        // Next requests a code and opens the code stage; its field appears once the request
        // returns.
        assertTrue(host.pumpUntil(() -> host.top().findViewById(TR.id.gg_et_verify_code) != null, 5000));
        // A code of the wrong form leaves the resend button usable.
        host.type(TR.id.gg_et_verify_code, "12");
        host.click(TR.id.gg_btn_confirm);
        assertTrue(host.view(TR.id.gg_tv_resend).isClickable());
        // The server's real code completes the registration and the login, with exactly one
        // register_mobile call.
        host.type(TR.id.gg_et_verify_code, host.server.lastCode("13900000001"));
        host.click(TR.id.gg_btn_confirm);
        assertNotNull(host.awaitCallback("_OnLoginSuccess", 5000));
        assertEquals(1, host.server.received("/api/usercenter/register_mobile").size());
    }

    @Test
    public void restorePasswordThenLogsInWithTheNewOne() {
        // The SMS login creates the account for this number, so the password reset has an existing
        // account to act on.
        host.smsLogin("13900000002");
        host.lua("logout", "{}");
        host.awaitCallback("_OnLogoutSuccess", 5000);
        openPasswordLogin();
        host.click(TR.id.gg_btn_forget_password);
        host.type(TR.id.gg_et_phone_number, "13900000002");
        host.click(TR.id.gg_btn_verification);
        assertTrue(host.pumpUntil(() -> host.top().findViewById(TR.id.gg_btn_get_validate_code) != null, 5000));
        // The SMS login made the first get_identify_code call and the reset stage makes the
        // second. Waiting for more than one call means lastCode then holds the reset code.
        host.pumpUntil(() -> host.server.received("/api/usercenter/get_identify_code").size() > 1, 3000);
        host.type(TR.id.gg_et_verify_code, host.server.lastCode("13900000002"));
        host.type(TR.id.gg_et_password, "newpass1");
        host.click(TR.id.gg_btn_confirm);
        assertNotNull(host.awaitCallback("_OnLoginSuccess", 5000));
        assertEquals(1, host.server.received("/api/usercenter/pwd_reset_mobile").size());
    }

    @Test
    public void codeStageOpenedWithoutANumberStepsBack() throws Exception {
        openPasswordLogin();
        // As in a new process, no countdown has been made yet.
        java.lang.reflect.Field timer = VerificationCodeStage.class.getDeclaredField("countdownTimer");
        timer.setAccessible(true);
        // The target is null because countdownTimer is static; clearing it leaves the stage with
        // no countdown to resume.
        timer.set(null, null);
        ((OriginalLoginActivity) host.top()).onRegisterCodeSent(new android.os.Bundle());
        // One step lets the activity handle the empty bundle. With no phone number the code stage
        // gives way to password login, which the next two asserts confirm.
        host.step();
        assertTrue(host.pumpUntil(() -> host.top().findViewById(TR.id.gg_btn_fast_registration) != null, 3000));
        assertNull(host.top().findViewById(TR.id.gg_et_verify_code));
    }

    @Test
    public void returnIconStepsBackOneStage() {
        openPasswordLogin();
        // Return goes from password login back to the first screen, the only one with the
        // account-login button.
        host.click(TR.id.gg_iv_return);
        assertTrue(host.pumpUntil(() -> host.top().findViewById(TR.id.gg_btn_account_login) != null, 3000));
    }
}
