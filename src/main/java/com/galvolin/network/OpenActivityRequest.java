/*
 * Opens a coupon activity for a game user on a server, sending the same credentials, udid and game
 * ids as the activity check. Code 0 passes the full data object to onOpenActivitySuccess. Any
 * other code calls onOpenActivityFailed with the code and "msg", or with null when "msg" is
 * absent.
 */
package com.galvolin.network;

import android.webkit.WebView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开启优惠券活动
 */
public abstract class OpenActivityRequest extends GalvolinRequest {

	public OpenActivityRequest(WebView webView, String user_id, String login_token, String game_user_id,
			String server_id) {
		setRequestAddress(NetworkUtil.getHostAddress() + "/api/coupon/open_activity");
		addParam("user_id", user_id);
		addParam("login_token", login_token);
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
					onOpenActivitySuccess(data);
				} else {
					// A "msg" that cannot be read as a string is only printed, which leaves err
					// null.
					if (data.has("msg")) {
						try {
							err = data.getString("msg");
							Debug.e(err);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					onOpenActivityFailed(code, err);
				}
			}
		});

	}

	protected abstract void onOpenActivitySuccess(JSONObject data);

	protected abstract void onOpenActivityFailed(int code, String err);

}
