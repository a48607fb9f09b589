/*
 * Logs in with a third-party token. The provider name, token, app id, language, channel ids and an
 * optional extras map (sent as JSON) go to the logintp endpoint. The reply's user fields are
 * passed to onLoginSuccess, or its msg to onLoginFailed.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录
 */
public abstract class TPLoginRequest extends GalvolinRequest {


	public TPLoginRequest(String tp_name, String access_token, Map<String, String> extra_data) {
		setRequestAddress(NetworkUtil.getHostAddress() + "/api/usercenter/logintp");
		
		addParam("tp_name", tp_name);
		addParam("app_id", GalvolinController.getInstance().getAppId());
		addParam("lang", GalvolinController.getInstance().getAppLanguage());
		addParam("access_token", access_token);
		if(extra_data!=null){
			final JSONObject json_object = new JSONObject(extra_data);
			addParam("extra_data", json_object.toString());	
		}		
		addParam("channel_id", GalvolinController.getInstance().getChannelId());
		// ads_channel_id is sent only when set, while channel_id is always added.
		if (GalvolinController.getInstance().getAdsChannelId() != null) {
			addParam("ads_channel_id", GalvolinController.getInstance().getAdsChannelId());
		}

		
		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int ret = result.getCode();
				JSONObject data = result.getData();

				if (ret == NetworkCode.NO_ERROR) {
					try {
						// user_id, display_name and login_token are required; if any is missing,
						// the JSONException is only logged and neither callback runs.
						JSONObject userData = data;
						String userId = userData.getString("user_id");
						String displayName = userData.getString("display_name");
						String token = userData.getString("login_token");

						String platform_name = null,platform_user_id = null;
						JSONObject extraData = userData.optJSONObject("extra_data");
						// The provider name and uid are optional and stay null when extra_data or
						// its tp_name or tp_uid entries are absent.
						if (extraData != null) {
							platform_name = extraData.optString("tp_name", null);
							platform_user_id = extraData.optString("tp_uid", null);
						}

						onLoginSuccess(userId, displayName, token, platform_name ,platform_user_id);
					} catch (JSONException e) {
						Debug.w(e);
					}
				} else {
					String error_message = null;
					if (data.has("msg")) {
						try {
							error_message = data.getString("msg");
							Debug.e(error_message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Only the message reaches this callback; the result code in ret is not passed
					// on.
					onLoginFailed(error_message);
				}

			}
		});


	}

	protected abstract void onLoginSuccess(String userId, String displayName, String token, String platform_name ,String platform_user_id);
	protected abstract void onLoginFailed(String error_message);
}
