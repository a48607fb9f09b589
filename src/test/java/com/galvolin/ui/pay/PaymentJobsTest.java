/*
 * Sends the game's Lua pay call through AndroidHost and checks what reaches Lua. Payment succeeds
 * once the server marks the order paid, is cancelled when the pay page closes, and fails for a
 * stale token, a guest, or an identity that leads back to the form. The failed orders for guests
 * and identity raise an AlertDialog, and its positive button opens binding or identity
 * authentication. payPage is the shared entry: it starts the pay call, waits for PayActivity, and
 * then waits for the select request that carries the order id.
 */
package com.galvolin.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.beltavo.sdk.AndroidHost;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.ui.IdentityAuthenticationActivity;
import com.galvolin.ui.TouristsBindActivity;
import com.galvolin.utils.TR;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Payment and identity jobs: the game's Lua pay, the pay page's answers, and the screens that a
 * refused order leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    /**
     * The JSON every pay call sends from Lua: product id, name and amount.
     */
    private static final String PAY = "{\"ProductId\":\"gem60\",\"ProductName\":\"60 gems\",\"Amount\":6}";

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

    private PayActivity payPage() {
        host.lua("pay", PAY);
        assertTrue(host.pumpUntil(() -> host.top() instanceof PayActivity, 5000));
        // This wait is not asserted. paidOrderReachesLuaAsSuccess reads the order id from that
        // recorded request, so it needs the call to have arrived.
        host.pumpUntil(() -> host.server.received("/mobile/pay/select").size() > 0, 3000);
        return (PayActivity) host.top();
    }

    @Test
    public void paidOrderReachesLuaAsSuccess() {
        host.smsLogin("13700000001");
        PayActivity page = payPage();
        String orderId = host.server.received("/mobile/pay/select").get(0).get("sevenga_order_id");
        // The order is marked paid on the server before the page is fed the answer its script
        // would send with ret 0. Lua's success message must then carry the same order id.
        host.server.markPaid(orderId);
        page.payResult("{\"ret\":0,\"orderId\":\"" + orderId + "\"}");
        String message = host.awaitCallback("_OnPaymentSuccess", 3000);
        assertTrue(message.contains(orderId));
    }

    @Test
    public void closingThePayPageReportsCancel() {
        host.smsLogin("13700000002");
        payPage().closeDialog();
        assertTrue(host.awaitCallback("_OnPaymentFail", 3000).contains("User Cancel Payment."));
    }

    @Test
    public void staleTokenIsUnavailable() {
        host.smsLogin("13700000003");
        // Swaps the session token for "stale", so the next pay call fails with the
        // unavailable-token message.
        GalvolinController.getInstance().getUserSession().notifyLoginSuccess("10001", "x", "stale", null, null);
        host.lua("pay", PAY);
        assertTrue(host.awaitCallback("_OnPaymentFail", 5000).contains("The token of user is unavailable."));
    }

    @Test
    public void guestOrderLeadsToBindingAndBindingWorks() {
        host.openLoginScreen();
        host.agreePrivacy();
        host.click(TR.id.gg_btn_guest_login);
        host.awaitCallback("_OnLoginSuccess", 5000);
        host.lua("pay", PAY);
        // After a guest login the pay call fails, and a dialog then offers to bind the account.
        assertTrue(host.awaitCallback("_OnPaymentFail", 5000).contains("Payment Failed."));
        host.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.pumpUntil(() -> host.top() instanceof TouristsBindActivity, 3000));
        host.click(TR.id.gg_bt_tourist_bind);
        // The first bind click has no number or code, so no bind_mobile request goes out.
        assertEquals(0, host.server.received("/api/usercenter/bind_mobile").size());
        host.type(TR.id.gg_et_phone_number, "13700000004");
        host.click(TR.id.gg_tv_get_validate_code);
        host.pumpUntil(() -> host.server.lastCode("13700000004") != null, 3000);
        host.type(TR.id.gg_et_bind_verify_code, host.server.lastCode("13700000004"));
        host.click(TR.id.gg_bt_tourist_bind);
        // A bind with the server's code returns to MainActivity and makes exactly one bind_mobile
        // call.
        assertTrue(host.pumpUntil(() -> host.top() instanceof com.beltavo.sdk.MainActivity, 5000));
        assertEquals(1, host.server.received("/api/usercenter/bind_mobile").size());
    }

    @Test
    public void identityFormChecksTheIdThenMinorOrderLeadsBackToIt() {
        host.smsLogin("13700000005");
        host.open(new android.content.Intent(host.main, IdentityAuthenticationActivity.class));
        host.type(TR.id.gg_et_identity_authentication_username, "张三");
        host.type(TR.id.gg_et_identity_authentication_id, "12345");
        host.click(TR.id.gg_btn_identity_authentication);
        // "12345" fails the format check on the device, and the toast says so.
        assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
        host.type(TR.id.gg_et_identity_authentication_id, "110101201501010011");
        host.click(TR.id.gg_btn_identity_authentication);
        // The wait ends when a get-event call with type 10 arrives, which follows the accepted
        // form.
        assertTrue(host.pumpUntil(() -> host.server.received("/message/api/get-event").stream()
                .anyMatch(p -> "10".equals(p.get("type"))), 5000));
        host.lua("pay", PAY);
        host.awaitCallback("_OnPaymentFail", 5000);
        host.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog must open a new identity page, not the one held at index 2 of
        // host.activities.
        assertTrue(host.pumpUntil(() -> host.top() instanceof IdentityAuthenticationActivity
                && host.top() != host.activities.get(2), 3000));
    }
}
