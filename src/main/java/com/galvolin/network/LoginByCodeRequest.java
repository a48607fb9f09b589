/*
 * Logs a user in with a mobile number and an auth code. On result code 0 it reads user_id,
 * display_name and login_token and passes them, with the mobile, to onLoginByCodeSuccess. Any
 * other code calls onLoginByCodeFailed with the code and "msg".
 */
package com.galvolin.network;

import com.galvolin.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录: 手机验证码登录
 *
 */
public abstract class LoginByCodeRequest extends GalvolinRequest {
	public LoginByCodeRequest(final String mobile, String auth_code) {
		setRequestAddress(NetworkUtil.getHostAddress() + "/api/usercenter/login_with_code");
		addParam("mobile", mobile);
		addParam("auth_code", auth_code);

		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				RequestError.ErrorDetail err = null;
				String errInfo = null;
				int code = result.getCode();
				JSONObject data = result.getData();

				if (code == 0) {
					try {
						String user_id = data.getString("user_id");
						String display_name = data.getString("display_name");
						String login_token = data.getString("login_token");
						onLoginByCodeSuccess(mobile, user_id, display_name, login_token);
						return;
					} catch (Exception e) {
						Debug.w(e);
						err = new RequestError.ErrorDetail("LoginByCodeRequest", null, code);
					}
				} else {
					if (data.has("msg")) {
						try {
							errInfo = data.getString("msg");
							Debug.e(errInfo);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					onLoginByCodeFailed(code, errInfo);
					err = new RequestError.ErrorDetail("LoginRequest", errInfo, code);
				}
				// Reached only on failure paths, since the success path returns early.
				Debug.e(err);
			}
		});
	}

	protected abstract void onLoginByCodeSuccess(String mobile, String user_id, String display_name, String token);

	protected abstract void onLoginByCodeFailed(int code, String errMessage);

}
