/*
 * Dispatches login, logout and payment events straight to an EventManagerImpl and checks which
 * callback each result code selects. The login and payment loops register a new handler per code
 * and dispatch the same event twice. The single entry per code therefore also shows that a handler
 * is dropped after its first event. Success cases use a fixed user whose id is 7.
 */
package com.galvolin.event.handler;

import static org.junit.Assert.assertEquals;

import com.galvolin.engine.controller.UserSession;
import com.galvolin.engine.manager.impl.EventManagerImpl;
import com.galvolin.entity.User;
import com.galvolin.event.PaymentEvent;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.event.UserLogoutEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The result codes of the login, logout and payment events reach the matching callbacks of the
 * handlers the game registers, once each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginPaymentHandlerTest {

    private final EventManagerImpl events = new EventManagerImpl();
    private final List<String> calls = new ArrayList<>();
    /**
     * Id 7 is what the success callbacks print.
     */
    private final User user = new UserSession.UserImpl("7", "Hero", "t", null, null);

    private UserLoginHandler loginHandler() {
        return new UserLoginHandler() {
            @Override protected void onLoginSuccess(User u) { calls.add("success " + u.getUserId()); }
            @Override protected void onLoginFailed() { calls.add("failed"); }
            @Override protected void onUserCancel() { calls.add("cancel"); }
            @Override protected void onTPLoginFailed(String message) { calls.add("tp " + message); }
        };
    }

    @Test
    public void eachLoginCodeReachesItsCallbackOnce() {
        // Codes map as 0 success, 1 cancel, 2 failed, 3 third-party failure; the code 3 event
        // carries the message -102, printed as tp -102.
        for (UserLoginEvent event : List.of(new UserLoginEvent(0, user), new UserLoginEvent(1, null),
                new UserLoginEvent(2, null), new UserLoginEvent(3, null, "-102"))) {
            events.registerEventHandler(loginHandler());
            events.dispatchEvent(event);
            // The second dispatch finds no handler, because the first one removed it.
            events.dispatchEvent(event);
        }
        assertEquals(List.of("success 7", "cancel", "failed", "tp -102"), calls);
    }

    @Test
    public void logoutCodesReachTheirCallbacks() {
        // Each logout handler gets only one event, so this loop doesn't test removal; code 0
        // carries the user and code 1 none.
        for (int code : new int[] {0, 1}) {
            events.registerEventHandler(new UserLogoutHandler() {
                @Override protected void onLogoutSuccess(User u) { calls.add("logout " + u.getUserId()); }
                @Override protected void onUserNotLogin() { calls.add("not logged in"); }
            });
            events.dispatchEvent(new UserLogoutEvent(code, code == 0 ? user : null));
        }
        assertEquals(List.of("logout 7", "not logged in"), calls);
    }

    @Test
    public void eachPaymentCodeReachesItsCallbackOnce() {
        // Codes 0 to 5 map in order to paid, failed, cancel, token unavailable, server error and
        // processing.
        for (int code = 0; code <= 5; code++) {
            events.registerEventHandler(new PaymentHandler() {
                @Override protected void onPaymentSuccess(PaymentEvent e) { calls.add("paid " + e.getOrderId()); }
                @Override protected void onPaymentFailed() { calls.add("failed"); }
                @Override protected void onUserCancel() { calls.add("cancel"); }
                @Override protected void onUserTokenUnavailable() { calls.add("token"); }
                @Override protected void onServerError() { calls.add("server"); }
                @Override protected void onPaymentProcessing() { calls.add("processing"); }
            });
            events.dispatchEvent(new PaymentEvent(code, "o1", "p1"));
            // With the handler already gone, this repeated dispatch must add nothing.
            events.dispatchEvent(new PaymentEvent(code, "o1", "p1"));
        }
        assertEquals(List.of("paid o1", "failed", "cancel", "token", "server", "processing"), calls);
    }
}
