/*
 * Resets a password using a mobile number and verification code at
 * /api/usercenter/pwd_reset_mobile, sending the new password as given. On ret 0, the reply's
 * "mobile" and "password" fields go to onSuccess as display name and new password. Any other code
 * passes the code and NetworkUtil's common message, built from the optional "msg", to onError.
 */
package com.galvolin.network;

import com.galvolin.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PasswordResetRequest extends GalvolinRequest {
	protected abstract void onSuccess(String displayName, String newPassword);

	protected abstract void onError(int errCode, String msg);

	public PasswordResetRequest(String mobile, String authCode,
			String newPassword) {
		setRequestAddress(NetworkUtil.getHostAddress()
				+ "/api/usercenter/pwd_reset_mobile");
		addParam("mobile", mobile);
		addParam("identity", authCode);
		addParam("new_password", newPassword);

		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {

				int code = result.getCode();
				JSONObject data = result.getData();

				if (code == 0) {
					try {
						// The display name passed on is the reply's "mobile" field. If either
						// field is missing, the exception is only logged and no callback runs.
						String displayName = data.getString("mobile");
						String newPassword = data.getString("password");
						PasswordResetRequest.this.onSuccess(displayName,
								newPassword);
					} catch (JSONException e) {
						Debug.w(e);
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

					// The message passed to onError comes from getCommonErrorMessage, which also
					// receives the code.
					PasswordResetRequest.this.onError(code, NetworkUtil
							.getCommonErrorMessage(errorMsg, code));

				}

			}
		});
	}

}
