/*
 * Asks the check_update_js endpoint about this app, sending the package name and installed version
 * name. A zero result code goes to the success callback, and other codes, with any msg from the
 * reply, to the failure callback.
 */
package com.galvolin.network;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetLoadContentURLRequest extends GalvolinRequest {

	public GetLoadContentURLRequest() {
		setRequestAddress(NetworkUtil.getHostAddress() + "/api/server/check_update_js");

		String bundleId = GalvolinController.getApplicationContext().getPackageName();
		PackageInfo pi = null;
		try {
			pi = GalvolinController.getApplicationContext().getPackageManager().getPackageInfo(bundleId, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Debug.w(e);
		}

		// These go straight into the inherited params map instead of through addParam, and no user
		// id or token is sent.
		params.put("bundle_id", bundleId);
		params.put("bundle_version", pi.versionName);

		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int resultCode = result.getCode();
				JSONObject data = result.getData();

				if (resultCode == NetworkCode.NO_ERROR) {
					onGetLoadContentURLRequestSuccess(data);
				} else {
					String errorMsg = null;
					if (data.has("msg")) {
						try {
							errorMsg = data.getString("msg");
							Debug.e(errorMsg);
						} catch (JSONException e) {
							Debug.e(e);
						}
					}

					onGetLoadContentURLRequestFailed(resultCode, errorMsg);
				}
			}
		});
	}

	protected abstract void onGetLoadContentURLRequestSuccess(JSONObject data);

	protected abstract void onGetLoadContentURLRequestFailed(int net_code, String error_message);
}
