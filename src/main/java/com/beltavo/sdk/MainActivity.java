/*
 * Hosts the SDK modules and, later, the Unity player in one activity. onCreate registers the
 * modules in a fixed order, runs InitSDK on each with an empty JSON object and only then forwards
 * onCreate. After that, every activity callback calls super first and then each module in that
 * order. Resume, pause and window focus also reach the Unity player, but only after InitUnity has
 * created it. CallSDK finds the module by name and invokes a public method of it by reflection.
 */
package com.beltavo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.beltavo.sdk.SDKMgr.SDKBase;
import com.beltavo.sdk.SDKMgr.SDKCollectLogsUnity;
import com.beltavo.sdk.SDKMgr.SDKNativeInterface;
import com.beltavo.sdk.SDKMgr.SDKTianCiAndroid;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The game's activity: it hosts the SDK modules and, once the platform has started, Unity. The
 * game's Lua reaches a module through CallSDK.
 */
public class MainActivity extends Activity {

    /**
     * LinkedHashMap keeps insertion order, so every forwarded callback reaches the modules in the
     * order onCreate put them. The keys are both the names CallSDK looks up and the names each
     * module receives in InitSDK.
     */
    private final Map<String, SDKBase> modules = new LinkedHashMap<String, SDKBase>();

    /**
     * Stays null until InitUnity runs, which is why each lifecycle method checks it before
     * touching the player.
     */
    private UnityPlayer unityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        modules.put("SDKTianCiAndroid", new SDKTianCiAndroid());
        modules.put("SDKNativeInterface", new SDKNativeInterface());
        modules.put("SDKCollectLogsUnity", new SDKCollectLogsUnity());
        // An InitSDK failure is logged through that module's own CatchError and does not stop the
        // others. The module stays in the map and still receives every lifecycle call.
        for (Map.Entry<String, SDKBase> module : modules.entrySet()) {
            try {
                module.getValue().InitSDK(module.getKey(), new JSONObject(), this);
            } catch (Exception e) {
                module.getValue().CatchError("InitSDK", e);
            }
        }
        // Runs only after every InitSDK call, so each module already holds its name and activity
        // when its onCreate arrives.
        for (SDKBase module : modules.values()) {
            module.onCreate(savedInstanceState);
        }
    }

    /**
     * Starts Unity once the platform reports its init; a second call does nothing.
     */
    public void InitUnity() {
        if (unityPlayer != null) {
            return;
        }
        // The player becomes the whole content view, replacing whatever the activity showed
        // before.
        unityPlayer = new UnityPlayer(this);
        setContentView(unityPlayer);
        unityPlayer.requestFocus();
        unityPlayer.resume();
    }

    /**
     * The game's entry point: calls {@code JSONObject func(JSONObject)} of the module sdkName with
     * paramJson and returns its result as text ("" when it answers later through a callback).
     */
    public String CallSDK(String sdkName, String func, String paramJson) {
        // An unknown module name returns "", the same text as a method that answers later, so the
        // caller cannot tell the two apart.
        SDKBase module = modules.get(sdkName);
        if (module == null) {
            return "";
        }
        try {
            // getMethod finds only public methods, inherited ones included, taking exactly one
            // JSONObject. A missing name throws NoSuchMethodException, which is logged and gives
            // "".
            Method method = module.getClass().getMethod(func, JSONObject.class);
            // A null or empty paramJson becomes "{}". Malformed JSON throws and is logged. A void
            // method returns null, which gives "".
            Object result = method.invoke(module, new JSONObject(paramJson == null || paramJson.isEmpty() ? "{}" : paramJson));
            return result == null ? "" : result.toString();
        } catch (InvocationTargetException e) {
            // The exception the module itself threw is logged instead of the reflection wrapper.
            // An Error cause is not an Exception, so the wrapper is logged in that case.
            Throwable cause = e.getCause();
            module.CatchError(func, cause instanceof Exception ? (Exception) cause : e);
        } catch (Exception e) {
            module.CatchError(func, e);
        }
        return "";
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (SDKBase module : modules.values()) {
            module.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (SDKBase module : modules.values()) {
            module.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player is resumed before the modules get onResume.
        if (unityPlayer != null) {
            unityPlayer.resume();
        }
        for (SDKBase module : modules.values()) {
            module.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (unityPlayer != null) {
            // The player is paused before the modules get onPause.
            unityPlayer.pause();
        }
        for (SDKBase module : modules.values()) {
            module.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (SDKBase module : modules.values()) {
            module.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (SDKBase module : modules.values()) {
            module.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (SDKBase module : modules.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (SDKBase module : modules.values()) {
            module.onNewIntent(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (SDKBase module : modules.values()) {
            module.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (SDKBase module : modules.values()) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (unityPlayer != null) {
            unityPlayer.windowFocusChanged(hasFocus);
        }
        for (SDKBase module : modules.values()) {
            module.onWindowFocusChanged(hasFocus);
        }
    }
}
