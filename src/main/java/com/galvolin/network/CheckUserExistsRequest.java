/*
 * Queries whether a username or a mobile number is registered, sending "0" for whichever of the
 * two is not being checked. Result code 0 leads to onUserExists with both original arguments, and
 * NetworkCode.USERNAME_EXISTS leads to onUserNotFound. Other codes go to onCheckUserExistsFailed
 * with the code and "msg".
 */
package com.galvolin.network;

import com.galvolin.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CheckUserExistsRequest extends GalvolinRequest {
	public CheckUserExistsRequest(final String username, final String mobile) {
		setRequestAddress(NetworkUtil.getHostAddress() + "/api/usercenter/exists_user");

		if (username != null && isValidParamName(username)) {
			addParam("username", username);
			addParam("mobile", "0");
		}
		// When both inputs pass validation, both pairs are added with mobile's last; when neither
		// passes, no username or mobile param is added.
		if (mobile != null && isValidParamValue(mobile)) {
			addParam("username", "0");
			addParam("mobile", mobile);
		}
		// 请求结果
		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				String err = null;
				int code = result.getCode();
				JSONObject data = result.getData();
				if (code == 0) {
					onUserExists(username, mobile);
				} else if (code == NetworkCode.USERNAME_EXISTS) {
					onUserNotFound();
				} else {
					if (data.has("msg")) {
						try {
							err = data.getString("msg");
							Debug.e(err);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					onCheckUserExistsFailed(code, err);
				}
			}

		});
	}

	protected abstract void onUserExists(String username, String mobile);

	protected abstract void onUserNotFound();

	protected abstract void onCheckUserExistsFailed(int code, String err);
}
