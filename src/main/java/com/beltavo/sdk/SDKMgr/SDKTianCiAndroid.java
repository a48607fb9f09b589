/*
 * Bridges the game's script layer to the GalvolinPlatform SDK for login, logout, exit, payment,
 * role and event reporting, customer service and privacy screens. Every request method returns at
 * once. Only getChannelID returns data; the others return null, and any outcome arrives later
 * through SDK handler callbacks. Those callbacks forward results to Lua through CallLua, using
 * event names that start with an underscore and carry JSON payloads. onCreate initialises the
 * platform; on success it starts Unity through MainActivity.InitUnity and registers an account
 * listener, and on failure it ends the process. Each activity lifecycle override calls the base
 * class first and then the matching platform hook.
 */
package com.beltavo.sdk.SDKMgr;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.entity.User;
import com.galvolin.event.PaymentEvent;
import com.galvolin.event.handler.AccountEventHandler;
import com.galvolin.event.handler.ExitHandler;
import com.galvolin.event.handler.PaymentHandler;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.event.handler.UserLogoutHandler;
import com.galvolin.manager.PaymentManager;
import com.galvolin.manager.UserManager;
import com.beltavo.sdk.MainActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKTianCiAndroid extends SDKBase{

    /**
     * Shared payload for the Lua events that carry no data.
     */
    private static final JSONObject emptyJson = new JSONObject();

    /**
     * Reports exactly one of four outcomes. Both a platform failure and a third-party failure send
     * "_OnLoginFail" with different result text, and the third-party message argument is not
     * forwarded.
     */
    public JSONObject login(final JSONObject param) {
        GalvolinPlatform.requestLogin(activity, new UserLoginHandler(){

            @Override
            protected void onLoginSuccess(User result){
                String userId = result.getUserId();
                String displayName = result.getDisplayName();
                String token = result.getToken();
                String thirdPlatformName = result.getThirdPlatformName();
                String thirdPlatformUserId = result.getThirdPlatformUserId();

                try {
                    JSONObject data = new JSONObject();
                    // The user id goes out under the key "userID", unlike the camel-case Java
                    // field name.
                    data.put("userID", userId);
                    data.put("token", token);
                    data.put("displayName", displayName);
                    data.put("thirdPlatformName", thirdPlatformName);
                    data.put("thirdPlatformUserId", thirdPlatformUserId);
                    CallLua("_OnLoginSuccess", data);
                } catch (JSONException e) {
                    CatchError("_OnLoginSuccess", e);
                }
            }

            @Override
            protected void onLoginFailed(){
                try {
                    JSONObject data = new JSONObject();
                    data.put("result", "用户登录失败");
                    CallLua("_OnLoginFail", data);
                } catch (JSONException e) {
                    CatchError("_OnLoginFail", e);
                }
            }

            @Override
            protected void onUserCancel() {
                try {
                    JSONObject data = new JSONObject();
                    data.put("result", "用户取消登录");
                    CallLua("_OnCancelLogin", data);
                } catch (JSONException e) {
                    CatchError("_OnCancelLogin", e);
                }
            }

            @Override
            protected void onTPLoginFailed(String message) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("result", "三方SDK登陆失败透传");
                    CallLua("_OnLoginFail", data);
                } catch (JSONException e) {
                    CatchError("_OnLoginFail", e);
                }
            }
        });
        return null;
    }

    /**
     * Reports "_OnLogoutSuccess", or "_OnUserNotLogin" when no user was logged in. Neither event
     * carries data.
     */
    public JSONObject logout(final JSONObject param) {
        GalvolinPlatform.requestLogout(new UserLogoutHandler(){
            @Override
            protected void onLogoutSuccess(User result){
                CallLua("_OnLogoutSuccess", emptyJson);
            }

            @Override
            protected void onUserNotLogin() {
                CallLua("_OnUserNotLogin", emptyJson);

            }
        });
        return null;
    }

    /**
     * Only forwards the user's choice as "_OnExitGame" or "_OnCancelExit"; this method does not
     * end the process itself.
     */
    public JSONObject exitGame(final JSONObject param) {
        GalvolinPlatform.exit(activity, new ExitHandler(){

            @Override
            protected void onExit() {
                CallLua("_OnExitGame", emptyJson);
            }

            @Override
            protected void onCancel() {
                CallLua("_OnCancelExit", emptyJson);
            }
        });
        return null;
    }

    /**
     * Synchronous, unlike the other requests. It returns {"channel_id": value} straight to the
     * caller.
     */
    public JSONObject getChannelID(final JSONObject param) throws JSONException {
        String channelID = GalvolinPlatform.getChannelID();
        JSONObject data = new JSONObject();
        data.put("channel_id", channelID);
        return data;
    }

    /**
     * Fields are read with optString, so missing keys become "" and a missing Amount becomes 0.
     * Amount is narrowed from double to float, so 6 becomes 6.0f. The product type is fixed at "0"
     * and the count at 1.
     */
    public JSONObject pay(final JSONObject param) throws JSONException {

        PaymentManager.PaymentRequest req = new PaymentManager.PaymentRequest();
        req.setProductId(param.optString("ProductId"));
        req.setProductName(param.optString("ProductName"));
        req.setProductDescription(param.optString("ProductDescription"));
        req.setProductType("0");
        req.setAmount((float) param.optDouble("Amount", 0));
        req.setServerId(param.optString("ServerId"));
        req.setServerName(param.optString("ServerName"));
        req.setGameUserId(param.optString("GameUserId"));
        req.setGameUsername(param.optString("GameUsername"));
        req.setCurrency(param.optString("Currency"));
        req.setGameExtra(param.optString("GameExtra"));
        req.setCount(1);
        req.setGameUserLevel(param.optString("GameUserLevel"));


        // Success sends {"orderId": ...} to "_OnPaymentSuccess". Failure, user cancel, unavailable
        // token and server error all go to "_OnPaymentFail" and differ only in the result text.
        GalvolinPlatform.requestPay(activity, req, new PaymentHandler() {
            @Override
            protected void onPaymentSuccess(PaymentEvent result) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("orderId",result.getOrderId());
                    CallLua("_OnPaymentSuccess", data);
                } catch (JSONException e) {
                    CatchError("_OnPaymentSuccess", e);
                }
            }

            @Override
            protected void onPaymentFailed() {
                try {
                    JSONObject data = new JSONObject();
                    data.put("result","Payment Failed.");
                    CallLua("_OnPaymentFail", data);
                } catch (JSONException e) {
                    CatchError("_OnPaymentFail", e);
                }
            }

            @Override
            protected void onUserCancel() {
                try {
                    JSONObject data = new JSONObject();
                    data.put("result","User Cancel Payment.");
                    CallLua("_OnPaymentFail", data);
                } catch (JSONException e) {
                    CatchError("_OnPaymentFail", e);
                }
            }

            @Override
            protected void onUserTokenUnavailable() {
                try {
                    JSONObject data = new JSONObject();
                    data.put("result","The token of user is unavailable.");
                    CallLua("_OnPaymentFail", data);
                } catch (JSONException e) {
                    CatchError("_OnPaymentFail", e);
                }
            }

            @Override
            protected void onServerError() {
                try {
                    JSONObject data = new JSONObject();
                    data.put("result","Payment Failed Cause Server Error.");
                    CallLua("_OnPaymentFail", data);
                } catch (JSONException e) {
                    CatchError("_OnPaymentFail", e);
                }
            }
        });

        return null;
    }

    /**
     * Unlike pay, this uses getString, so any missing key throws JSONException before
     * updateGameUserInfo runs. PartyName, PowerNum and GameMoney travel in the extra map under the
     * keys partyName, powerNum and gameMoney.
     */
    public JSONObject submitRoleData(final JSONObject param) throws JSONException {
        UserManager.GameUserInfo info = new UserManager.GameUserInfo();

        info.setGameUserId(param.getString("GameUserId"));
        info.setGameUserName(param.getString("GameUserName"));
        info.setGameServerId(param.getString("GameServerId"));
        info.setGameServerName(param.getString("GameServerName"));
        info.setGameUserLevel(param.getString("GameUserLevel"));
        info.setGameRoleCreateAt(param.getString("GameRoleCreateAt"));
        info.setGameUserVipLevel(param.getString("GameUserVipLevel"));
        info.setType(param.getString("Type"));
        HashMap<String, String> extraMap = new HashMap<>();
        extraMap.put("partyName", param.getString("PartyName"));
        extraMap.put("powerNum", param.getString("PowerNum"));
        extraMap.put("gameMoney", param.getString("GameMoney"));
        info.setExtraData(extraMap);
        GalvolinPlatform.updateGameUserInfo(info);
        return null;
    }

    /**
     * eventName is required. If it is missing, the JSONException is caught and printed, nothing is
     * reported, and the method still returns null. eventData is optional, and optJSONObject yields
     * null when it is absent.
     */
    public JSONObject submitGameEvent(final JSONObject param) throws JSONException {

        try {
            GalvolinPlatform.reportTrackEvents(param.getString("eventName"),
                                                JsonToMapString(
                                                    param.optJSONObject("eventData")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public JSONObject ShowCustomerService(final JSONObject param) throws JSONException {
        GalvolinPlatform.requestCustomerService(activity);
        return null;
    }

    public JSONObject showPrivacyProtocol(final JSONObject param) throws JSONException {
        GalvolinPlatform.showPrivacy(activity);
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        GalvolinPlatform.init(activity, new GalvolinPlatform.PlatformInitCompleteCallback() {
            @Override
            public void onPlatformInitComplete(int code) {
                // 0 means the platform initialized successfully
                if (code != GalvolinPlatform.PlatformInitCompleteCallback.SUCCESS) {
                    // On a failed init the process ends with status 0, so no bridge call can run
                    // against an uninitialised platform.
                    Toast.makeText(activity, "initError", Toast.LENGTH_LONG).show();
                    System.exit(0);
                } else {

                    // The cast requires the host activity to be MainActivity; any other activity
                    // type throws ClassCastException here.
                    activity.runOnUiThread(() -> {
                        ((MainActivity) activity).InitUnity();
                    });

                    // Posted to the main looper, so the account listener is registered only after
                    // the InitUnity runnable has run or been queued ahead of it.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            GalvolinPlatform.registerAccountEvent(activity, new AccountEventHandler() {
                                // Login and logout account events are ignored. Only an account
                                // change is forwarded, as "_OnAccountChange".
                                @Override
                                protected void onAccountLogin() {

                                }

                                @Override
                                protected void onAccountLogout() {

                                }

                                @Override
                                protected void onAccountChange() {
                                    CallLua("_OnAccountChange", emptyJson);
                                }
                            });
                        }
                    });
                }
            }
        });
        
    }

    @Override
    public void onStart(){
        super.onStart();
        GalvolinPlatform.onActivityStart();
    }

    @Override
    public void onRestart(){
        super.onRestart();
        GalvolinPlatform.onActivityRestart();
    }

    @Override
    public void onResume(){
        super.onResume();
        GalvolinPlatform.onActivityResume();
    }

    @Override
    public void onPause(){
        super.onPause();
        GalvolinPlatform.onActivityPause();
    }

    @Override
    public void onStop(){
        super.onStop();
        GalvolinPlatform.onActivityStop();
    }

    @Override
    public void onDestroy(){
        // Releases the platform, then ends the whole process with exit status 1 whenever the
        // activity is destroyed.
        super.onDestroy();
        GalvolinPlatform.release();
        System.exit(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        super.onActivityResult(requestCode,  resultCode,  data);
        GalvolinPlatform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        GalvolinPlatform.onActivityNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        GalvolinPlatform.onActivityConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode,  permissions,  grantResults);
        GalvolinPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        GalvolinPlatform.onWindowFocusChanged(hasFocus);
    }

}
