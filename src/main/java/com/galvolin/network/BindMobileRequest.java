/*
 * Binds a mobile number to a logged-in account by posting user id, login token, mobile and
 * verification code to /api/usercenter/bind_mobile. A ret of 0 calls onSuccess with no data. Any
 * other code extracts the optional "msg" text and passes it with the code to onError.
 */
package com.galvolin.network;

import com.galvolin.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BindMobileRequest extends GalvolinRequest {
	protected abstract void onSuccess();

	protected abstract void onError(int errCode, String msg);

	public BindMobileRequest(String userId, String loginToken, String mobile,
			String authCode) {
		setRequestAddress(NetworkUtil.getHostAddress() + "/api/usercenter/bind_mobile");
		addParam("user_id", userId);
		addParam("login_token", loginToken);
		addParam("mobile", mobile);
		// The verification code is sent under the param name "identity".
		addParam("identity", authCode);

		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {

				int code = result.getCode();
				JSONObject data = result.getData();

				if (code == 0) {
					BindMobileRequest.this.onSuccess();
				} else {
					// msg stays null when the reply has no "msg" field, and onError still runs.
					String msg = null;
					if (data.has("msg")) {
						try {
							msg = data.getString("msg");
							Debug.e(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					BindMobileRequest.this.onError(code, msg);
				}

			}
		});
	}

}
