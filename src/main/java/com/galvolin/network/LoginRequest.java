/*
 * Logs in with an account name and password at /api/usercenter/login, sending the password as an
 * MD5 hex digest. The account name goes into either username or mobile, and the other field is set
 * to "0". On ret 0, the reply's user_id, display_name and login_token go to onSuccess together
 * with the plain password. Otherwise onError gets the code and the optional "msg".
 */
package com.galvolin.network;

import com.galvolin.utils.Debug;

import init.Md5Hasher;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginRequest extends GalvolinRequest
{
	protected abstract void onSuccess(String mobile, String username, String password, 
			String userId, String displayName, String loginToken);
	
	protected abstract void onError(int errCode, String msg);
	
	public LoginRequest(final String accountName, final String password) {
		setRequestAddress(NetworkUtil.getHostAddress() + "/api/usercenter/login");
		// When isValidParamValue(accountName) is false, the name is sent as username with mobile
		// "0". When it is true, the name is sent as mobile with username "0". The same test later
		// picks which onSuccess slot receives the name.
		if(!isValidParamValue(accountName)){
			addParam("username", accountName);
			addParam("mobile", "0");
		}else{
			addParam("username", "0");
			addParam("mobile", accountName);
		}
		// Only the digest is sent, but the closure keeps the plain password and hands it to
		// onSuccess.
		addParam("password", Md5Hasher.md5Hex(password));
		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {

				int code = result.getCode();
				JSONObject data = result.getData();
						
				if (code == 0) {
					// If user_id, display_name or login_token is missing, getString throws. The
					// catch only logs, so neither onSuccess nor onError runs in that case.
					try {
						String userId = data.getString("user_id");
						String displayName = data.getString("display_name");
						String loginToken = data.getString("login_token");
						
						if (!LoginRequest.this.isValidParamValue(accountName)) {
							LoginRequest.this.onSuccess("", accountName, password, 
									userId, displayName, loginToken);
						} else {
							LoginRequest.this.onSuccess(accountName, "", password, 
									userId, displayName, loginToken);
						}
					} catch (Exception e) {
						Debug.w(e);
						// 服务器返回json格式出错
						Debug.e(new RequestError.ErrorDetail("LoginRequest",
								null, code));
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

					LoginRequest.this.onError(code, errorMsg);
					Debug.e(new RequestError.ErrorDetail("LoginRequest", errorMsg,
							code));
				}
			}
		});
	}

}
