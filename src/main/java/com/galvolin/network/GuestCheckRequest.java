/*
 * Posts a guest check to /api/adult/check_guest on the host and hands the reply to the subclass. A
 * ret of 0 calls onSuccess with the reply's data object. Any other code calls onError with the
 * code, the data and its "msg" text if one is present. The callback runs on whichever thread the
 * dispatcher performs the request on.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GuestCheckRequest extends GalvolinRequest {
	protected abstract void onSuccess(JSONObject userData);

	protected abstract void onError(int errCode, JSONObject data, String msg);

	public GuestCheckRequest(String source,
			Map<String, String> extraData) {
		setRequestAddress(NetworkUtil.getHostAddress() + "/api/adult/check_guest");
		// User id, login token, source and extra data are added only when a user is active; with
		// no active user the request carries none of these params.
		if (GalvolinController.getInstance().getUserSession()
				.getActiveUser() != null) {
			addParam("user_id", GalvolinController.getInstance()
					.getUserSession().getActiveUser().getUserId());
			addParam("login_token", GalvolinController.getInstance()
					.getUserSession().getActiveUser().getToken());
			addParam("source", source);
			if(extraData != null){
				// The map is serialized into one JSON string and sent as the extra_data param.
				JSONObject json  = new JSONObject(extraData);
				String exData = json.toString();
				addParam("extra_data", exData);
			}
		}

		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				final JSONObject data = result.getData();

				// For code 0 the client has already unwrapped the body's "data" object, which is
				// null if that field is missing.
				if (code == 0) {
					GuestCheckRequest.this.onSuccess(data);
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
					GuestCheckRequest.this.onError(code,data, msg);
				}
			}
		});
	}

}
