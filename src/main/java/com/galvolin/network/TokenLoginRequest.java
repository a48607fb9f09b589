/*
 * Logs in with a saved user id and login token, also sending the app id, language and channel id,
 * plus the ads channel id when it is not null. On code 0 it reads user_id, display_name and
 * login_token, plus optional tp_name and tp_uid from "extra_data", and calls onLoginSuccess. Other
 * codes call onTokenLoginFailed with the code and "msg". Failures and unreadable success bodies
 * end with an ErrorDetail being logged.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.VerifyUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * token登录
 */
public abstract class TokenLoginRequest extends GalvolinRequest {
    public TokenLoginRequest(String userId, String loginToken) {
        setRequestAddress(NetworkUtil.getHostAddress() + "/api/usercenter/login_with_token");
        addParam("user_id", userId);
        addParam("login_token", loginToken);
        // These ids were already put by the GalvolinRequest constructor and are added again here.
        addParam("app_id", GalvolinController.getInstance().getAppId());
        addParam("lang", GalvolinController.getInstance().getAppLanguage());
        addParam("channel_id", GalvolinController.getInstance().getChannelId());
        // Unlike the base constructor, this adds an empty ads channel id too; only null is
        // skipped.
        if (GalvolinController.getInstance().getAdsChannelId() != null) {
            addParam("ads_channel_id", GalvolinController.getInstance().getAdsChannelId());
        }

        // 请求结果
        setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                RequestError.ErrorDetail err = null;
                String errInfo = null;
                int code = result.getCode();
                JSONObject data = result.getData();

                if (code == 0) {
                    try {
                        String user_id = data.getString("user_id");
                        String display_name = data.getString("display_name");
                        String token = data.getString("login_token");
                        String tpname = null, tpuid = null;
                        // optJSONObject returns null when "extra_data" is absent or is not an
                        // object, which leaves both third-party values null.
                        JSONObject extra_data = data.optJSONObject("extra_data");
                        if (extra_data != null) {
                            tpname = extra_data.optString("tp_name", null);
                            tpuid = extra_data.optString("tp_uid", null);
                            // Values that VerifyUtil.notEmpty rejects are passed on as null, so
                            // the callback gets either an accepted string or null.
                            if (!VerifyUtil.notEmpty(tpname)) {
                                tpname = null;
                            }
                            if (!VerifyUtil.notEmpty(tpuid)) {
                                tpuid = null;
                            }
                        }
                        onLoginSuccess(user_id, display_name, token, tpname, tpuid);
                        return;
                    } catch (Exception e) {
                        Debug.w(e);
                        err = new RequestError.ErrorDetail("TokenLoginRequest", null, code);
                    }
                } else {
                    if (data.has("msg")) {
                        try {
                            // Unlike the other requests here, the message is not logged on its
                            // own; it appears in the ErrorDetail logged below.
                            errInfo = data.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    onTokenLoginFailed(code, errInfo);
                    err = new RequestError.ErrorDetail("TokenLoginRequest", errInfo, code);
                }
                Debug.e(err);
            }
        });
    }

    protected abstract void onLoginSuccess(String user_id, String display_name, String token, String tp_name, String tp_uid);

    protected abstract void onTokenLoginFailed(int code, String errMessage);

}
