/*
 * Sets up a check_order call for the signed-in user. The order id, any caller extras, and the
 * user's id and login token become request parameters. The response handler sends a zero result
 * code to onCheckOrderSuccess, and any other code, with the server's msg when present, to
 * onCheckOrderFailed.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CheckOrderRequest extends GalvolinRequest {


	public CheckOrderRequest(String order_id, Map<String, String> extra_data) {

		setRequestAddress(NetworkUtil.getHostAddress() + "/api/pay/check_order");
		// With no active user the constructor returns after only setting the address, so no
		// parameters or response handler are added.
		if (GalvolinController.getInstance().getUserSession().getActiveUser() == null) {
			Debug.e("CheckOrderRequest ActiveUser is null,cancel CheckOrderRequest");
			return;
		}
		String user_id = GalvolinController.getInstance().getUserSession().getActiveUser().getUserId();
		String login_token = GalvolinController.getInstance().getUserSession().getActiveUser().getToken();
		addParam("order_id", order_id);

		// A null map is allowed and adds no extra parameters.
		if (extra_data != null) {
			for (Map.Entry<String, String> entry : extra_data.entrySet()) {
				addParam(entry.getKey(), entry.getValue());
			}
		}

		addParam("user_id", user_id);
		addParam("login_token", login_token);

		showProgressDialog = false;
		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int ret = result.getCode();
				JSONObject data = result.getData();
				if (ret == NetworkCode.NO_ERROR) {
					onCheckOrderSuccess(data);
				} else {
					// error_message stays null when data has no msg or reading it fails, and
					// subclasses receive that null.
					String error_message = null;
					if (data.has("msg")) {
						try {
							error_message = data.getString("msg");
							Debug.e(error_message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					onCheckOrderFailed(ret, error_message);

				}

			}
		});

	}

	protected abstract void onCheckOrderSuccess(JSONObject data);
	protected abstract void onCheckOrderFailed(int net_code, String error_message);
}
