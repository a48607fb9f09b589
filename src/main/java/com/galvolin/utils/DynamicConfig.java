/*
 * Holds app-wide switches and URLs from a server config JSON in static fields, with defaults that
 * apply until init runs. init copies only the keys that are present. Readers calling the getters
 * afterwards see server values for those keys and the defaults for the rest.
 */
package com.galvolin.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicConfig implements NotProguard {
    /**
     * isInitSuccess changes only through setInitSuccess; init does not touch it.
     */
    private static Boolean isInitSuccess = false;
    private static Boolean isHiddenUserNameRegister = true;
    public static Boolean privacyClose = false;
    public static boolean heartbeatEnable = false;
    public static int heartbeatInterval = 600;
    public static int identityAuthenticationInterval = 900;
    public static String ucUrl = null;
    public static String csUrl = null;
    public static String csInfo = null;
    public static boolean identityAuthenticationEnable = false;
    public static String privacyUrl = "http://oss.example/static/public/html/privacy_protection.html";
    public static boolean enableRequiredLogin = false;

    public static int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public static int getIdentityAuthenticationInterval() {
        return identityAuthenticationInterval;
    }

    public static Boolean getInitSuccess() {
        return isInitSuccess;
    }

    public static Boolean getIsHiddenUserNameRegister() {
        return isHiddenUserNameRegister;
    }

    public static boolean getPrivacyClose() {
        return privacyClose.booleanValue();
    }

    public static String getPrivacyUrl() {
        return privacyUrl;
    }

    /**
     * Flags move in one direction only. init can set isHiddenUserNameRegister to false and
     * privacyClose, heartbeatEnable and identityAuthenticationEnable to true, but never back, so a
     * second call cannot undo them. A null object leaves everything unchanged.
     */
    public static void init(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                // getString turns a number into text, so both 1 and "1" match here.
                if (jsonObject.has("close_user_register") && jsonObject.getString("close_user_register").equals("1")) {
                    setIsHiddenUserNameRegister(false);
                }
                if (jsonObject.has("privacy_close") && jsonObject.getString("privacy_close").equals("0")) {
                    setPrivacyClose(true);
                }
                if (jsonObject.has("privacy_url")) {
                    setPrivacyUrl(jsonObject.getString("privacy_url"));
                }
                // get returns the stored object itself, so only a JSON string "0" matches; unlike
                // the getString checks above, a numeric 0 does not.
                if (jsonObject.has("close_heartbeat") && jsonObject.get("close_heartbeat").equals("0")) {
                    setHeartbeatEnable(true);
                }
                if (jsonObject.has("heartbeat_time")) {
                    // getInt accepts numbers and numeric strings. A non-numeric value throws, and
                    // every key after it is skipped.
                    setHeartbeatInterval(jsonObject.getInt("heartbeat_time"));
                }
                if (jsonObject.has("close_heartbeat_auth") && jsonObject.get("close_heartbeat_auth").equals("0")) {
                    setIdentityAuthenticationEnable(true);
                }
                if (jsonObject.has("heartbeat_auth_time")) {
                    setIdentityAuthenticationInterval(jsonObject.getInt("heartbeat_auth_time"));
                }
                if (jsonObject.has("uc_url")) {
                    ucUrl = jsonObject.getString("uc_url");
                }
                if (jsonObject.has("cs_url")) {
                    csUrl = jsonObject.getString("cs_url");
                }
                if (jsonObject.has("cs_info")) {
                    csInfo = jsonObject.getString("cs_info");
                }
                if (jsonObject.has("required_login")) {
                    // getBoolean accepts true or false, or the strings "true" and "false" in any
                    // case.
                    enableRequiredLogin = jsonObject.getBoolean("required_login");
                }
            } catch (JSONException e) {
                // Processing stops at the first failing key, while earlier keys stay applied. For
                // example, a bad heartbeat_time leaves the privacy settings set, but
                // close_heartbeat_auth, heartbeat_auth_time, uc_url, cs_url, cs_info and
                // required_login are not read.
                Debug.e("DynamicConfig", e);
            }
        }
    }

    public static boolean isHeartbeatEnable() {
        return heartbeatEnable;
    }

    public static boolean isIdentityAuthenticationEnable() {
        return identityAuthenticationEnable;
    }

    public static void setHeartbeatEnable(boolean heartbeatEnable) {
        DynamicConfig.heartbeatEnable = heartbeatEnable;
    }

    public static void setHeartbeatInterval(int heartbeatInterval) {
        DynamicConfig.heartbeatInterval = heartbeatInterval;
    }

    public static void setIdentityAuthenticationEnable(boolean identityAuthenticationEnable) {
        DynamicConfig.identityAuthenticationEnable = identityAuthenticationEnable;
    }

    public static void setIdentityAuthenticationInterval(int identityAuthenticationInterval) {
        DynamicConfig.identityAuthenticationInterval = identityAuthenticationInterval;
    }

    public static void setInitSuccess(Boolean isInitSuccess) {
        DynamicConfig.isInitSuccess = isInitSuccess;
    }

    public static void setIsHiddenUserNameRegister(Boolean isHiddenUserNameRegister) {
        DynamicConfig.isHiddenUserNameRegister = isHiddenUserNameRegister;
    }

    public static void setPrivacyClose(Boolean privacyClose) {
        DynamicConfig.privacyClose = privacyClose;
    }

    public static void setPrivacyUrl(String privacyUrl) {
        DynamicConfig.privacyUrl = privacyUrl;
    }
}
