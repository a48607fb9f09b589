/*
 * Fetches event information from the message service with a GET and no progress dialog. scope is
 * sent as "type", and only scope 10 adds the active user's id and token. As with the badge
 * request, success needs result code NetworkCode.PARSE_JSON_ERROR with a "data" string that parses
 * to an object whose "code" is 0. That parsed object, not the outer data, reaches
 * onEventsReceived.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 获取活动信息的请求
 */
public abstract class EventsRequest extends GalvolinRequest {

    /**
     * Overriding without super keeps the params unpacked rather than folded under signatureKey;
     * only the processing flag is set.
     */
    @Override
    protected void markStarted() {
        processing = true;
    }

    public EventsRequest(int scope) {
        showProgressDialog = false;
        setRequestMethod("GET");
        setRequestAddress(NetworkUtil.getMessageAddress() + "/message/api/get-event");
        addParam("platform_id", GalvolinController.getInstance().getPlatformId());
        addParam("type", scope + "");
        addParam("app_versioncode", "0");
        addParam("app_version", GalvolinController.getInstance().getSystemInfo().app_version);
        addParam("sdkVersionCode", "3.7.0.3");
        if (scope == 10 && GalvolinController.getInstance().getUserSession().getActiveUser() != null) {
            addParam("user_id", GalvolinController.getInstance().getUserSession().getActiveUser().getUserId());
            addParam("token", GalvolinController.getInstance().getUserSession().getActiveUser().getToken());
        }

        setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                int code = result.getCode();
                try {
                    JSONObject data = result.getData();
                    if (code == NetworkCode.PARSE_JSON_ERROR) {
                        data = new JSONObject(data.getString("data"));
                        int result_code = data.getInt("code");
                        if (result_code == 0) {
                            onEventsReceived(data);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    Debug.w(e);
                } catch (Exception e) {
                    Debug.w(e);
                }
                // In every failure case the message is built from a fixed text and -10, while
                // onEventsFailed still receives the real result code.
                String message = NetworkUtil.getCommonErrorMessage("onGetUserEventsInformationFailed SERVER_ERROR", -10);
                onEventsFailed(code, message);
            }
        });
    }

    protected abstract void onEventsReceived(JSONObject data);

    protected abstract void onEventsFailed(int code, String message);
}
