/*
 * Posts the given user id and login token to the logout endpoint. A zero result code calls
 * onLogoutSuccess with no data; any other code calls onLogoutFailed with that code and the reply's
 * msg, or null when it is absent or unreadable.
 */
package com.galvolin.network;

import com.galvolin.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LogoutRequest extends GalvolinRequest {

	public LogoutRequest(String user_id, String login_token) {
		setRequestAddress(NetworkUtil.getHostAddress() + "/api/usercenter/logout");
		addParam("user_id", user_id);
		addParam("login_token", login_token);
		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int ret = result.getCode();
				JSONObject data = result.getData();
				if (ret == NetworkCode.NO_ERROR) {
					onLogoutSuccess();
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
					onLogoutFailed(ret , error_message);
				}
			}
		});
	}

	protected abstract void onLogoutSuccess();

	protected abstract void onLogoutFailed(int net_code, String error_message);

}
