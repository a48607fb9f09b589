/*
 * Checks that, once the app is launched, the getChannelID Lua call returns its JSON answer
 * directly from CallSDK. Each test gets a fresh host, which is closed afterwards.
 */
package com.beltavo.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private AndroidHost host;

    @Before
    public void setUp() throws Exception {
        host = new AndroidHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void getChannelIdAnswersAtOnce() {
        MainActivity main = host.launch();
        assertEquals("{\"channel_id\":\"1\"}", main.CallSDK("SDKTianCiAndroid", "getChannelID", "{}"));
    }
}
