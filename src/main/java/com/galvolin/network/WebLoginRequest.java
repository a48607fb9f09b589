/*
 * Fetches the body at an address supplied by the caller, sending app id, channel id and, when set,
 * the ads channel id. A body the client could not read as a JSON "ret" envelope arrives as
 * PARSE_JSON_ERROR, with the raw text under "data", and that text goes to onSuccess. Every other
 * code, including ret 0, goes to onError with NetworkUtil's common message.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebLoginRequest extends GalvolinRequest
{
	protected abstract void onSuccess(String url);

	protected abstract void onError(int errCode, String msg);

	public WebLoginRequest(String accessUrl) {
		setRequestAddress(accessUrl);
		
		addParam("app_id", GalvolinController.getInstance().getAppId());
		addParam("channel_id", GalvolinController.getInstance().getChannelId());
		
		// Both checks are identical, so ads_channel_id is sent whenever getAdsChannelId() is not
		// null.
		if (GalvolinController.getInstance().getAdsChannelId() != null
				&& GalvolinController.getInstance().getAdsChannelId() != null) {
			addParam("ads_channel_id", GalvolinController.getInstance().getAdsChannelId());
		}		
		
		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {

				int code = result.getCode();
				final JSONObject data = result.getData();
						
				if (code == NetworkCode.PARSE_JSON_ERROR) {
					try {
						// If "data" is missing, the exception is only logged and neither callback
						// runs.
						String htmlTmp = data.getString("data");
						
						WebLoginRequest.this.onSuccess(htmlTmp);
				
					} catch (JSONException e) {
						Debug.w(e);
						
					}
				} else {
					WebLoginRequest.this.onError(code, 
							NetworkUtil.getCommonErrorMessage("onWebLoginFailed", code));
				}
			}
		});
	}
}
