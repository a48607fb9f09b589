/*
 * Drives the device jobs the game reaches through AndroidHost: each test sends a module, function
 * and JSON triple into the main activity's CallSDK and steps the looper. It then reads the last
 * intent the host recorded as leaving the app and feeds a result back through Robolectric's
 * activity shadow. Results come back as named callback messages that the host waits for. The order
 * matters: issue the call, answer the recorded intent, then await the callback.
 */
package com.beltavo.sdk.SDKMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.beltavo.sdk.AndroidHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The device jobs the game asks for through SDKNativeInterface and SDKCollectLogsUnity.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * A fresh host for every test, launched in setUp and closed in tearDown, so recorded intents
     * and messages never carry over from one test to the next.
     */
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
     * The single step after CallSDK lets work posted to the main looper run, so the outgoing
     * intent is already in host.external when lastExternal reads it.
     */
    private void call(String module, String func, String json) {
        host.main.CallSDK(module, func, json);
        host.step();
    }

    /**
     * Returns the newest recorded intent. If nothing left the app, size() - 1 is -1 and the get
     * throws, so a missing launch fails the test at once.
     */
    private Intent lastExternal() {
        return host.external.get(host.external.size() - 1);
    }

    @Test
    public void galleryPickIsCopiedIntoAppFiles() throws Exception {
        call("SDKNativeInterface", "OpenGallery", "{\"output_name\":\"a.png\"}");
        assertEquals(Intent.ACTION_PICK, lastExternal().getAction());
        File picked = File.createTempFile("picked", ".png");
        Files.write(picked.toPath(), "image".getBytes(StandardCharsets.UTF_8));
        // The picked file is handed back as a file URI on the same request intent that was
        // started, and the copy into the files directory is read from it.
        shadowOf(host.main).receiveResult(lastExternal(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String message = host.awaitCallback("GalleryResult", 2000);
        File copy = new File(host.main.getFilesDir(), "a.png");
        // The callback JSON escapes every slash, so the expected path is escaped the same way
        // before the substring check. For example, /x/files/a.png is looked for as
        // \/x\/files\/a.png.
        assertTrue(message, message.contains("\"path\":\"" + copy.getPath().replace("/", "\\/") + "\""));
        assertEquals("image", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void galleryCancelMissingDataAndAnUnreadablePick() {
        call("SDKNativeInterface", "OpenGallery", "{\"output_name\":\"a.png\"}");
        // Three separate requests cover three failure branches in turn: a cancel, RESULT_OK with
        // no data intent, and RESULT_OK with a URI pointing to no file.
        shadowOf(host.main).receiveResult(lastExternal(), Activity.RESULT_CANCELED, null);
        assertTrue(host.awaitCallback("GalleryResult", 2000).contains("user cancel"));
        call("SDKNativeInterface", "OpenGallery", "{\"output_name\":\"a.png\"}");
        shadowOf(host.main).receiveResult(lastExternal(), Activity.RESULT_OK, null);
        assertTrue(host.awaitCallback("GalleryResult", 2000).contains("failed open gallery"));
        call("SDKNativeInterface", "OpenGallery", "{\"output_name\":\"a.png\"}");
        shadowOf(host.main).receiveResult(lastExternal(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/missing.png"))));
        // The unreadable pick is pumped for a fixed time and then all new GalleryResult messages
        // are counted, so a second result for the same pick would fail the size check.
        host.pump(300);
        List<String> results = host.newMessages().stream().filter(m -> m.contains("GalleryResult")).collect(Collectors.toList());
        assertEquals(1, results.size());
        assertTrue(results.get(0).contains("Failed to find the image"));
    }

    @Test
    public void cameraWritesThroughTheSdkFileProvider() {
        call("SDKNativeInterface", "OpenCamera", "{\"output_name\":\"b.jpg\"}");
        Intent camera = lastExternal();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture target must be a content URI under the SDK provider authority, while the
        // callback reports the same photo by its plain path in the external files directory.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.beltavo.sdk.provider", output.getAuthority());
        // The camera result carries no data intent; the photo's location follows only from the
        // output name given in the request.
        shadowOf(host.main).receiveResult(camera, Activity.RESULT_OK, null);
        File photo = new File(host.main.getExternalFilesDir(null), "b.jpg");
        assertTrue(host.awaitCallback("GalleryResult", 2000).contains(photo.getPath().replace("/", "\\/")));
    }

    @Test
    public void collectLogsOffersTheZipToShare() {
        // Registers one activity answering ACTION_SEND so the package manager can resolve the
        // share intent that log collection builds.
        android.content.pm.ResolveInfo mail = new android.content.pm.ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Send";
        shadowOf(host.main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND), mail);
        call("SDKCollectLogsUnity", "CollectLogs", "{}");
        Intent chooser = lastExternal();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, whose stream extra is the zipped log file
        // exposed through the provider.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.beltavo.sdk.provider", zip.getAuthority());
        assertTrue(zip.getPath().endsWith("gamelogs.zip"));
    }
}
