/*
 * Runs the game's Lua calls through MIPlatformProxy, which GalvolinPlatform.init installs when the
 * run config's extra attribute extraSDK is MI. setUp launches the host, re-initialises the
 * platform with that attribute and waits for init to report code 0. It then checks the proxy type,
 * so every test starts with this channel in front.
 */
package com.galvolin.engine.sdkproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.beltavo.sdk.AndroidHost;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.AccountEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * The Xiaomi channel: the settings' extraSDK "MI" puts MIPlatformProxy in front of the game's Lua
 * calls, with the Xiaomi SDK stand-in behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class XiaomiChannelTest {

    private AndroidHost host;

    @Before
    public void setUp() throws Exception {
        host = new AndroidHost();
        host.launch();
        // The config is read from the app's XML again and changed before init, so only this
        // re-initialisation uses the channel.
        GalvolinRunConfig config = GalvolinRunConfig.initFromXML(host.main);
        config.getExtraAttributeMap().put("extraSDK", "MI");
        List<Integer> codes = new ArrayList<>();
        GalvolinPlatform.init(config, codes::add);
        assertTrue(host.pumpUntil(() -> codes.contains(0), 5000));
        assertTrue(GalvolinPlatform.getInstance() instanceof MIPlatformProxy);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void loginPayExitAndAccountChange() {
        // Login goes through the channel and reaches the server as a third-party login whose
        // tp_name matches the thirdPlatformName in the callback.
        host.lua("login", "{}");
        assertTrue(host.awaitCallback("_OnLoginSuccess", 5000).contains("\"thirdPlatformName\":\"xiaomi\""));
        assertEquals("xiaomi", host.server.received("/api/usercenter/logintp").get(0).get("tp_name"));

        // The order is created with the channel's payment_type, and the payment then ends in the
        // fail callback.
        host.lua("pay", "{\"ProductId\":\"gem60\",\"ProductName\":\"60 gems\",\"Amount\":6}");
        assertTrue(host.awaitCallback("_OnPaymentFail", 5000).contains("Payment Failed."));
        assertEquals("xiaomi", host.server.received("/api/pay/create_order").get(0).get("payment_type"));

        // Account event code 2, dispatched on the platform's event manager, reaches the game as an
        // account-change callback.
        GalvolinController.getInstance().getEventManager().dispatchEvent(new AccountEvent(2));
        assertNotNull(host.awaitCallback("_OnAccountChange", 2000));

        // exitGame kills the current process, which Robolectric's process shadow records.
        host.lua("exitGame", "{}");
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
