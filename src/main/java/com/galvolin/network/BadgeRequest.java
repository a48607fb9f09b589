/*
 * Fetches badge data for the platform with a GET to the message service and shows no progress
 * dialog, sending user_id and token only when the session has an active user. A reply counts as
 * success only when the result code is NetworkCode.PARSE_JSON_ERROR and the text under "data"
 * parses to an object whose "code" is 0. That parsed object goes to onBadgeSuccess. Every other
 * outcome reaches onBadgeFailed with a message from NetworkUtil.getCommonErrorMessage.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 获取角标信息的请求
 */
public abstract class BadgeRequest extends GalvolinRequest {
	
	/**
	 * Overrides without calling super, so the GalvolinRequest step that folds all params under
	 * signatureKey is skipped and the params go out as added.
	 */
	@Override
	protected void markStarted() {
		processing = true;
	}
	
	public BadgeRequest() {
		showProgressDialog = false;
		setRequestMethod("GET");
		setRequestAddress(NetworkUtil.getMessageAddress() + "/message/api/get-badge-v1");
		addParam("platform_id", GalvolinController.getInstance().getPlatformId());
		addParam("route", ".");
		if (GalvolinController.getInstance().getUserSession().getActiveUser() != null) {
			addParam("user_id", GalvolinController.getInstance().getUserSession().getActiveUser().getUserId());
			addParam("token", GalvolinController.getInstance().getUserSession().getActiveUser().getToken());
		}

		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				String err_msg = null;
				try {
					JSONObject data = result.getData();
					if (code == NetworkCode.PARSE_JSON_ERROR) {
						String text = data.getString("data");
						JSONObject badge = new JSONObject(text);
						int result_code = badge.getInt("code");
						if (result_code == 0) {
							onBadgeSuccess(badge);
							return;
						}
						// The message is read from the outer result data, not from the parsed
						// badge object.
						if (data.has("msg")) {
							try {
								err_msg = data.getString("msg");
								Debug.e(err_msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (JSONException e) {
					Debug.w(e);
				} catch (Exception e) {
					Debug.w(e);
				}
				String message = NetworkUtil.getCommonErrorMessage(err_msg, code);
				onBadgeFailed(code, message);
			}
		});
	}

	protected abstract void onBadgeSuccess(JSONObject data);
	protected abstract void onBadgeFailed(int code, String errMessage);
}
