package com.beltavo.sdk.SDKMgr;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galvolin.utils.Debug;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * A module of the SDK manager. MainActivity creates each module, calls InitSDK, forwards its
 * lifecycle to it, and routes the game's Lua calls to its {@code JSONObject name(JSONObject)}
 * methods; CallLua sends a callback back to the game.
 */
public abstract class SDKBase {

    /** The game object in Unity that receives every callback. */
    public static final String UNITY_OBJECT = "SDKMgr";

    protected Activity activity;

    protected String name;

    public void InitSDK(String name, JSONObject param, Activity act) throws Exception {
        this.name = name;
        this.activity = act;
    }

    /**
     * Sends {"sdk":module,"func":func,"data":data} to the game. data is only read, never changed.
     */
    public void CallLua(String func, JSONObject data) {
        try {
            JSONObject message = new JSONObject();
            message.put("sdk", name);
            message.put("func", func);
            message.put("data", data);
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "CallLua", message.toString());
        } catch (Exception e) {
            CatchError(func, e);
        }
    }

    public void CatchError(String func, Exception e) {
        Debug.e(UNITY_OBJECT, name + "." + func + " failed");
        Debug.e(UNITY_OBJECT, e);
    }

    /**
     * Each value as text; null gives null.
     */
    public HashMap<String, String> JsonToMapString(JSONObject json) {
        if (json == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
