/*
 * Runs request classes from the network package against host.server and records each callback in
 * results as a tagged string, so every test asserts one ordered list. setUp launches an
 * AndroidHost and switches the controller's client out of async mode. The assertions read results
 * straight after connect() with no pumping, so they depend on that switch. tearDown switches async
 * back on before closing the host. The server keeps the parameters it received for each path,
 * which lets tests check what the client actually sent.
 */
package com.galvolin.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beltavo.sdk.AndroidHost;
import com.galvolin.engine.controller.GalvolinController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests through the project's own client against the stand-in server: the packing the server
 * undoes, and the three kinds of answer the client parses.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private AndroidHost host;
    /**
     * Every callback in a test appends here. JUnit builds a new instance for each test, so the
     * list starts empty each time.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new AndroidHost();
        host.launch();
        GalvolinController.getInstance().getClient().setAsync(false);
    }

    @After
    public void tearDown() {
        // The client is reached through GalvolinController.getInstance() rather than through this
        // host, so the setting is put back before the host closes.
        GalvolinController.getInstance().getClient().setAsync(true);
        host.close();
    }

    /**
     * Each call gives a fresh request whose three outcomes append "latest" with the top-level
     * privacy_url, "update" with data.download_url, or "error" with the code and message.
     */
    private CheckUpdateRequest checkUpdate() {
        return new CheckUpdateRequest() {
            @Override protected void onError(int code, String msg) { results.add("error " + code + " " + msg); }
            @Override protected void onUpdateAvailable(JSONObject origin) { results.add("update " + origin.optJSONObject("data").optString("download_url")); }
            @Override protected void onLatestVersion(JSONObject origin) { results.add("latest " + origin.optString("privacy_url")); }
        };
    }

    @Test
    public void packedParamsAreReadBackBySign() {
        new IdentifyCodeRequest("13400000001") {
            @Override protected void onSuccess() { results.add("sent"); }
            @Override protected void onError(int errCode, String msg) { results.add("error " + errCode); }
        }.connect();
        assertEquals(List.of("sent"), results);
        // The server undoes the client's packing, so reading mobile back from its first recorded
        // call shows the round trip. The testing flag is not passed by this test, so something
        // other than the test adds it.
        assertEquals("13400000001", host.server.received("/api/usercenter/get_identify_code").get(0).get("mobile"));
        assertEquals("1", host.server.received("/api/usercenter/get_identify_code").get(0).get("testing"));
    }

    @Test
    public void answersWithDataErrorsAndUpdatesAreParsed() throws Exception {
        // Status 0 with privacy_url ends in onLatestVersion, 1 with download_url in
        // onUpdateAvailable, and -7 in onError. The text "server busy" is not given by this test
        // for code -7.
        host.server.setCheckUpdate(0, new JSONObject().put("privacy_url", "http://127.0.0.1/p"));
        checkUpdate().connect();
        host.server.setCheckUpdate(1, new JSONObject().put("download_url", "http://127.0.0.1/g.apk"));
        checkUpdate().connect();
        host.server.setCheckUpdate(-7, new JSONObject());
        checkUpdate().connect();
        assertEquals(List.of("latest http://127.0.0.1/p", "update http://127.0.0.1/g.apk", "error -7 server busy"), results);
    }

    @Test
    public void anAnswerThatIsNotJsonIsHandedOnAsText() {
        // This path answers with HTML rather than JSON. The request hands the raw text to
        // onSuccess, and any text starting with "<html>" is recorded as "page".
        new OrderRequest(NetworkUtil.getHostAddress() + "/api/tpuser/qqlogin", "1", "none") {
            @Override protected void onSuccess(String page) { results.add(page.startsWith("<html>") ? "page" : page); }
            @Override protected void onError(int code, String msg) { results.add("error " + code); }
        }.connect();
        assertEquals(List.of("page"), results);
    }

    @Test
    public void aLocalFailureStillReachesTheErrorCallback() {
        new IdentifyCodeRequest("13400000002") {
            @Override protected void onSuccess() { results.add("sent"); }
            @Override protected void onError(int errCode, String msg) { results.add("error " + errCode + " " + msg); }
        }.setRequestAddress("http://test.galvolin.test:1/none").connect();
        // ProfileRequest reports through its own failure callback, and it receives the same code 5
        // and null message.
        new ProfileRequest("10001", "token", null, "") {
            @Override protected void onProfileSuccess(String url) { results.add("profile " + url); }
            @Override protected void onProfileFailed(int code, String msg) { results.add("profile failed " + code + " " + msg); }
        }.setRequestAddress("http://test.galvolin.test:1/none").connect();
        assertEquals(List.of("error 5 null", "profile failed 5 null"), results);
    }
}
