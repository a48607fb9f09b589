/*
 * Fetches coupon info for a game user on a server by posting user id, login token, device udid,
 * game user id and server id to /api/coupon/coupon_info. onSuccess runs only for code
 * NetworkCode.PARSE_JSON_ERROR; every other code goes to onError with the optional "msg".
 */
package com.galvolin.network;

import android.webkit.WebView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CouponInfoRequest extends GalvolinRequest
{
	protected abstract void onSuccess(JSONObject data);

	protected abstract void onError(int errCode, String msg);
	
	public CouponInfoRequest(WebView webView, String userId, String token, String gameUserId, String serverId) {
		setRequestAddress(NetworkUtil.getHostAddress() + "/api/coupon/coupon_info");
		addParam("user_id", userId);
		addParam("login_token", token);
		// The udid comes from the controller's system info, not from the caller.
		addParam("udid", GalvolinController.getInstance().getSystemInfo().udid);
		addParam("game_user_id", gameUserId);
		addParam("game_server_id", serverId);
		
		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {

				int code = result.getCode();
				final JSONObject data = result.getData();
						
				// The client yields PARSE_JSON_ERROR when a 200 or 302 body lacks a JSON "ret"
				// envelope, and wraps the raw text as {"data": rawBody}. That wrapped object is
				// what onSuccess receives.
				if (code == NetworkCode.PARSE_JSON_ERROR) {
					CouponInfoRequest.this.onSuccess(data);
				} else {
					String msg = null;
					if (data.has("msg")) {
						try {
							msg = data.getString("msg");
							Debug.e(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					CouponInfoRequest.this.onError(code, msg);
				}
			}
		});
	}
}
