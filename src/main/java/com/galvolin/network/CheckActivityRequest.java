/*
 * Asks the host's coupon service whether a coupon activity applies to a game user on a server,
 * sending the login credentials and the device udid. A result code of 0 passes the whole data
 * object to onCheckActivitySuccess. Any other code goes to onCheckActivityFailed with the code and
 * the "msg" text.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

import org.json.JSONObject;

/**
 * 检查优惠券活动
 */
public abstract class CheckActivityRequest extends GalvolinRequest {

	public CheckActivityRequest(String user_id, String login_token, String game_user_id, String server_id) {
		setRequestAddress(NetworkUtil.getHostAddress() + "/api/coupon/check_activity");
		addParam("user_id", user_id);
		addParam("login_token", login_token);
		// udid is read from the controller's system info, not passed in by the caller.
		addParam("udid", GalvolinController.getInstance().getSystemInfo().udid);
		addParam("game_user_id", game_user_id);
		addParam("game_server_id", server_id);

		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				String err = null;
				int code = result.getCode();
				JSONObject data = result.getData();
				if (code == 0) {
					onCheckActivitySuccess(data);
				} else {
					// The failure callback gets "msg", or null when there is none.
					if (data.has("msg")) {
						try {
							err = data.getString("msg");
							Debug.e(err);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					onCheckActivityFailed(code, err);
				}
			}
		});

	}

	protected abstract void onCheckActivitySuccess(JSONObject data);

	protected abstract void onCheckActivityFailed(int code, String err);

}
