/*
 * Asks the server to send a verification code to a mobile number through
 * /api/usercenter/get_identify_code. A ret of 0 calls onSuccess with no data. Any other code calls
 * onError with the optional "msg" and then logs the same message and code as an ErrorDetail.
 */
package com.galvolin.network;

import com.galvolin.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IdentifyCodeRequest extends GalvolinRequest {
	protected abstract void onSuccess();

	protected abstract void onError(int errCode, String msg);

	public IdentifyCodeRequest(String mobile) {
		setRequestAddress(NetworkUtil.getHostAddress() + "/api/usercenter/get_identify_code");
		addParam("mobile", mobile);
		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {

				int code = result.getCode();
				JSONObject data = result.getData();

				if (code == 0) {
					IdentifyCodeRequest.this.onSuccess();
				} else {

					String errorMsg = null;

					// errorMsg stays null when the reply has no "msg" field, and onError is still
					// called.
					if (data.has("msg")) {
						try {
							errorMsg = data.getString("msg");
							Debug.e(errorMsg);
						} catch (JSONException e) {
							Debug.e(e);
						}
					}

					IdentifyCodeRequest.this.onError(code, errorMsg);
					Debug.e(new RequestError.ErrorDetail(
							"GetIdentifyCodeRequest", errorMsg, code));
				}

			}
		});
	}

}
