/*
 * Sends a signed, encrypted device-open ping synchronously from the constructor and reports the
 * outcome through two abstract callbacks. App and channel ids come from the XML run config, and
 * the bundle id and version from the package manager. encryptParams turns them into one encrypted
 * string, which replaces the map's contents under dataKey. buildQueryString then form-encodes it
 * as the POST body sent to the address from buildBaseUrl. The reply's ret field picks the success
 * or failure callback, and each transport failure is mapped to a NetworkCode.
 */
package com.galvolin.network;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import app.settings.PlatformConfig;
import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.utils.Debug;
import com.galvolin.utils.EncryptUtil;
import init.Md5Hasher;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Standalone request that does not extend GalvolinRequest: it reads the config from XML through
 * the activity and sends the HTTP POST itself.
 */
public abstract class GetDeviceOpenStatusRequest {

	/**
	 * Name of the single form field that carries the encrypted payload in the POST body.
	 */
	protected String dataKey = "a";

	public GetDeviceOpenStatusRequest(Activity activity) {

		String error_message;
		try {

			GalvolinRunConfig runConfig = GalvolinRunConfig.initFromXML(activity);

			String bundleId = activity.getPackageName();
			PackageInfo pi;
			try {
				pi = activity.getPackageManager().getPackageInfo(bundleId, 0);
			} catch (PackageManager.NameNotFoundException e) {
				Debug.w("GetChangeLoginTypeRequest", " throw NameNotFoundException");
				Debug.w(e);
				// Returning here calls neither callback.
				return;
			}
			Map<String, String> params = new HashMap<String, String>();

			params.put("app_id", runConfig.getAppId());
			params.put("channel_id", runConfig.getChannelId());
			params.put("ads_channel_id", runConfig.getAdsChannelId());
			params.put("bundle_id", bundleId);
			params.put("bundle_version", pi.versionName);
			params.put("sdk_version", "3.7.0.3");

			String dataString = encryptParams(params, runConfig);

			// Clearing reuses the map so the body holds only the encrypted field; any testing
			// entry added by encryptParams is dropped with the rest.
			params.clear();
			params.put(dataKey, dataString);
			byte[] outputBytes = buildQueryString(params).toString().getBytes();

			int code;

			String urlString = buildBaseUrl(runConfig) + "/api/pingback/deviceopen";
			URL url = new URL(urlString);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// Writing to the output stream starts the request and getResponseCode waits for the
			// reply. A status of 400 or above makes getInputStream throw an IOException, which
			// lands in the UNKNOWN_HOST_ERROR branch.
			conn.getOutputStream().write(outputBytes);
			code = conn.getResponseCode();

			InputStream in = conn.getInputStream();

			StringBuilder responseString = new StringBuilder();
			byte[] buff = new byte[1024 * 1024];
			int len;

			while ((len = in.read(buff)) != -1) {
				responseString.append(new String(buff, 0, len));
			}

			Debug.d("GetChangeLoginTypeRequest", "params Response URL :" + urlString);
			Debug.d("GetChangeLoginTypeRequest", "params Code : " + code);
			Debug.d("GetChangeLoginTypeRequest", "params Json : " + responseString.toString());

			// Only 200 and 302 bodies are parsed. Other statuses, and bodies that are not JSON or
			// lack ret, fall through to the UNKNOWN_SERVER_ERROR report below.
			if (code == 200 || code == 302) {
				try {
					JSONObject json = new JSONObject(responseString.toString());
					int ret = json.getInt("ret");
					JSONObject data = json.optJSONObject("data");

					if (ret == NetworkCode.NO_ERROR) {
						onGetDeviceOpenStatusRequestSuccess(data);
						return;
					}

					String errorMessage = null;
					if (data.has("msg")) {
						try {
							errorMessage = data.getString("msg");
							Debug.e(errorMessage);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The HTTP status, not ret, is the fallback number, so a 200 reply with no msg
					// yields "未知错误 :200".
					error_message = NetworkUtil.getCommonErrorMessage(errorMessage, code);
					onGetDeviceOpenStatusRequestFailed(ret, error_message);
					return;
				} catch (JSONException e) {
					Debug.w("GetChangeLoginTypeRequest", "_connect JSONException");
				}
			}
			error_message = NetworkUtil.getCommonErrorMessage("UNKNOWN_SERVER_ERROR", 4);
			onGetDeviceOpenStatusRequestFailed(NetworkCode.UNKNOWN_SERVER_ERROR, error_message);

		} catch (ProtocolException e) {
			Debug.w("GetChangeLoginTypeRequest", "_connect throw ProtocolException");
			Debug.w(e);
			error_message = NetworkUtil.getCommonErrorMessage("UNKNOWN_HOST_ERROR", 5);
			onGetDeviceOpenStatusRequestFailed(NetworkCode.UNKNOWN_HOST_ERROR, error_message);
		} catch (SocketTimeoutException e) {
			Debug.w("GetChangeLoginTypeRequest", "_connect throw SocketTimeoutException");
			error_message = NetworkUtil.getCommonErrorMessage("NETWORK_TIMED_OUT", 2);
			onGetDeviceOpenStatusRequestFailed(NetworkCode.NETWORK_TIMED_OUT, error_message);
		} catch (IOException e) {
			Debug.w("GetChangeLoginTypeRequest", "_connect throw IOException");
			Debug.w(e);
			error_message = NetworkUtil.getCommonErrorMessage("UNKNOWN_HOST_ERROR", 5);
			onGetDeviceOpenStatusRequestFailed(NetworkCode.UNKNOWN_HOST_ERROR, error_message);
		} catch (Exception e) {
			Debug.w("GetChangeLoginTypeRequest", "_connect throw Exception");
			Debug.w(e);
			error_message = NetworkUtil.getCommonErrorMessage("UNKNOWN_SERVER_ERROR", -10);
			onGetDeviceOpenStatusRequestFailed(NetworkCode.SERVER_ERROR, error_message);
		}
	}

	/**
	 * Debug builds use http with a test. prefix, release builds https with service.; both end with
	 * PlatformConfig.domainSuffix.
	 */
	public static String buildBaseUrl(GalvolinRunConfig runConfig) {
		StringBuilder sb;
		if (runConfig.isDebug()) {
			sb = new StringBuilder("http://test.");
		} else {
			sb = new StringBuilder("https://service.");
		}
		sb.append(PlatformConfig.domainSuffix);
		return sb.toString();
	}

	public static String encryptParams(Map<String, String> params, GalvolinRunConfig runConfig) {

		String dataString = null;

		String keyData;
		// The testing flag is written into the caller's map, so the caller sees the extra entry
		// afterwards.
		if (PlatformConfig.testingEnabled || runConfig.isDebug()) {
			params.put("testing", "1");
		}

		try {
			JSONObject json = new JSONObject(params);

			// The JSON is URL-encoded, and an MD5 hex digest is taken over that text followed by
			// the app key. sign and the encoded data are wrapped in a new JSON object, which is
			// AES-encrypted natively and then base64-encoded. Base64.DEFAULT inserts line breaks
			// into long output.
			keyData = URLEncoder.encode(json.toString(), "UTF-8");
			String digest = Md5Hasher.md5Hex(keyData + runConfig.getAppKey());
			JSONObject signedJson = new JSONObject();
			try {
				signedJson.put("sign", digest);
				signedJson.put("data", keyData);
			} catch (JSONException e) {
				Debug.w(e);
			}
			byte[] bytes = EncryptUtil.nativeAES(signedJson.toString());
			bytes = Base64.encode(bytes, Base64.DEFAULT);
			dataString = new String(bytes, "UTF-8");
			Debug.d("params : " + json.toString());
			Debug.d("params  dataString : " + dataString);

		} catch (UnsupportedEncodingException e) {
			Debug.w(e);
		}
		// Null comes back only if UTF-8 is unsupported.
		return dataString;
	}

	public static StringBuffer buildQueryString(Map<String, String> params) {
		StringBuffer outputParamsString = new StringBuffer();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				outputParamsString.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
			}
			// On an empty map deleteCharAt(-1) throws and the catch returns the empty buffer; a
			// failure midway leaves whatever was already appended.
			outputParamsString.deleteCharAt(outputParamsString.length() - 1);// 去掉最后一个&
		} catch (Exception e) {
			e.printStackTrace();
		}

		return outputParamsString;
	}

	protected abstract void onGetDeviceOpenStatusRequestSuccess(JSONObject data);

	protected abstract void onGetDeviceOpenStatusRequestFailed(int net_code, String errorMessage);
}
