package com.beltavo.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.galvolin.engine.GalvolinRunConfig;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;

/**
 * Plays Android and Unity around the SDK under Robolectric: starts the stand-in server on its port,
 * launches the app as Android does (the launcher activity, then what it starts), runs the main
 * looper while the SDK's worker threads answer, opens every activity the SDK starts, and answers
 * permission requests as a player who grants them.
 */
public class AndroidHost {

    public final PlatformServer server;
    public final List<Activity> activities = new ArrayList<>();
    public final Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();
    /** Intents for other apps (browser, gallery, camera, share sheet), oldest first. */
    public final List<Intent> external = new ArrayList<>();
    public MainActivity main;
    private int seen;
    private final java.util.Set<Object> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private final java.util.Set<Activity> stopped = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    public AndroidHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(DeviceMediaStore.class, android.provider.MediaStore.AUTHORITY);
        // FileProvider keeps each authority's roots in a static cache, which would hold the files
        // folders of an earlier test's app.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Android creates the manifest's providers before the app starts; lifecycle-process's
        // initializer starts ProcessLifecycleOwner. Each test is a new process there, so what an
        // earlier test left in the statics (its started activities, the one-time init) goes first.
        Object owner = androidx.lifecycle.ProcessLifecycleOwner.get();
        setField(owner, "mStartedCounter", 0);
        setField(owner, "mResumedCounter", 0);
        setField(owner, "mPauseSent", true);
        setField(owner, "mStopSent", true);
        java.lang.reflect.Field initialized = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
        initialized.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicBoolean) initialized.get(null)).set(false);
        Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class, app.getPackageName() + ".lifecycle-process");
        // The device's browser and settings app.
        deviceApp(app, "com.android.browser/.Main", Intent.ACTION_VIEW, "http", "https");
        deviceApp(app, "com.android.settings/.AppDetails", android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package");
        server = PlatformServer.start(GalvolinRunConfig.initFromXML(app).getAppKey());
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        UnityPlayer.currentActivity = null;
    }

    private static void deviceApp(Application app, String component, String action, String... schemes) {
        android.content.ComponentName name = android.content.ComponentName.unflattenFromString(component);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
        android.content.IntentFilter filter = new android.content.IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Starts the launcher activity, the splash, as Android does. */
    public Activity startApp() {
        return open(new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), "com.galvolin.ui.SplashActivity"));
    }

    /** The launcher's splash, then the main activity it opens, until Unity has started. */
    public MainActivity launch() {
        startApp();
        pumpUntil(() -> activities.size() > 1, 5000);
        main = (MainActivity) activities.get(1);
        pumpUntil(() -> UnityPlayer.currentActivity != null, 10000);
        return main;
    }

    public Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            activities.add(controller.get());
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The newest activity that is not finishing. */
    public Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /**
     * One round of Android: due main-looper work, started activities, finished ones stopped,
     * permission requests.
     */
    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.isFinishing() && stopped.add(activity)) {
                controllers.get(activity).pause().stop();
            }
            ShadowActivity shadow = shadowOf(activity);
            Intent next;
            while ((next = shadow.getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                    open(next);
                } else {
                    external.add(next);
                }
            }
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && answered.add(request)) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
    }

    public boolean pumpUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Runs Android for a while, for answers that may or may not come. */
    public void pump(long millis) {
        pumpUntil(() -> false, millis);
    }

    /** Lua callbacks that reached Unity since the last call. */
    public List<String> newMessages() {
        synchronized (UnityPlayer.messages) {
            List<String> list = new ArrayList<>(UnityPlayer.messages.subList(seen, UnityPlayer.messages.size()));
            seen = UnityPlayer.messages.size();
            return list;
        }
    }

    /** Waits for the next Lua callback whose function is func, and returns its message. */
    public String awaitCallback(String func, long timeoutMillis) {
        String[] found = new String[1];
        pumpUntil(() -> {
            for (String message : newMessages()) {
                if (message.contains("\"func\":\"" + func + "\"")) {
                    found[0] = message;
                }
            }
            return found[0] != null;
        }, timeoutMillis);
        return found[0];
    }

    /** A view of the activity on top, found by its TR id. */
    @SuppressWarnings("unchecked")
    public <T extends android.view.View> T view(int id) {
        step();
        return (T) top().findViewById(id);
    }

    public void click(int id) {
        view(id).performClick();
        step();
    }

    public void type(int id, String text) {
        ((android.widget.TextView) view(id)).setText(text);
        step();
    }

    /** Calls a Lua function of the SDK module and returns its immediate answer. */
    public String lua(String func, String json) {
        String result = main.CallSDK("SDKTianCiAndroid", func, json);
        step();
        return result;
    }

    /** Lua login up to the first login screen (the first login also asks for the permissions). */
    public boolean openLoginScreen() {
        lua("login", "{}");
        return pumpUntil(() -> top() instanceof com.galvolin.ui.origin.OriginalLoginActivity, 5000);
    }

    public void agreePrivacy() {
        ((android.widget.CheckBox) view(com.galvolin.utils.TR.id.gg_checkbox_privacy)).setChecked(true);
    }

    /** A player's SMS-code login; returns the Lua login callback. */
    public String smsLogin(String mobile) {
        openLoginScreen();
        type(com.galvolin.utils.TR.id.gg_et_mobile, mobile);
        agreePrivacy();
        click(com.galvolin.utils.TR.id.gg_btn_mobile_login);
        pumpUntil(() -> server.lastCode(mobile) != null, 5000);
        type(com.galvolin.utils.TR.id.gg_et_mobile_input, server.lastCode(mobile));
        return awaitCallback("_OnLoginSuccess", 5000);
    }

    public void close() {
        try {
            // The toolbar is a process-wide singleton over this test's game activity.
            com.galvolin.engine.GalvolinPlatform.getInstance().getToolbarManager().release();
        } catch (RuntimeException released) {
            // the test released the platform itself
        } finally {
            // The heartbeat's socket and the dynamic settings outlive the app.
            com.galvolin.engine.controller.GalvolinController.getInstance().heartbeatManager.stopHeartbeatLoop();
            com.galvolin.utils.DynamicConfig.setHeartbeatEnable(false);
            server.stop();
        }
    }
}
