/*
 * Registers a username and password account at /api/usercenter/register_user, sending the password
 * as given. On ret 0, only user_id is read from the reply, and onSuccess receives the username
 * twice, as name and as display name. Any other code calls onError with the optional "msg" and
 * then logs an ErrorDetail tagged "RegisterRequest".
 */
package com.galvolin.network;

import com.galvolin.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RegisterUserRequest extends GalvolinRequest {
	protected abstract void onSuccess(String username, String password,
			String userId, String displayName);

	protected abstract void onError(int errCode, String msg);

	public RegisterUserRequest(final String username, final String password) {
		setRequestAddress(NetworkUtil.getHostAddress() + "/api/usercenter/register_user");
		addParam("username", username);
		addParam("password", password);
		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {

				int code = result.getCode();
				JSONObject data = result.getData();

				if (code == 0) {
					try {
						// If user_id is missing, the exception is only logged and no callback
						// runs.
						String userId = data.getString("user_id");
						RegisterUserRequest.this.onSuccess(username, password,
								userId, username);
					} catch (Exception e) {
						Debug.w(e);
						// 服务器返回json格式出错
						Debug.e(new RequestError.ErrorDetail("RegisterRequest",
								null, code));
					}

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
					RegisterUserRequest.this.onError(code, msg);
					Debug.e(new RequestError.ErrorDetail("RegisterRequest", msg,
							code));
				}

			}
		});
	}

}
