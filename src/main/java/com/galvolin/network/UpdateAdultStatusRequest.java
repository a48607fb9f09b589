/*
 * Submits a user's real-name verification: the ID card name, the ID card code and the age. It
 * sends these with app and channel fields and device fields such as udid, imei, brand, model, OS
 * and mobile operator. Code 0 calls onUpdateAdultStatusSuccess. Any other code calls
 * onUpdateAdultStatusFailed with the code and "msg", or with null when "msg" is absent.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新用户实名认证状态
 */
public abstract class UpdateAdultStatusRequest extends GalvolinRequest {

    public UpdateAdultStatusRequest(String idCardName, String idCardCode, String age, String userId, String token) {
        setRequestAddress(NetworkUtil.getHostAddress() + "/api/adult/update_user_status");

        // app_id and channel_id repeat values the base constructor already put.
        addParam("app_id", GalvolinController.getInstance().getAppId());
        addParam("channel_id", GalvolinController.getInstance().getChannelId());
        addParam("user_id", userId);
        addParam("udid", GalvolinController.getInstance().getSystemInfo().udid);
        addParam("imei", GalvolinController.getInstance().getSystemInfo().imei);
        addParam("login_token", token);

        // udid is added a second time, with the same value as above.
        addParam("udid", GalvolinController.getInstance().getSystemInfo().udid);

        // A second user_id comes from the session's active user rather than the userId argument,
        // so an active user must exist when this constructor runs.
        addParam("user_id", GalvolinController.getInstance().getUserSession().getActiveUser().getUserId());

        addParam("brand", GalvolinController.getInstance().getSystemInfo().brand);
        addParam("model", GalvolinController.getInstance().getSystemInfo().model);
        addParam("os_version", GalvolinController.getInstance().getSystemInfo().os_version);
        addParam("os_name", GalvolinController.getInstance().getSystemInfo().os_name);
        addParam("mobile_operator", GalvolinController.getInstance().getSystemInfo().mobile_operator);
        addParam("idcard_name", idCardName);
        addParam("idcard_code", idCardCode);
        addParam("age", age);

        // Only null is skipped; an empty ads channel id is still sent.
        if (GalvolinController.getInstance().getAdsChannelId() != null) {
            addParam("ads_channel_id", GalvolinController.getInstance().getAdsChannelId());
        }

        // 请求结果
        setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                String err = null;
                int code = result.getCode();
                JSONObject data = result.getData();

                if (code == 0) {
                    onUpdateAdultStatusSuccess();
                } else {
                    // A "msg" that cannot be read as a string leaves err null.
                    if (data.has("msg")) {
                        try {
                            err = data.getString("msg");
                            Debug.e(err);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    onUpdateAdultStatusFailed(code, err);
                }
            }

        });
    }

    protected abstract void onUpdateAdultStatusFailed(int code, String err);

    protected abstract void onUpdateAdultStatusSuccess();

}
