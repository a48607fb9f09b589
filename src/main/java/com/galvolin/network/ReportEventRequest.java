/*
 * Reports an event id to /message/api/report-event on the message host. It sends the platform id
 * and, when a user is active, that user's id and token. Success needs a body the client could not
 * read as a "ret" envelope; that raw text is parsed again, and a "code" of 0 calls onSuccess. Any
 * other outcome, including network errors, calls onError.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportEventRequest extends GalvolinRequest {
	protected abstract void onSuccess(JSONObject data);

	protected abstract void onError(int errCode, String msg);

	public ReportEventRequest(final int eventType) {
		showProgressDialog = false;
		setRequestMethod("POST");
		
		setRequestAddress(NetworkUtil.getMessageAddress() + "/message/api/report-event");

		addParam("platform_id", GalvolinController.getInstance().getPlatformId());
		// Appending "" turns the int into its decimal string; for example, 3 becomes "3".
		addParam("event_id", eventType + "");
		
		if(GalvolinController.getInstance().getUserSession().getActiveUser() != null){
			addParam("user_id",
					GalvolinController.getInstance().getUserSession().getActiveUser()
							.getUserId());
			addParam(
					"token",
					GalvolinController.getInstance().getUserSession().getActiveUser()
							.getToken());
		}
		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				try {
					JSONObject data = result.getData();
					// For example, a body of {"code":0} has no "ret", so it arrives as
					// PARSE_JSON_ERROR wrapped as {"data":"{\"code\":0}"}. It is then re-parsed
					// here and passed to onSuccess.
					if (code == NetworkCode.PARSE_JSON_ERROR) {
						String body = data.getString("data");
						JSONObject tmpData = new JSONObject(body);
						if (tmpData.getInt("code") == 0) {
							ReportEventRequest.this.onSuccess(tmpData);
							return;
						}

					}
				} catch (JSONException e) {
					Debug.w(e);
				}catch ( Exception e){
					Debug.w(e);
				}
				// Every failure path reaches this call. It passes a fixed text and -10 to
				// getCommonErrorMessage, while the actual code is passed as errCode.
				ReportEventRequest.this.onError(
						code,
						NetworkUtil.getCommonErrorMessage(
								"onReportUserEventInformationFailed SERVER_ERROR",
								-10));
			}
		});
	}

	/**
	 * Only sets the processing flag; the dispatcher calls this just before performRequest.
	 */
	@Override
	protected void markStarted() {
		this.processing = true;
	}
}
