/*
 * Tests EventManagerImpl dispatch directly. Handlers are found through @Handle methods, including
 * private ones declared in a superclass, and each is called only for its annotated event type. A
 * handler extending IdentityHandler is removed after its first event. Unregistering removes a
 * handler, and unregistering one that was never registered is harmless.
 */
package com.galvolin.engine.manager.impl;

import static org.junit.Assert.assertEquals;

import com.galvolin.event.IdentityEvent;
import com.galvolin.event.PrivacyAllowedEvent;
import com.galvolin.event.Handle;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.event.handler.IdentityHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventManagerImplTest {

    /**
     * Each test method gets a new manager and list, because JUnit makes a new test instance per
     * method.
     */
    private final EventManagerImpl manager = new EventManagerImpl();
    private final List<String> calls = new ArrayList<>();

    /** The platform's own kind of handler: a private @Handle in the abstract superclass. */
    private class RecordingIdentityHandler extends IdentityHandler {
        @Override protected void onSuccess(int age) { calls.add("success " + age); }
        @Override protected void onFailed(String errorMessage) { calls.add("failed " + errorMessage); }
        @Override protected void onClosed(String errorMessage) { calls.add("closed " + errorMessage); }
    }

    private class PrivacyHandler implements EventHandler {
        @Handle(PrivacyAllowedEvent.class)
        private void onPrivacyAllowed(PrivacyAllowedEvent event) {
            calls.add("privacy " + event.isFirstEnter);
        }
    }

    private class SubPrivacyHandler extends PrivacyHandler {
        @Handle(IdentityEvent.class)
        private void onIdentity(IdentityEvent event) {
            calls.add("sub " + event.getResult());
        }
    }

    @Test
    public void eventReachesHandleMethodsOfHandlerAndSuperclass() {
        manager.registerEventHandler(new SubPrivacyHandler());
        manager.dispatchEvent(new PrivacyAllowedEvent(true));
        // The CLOSED event is expected to report result 2 and reaches only the subclass method,
        // not onPrivacyAllowed.
        manager.dispatchEvent(new IdentityEvent(IdentityEvent.CLOSED, 0, null));
        assertEquals(List.of("privacy true", "sub 2"), calls);
    }

    @Test
    public void onceHandlerIsGoneAfterItsFirstEvent() {
        manager.registerEventHandler(new RecordingIdentityHandler());
        manager.dispatchEvent(new IdentityEvent(IdentityEvent.FAILED, 0, "bad id"));
        // The SUCCESS event finds no handler left, so onSuccess is never recorded.
        manager.dispatchEvent(new IdentityEvent(IdentityEvent.SUCCESS, 20, null));
        assertEquals(List.of("failed bad id"), calls);
    }

    @Test
    public void unregisteredHandlerGetsNothing() {
        PrivacyHandler handler = new PrivacyHandler();
        // Unregistering before registering must not fail, and the later unregister must remove the
        // handler completely.
        manager.unregisterEventHandler(handler);
        manager.registerEventHandler(handler);
        manager.unregisterEventHandler(handler);
        manager.dispatchEvent(new PrivacyAllowedEvent(false));
        assertEquals(List.of(), calls);
    }
}
