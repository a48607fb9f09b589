/*
 * Registers an account by mobile number, auth code and password at
 * /api/usercenter/register_mobile. On ret 0, the reply's user_id and display_name go to onSuccess
 * together with the mobile and password given to the constructor. There is no error callback. Any
 * non-zero code, or a reply missing either field, is only logged as an ErrorDetail, and the caller
 * receives no callback.
 */
package com.galvolin.network;

import com.galvolin.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RegisterMobileRequest extends GalvolinRequest {
	protected abstract void onSuccess(String userId, String displayName,
			String mobile, String password);

	public RegisterMobileRequest(final String mobile, String authCode,
			final String password) {
		setRequestAddress(NetworkUtil.getHostAddress() + "/api/usercenter/register_mobile");
		addParam("mobile", mobile);
		// The code is sent under "auth_code", whereas BindMobileRequest and PasswordResetRequest
		// send it under "identity".
		addParam("auth_code", authCode);
		addParam("password", password);

		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {

				int code = result.getCode();
				JSONObject data = result.getData();

				if (code == 0) {
					try {
						String userId = data.getString("user_id");
						String displayName = data.getString("display_name");
						RegisterMobileRequest.this.onSuccess(userId,
								displayName, mobile, password);
					} catch (Exception e) {
						Debug.w(e);
						// 服务器返回json格式出错
						Debug.e(new RequestError.ErrorDetail(
								"RegisterMobileRequest", null, code));
					}

				} else {

					String errorMsg = null;

					if (data.has("msg")) {
						try {
							errorMsg = data.getString("msg");
							Debug.e(errorMsg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// This log entry is the only outcome of a non-zero code.
					Debug.e(new RequestError.ErrorDetail(
							"RegisterMobileRequest", errorMsg, code));
				}

			}
		});

	}

}
