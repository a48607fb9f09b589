/*
 * Builds the base addresses for the API, message and event hosts from the debug flag and
 * PlatformConfig. Parameter maps are signed and encrypted the same way as in
 * GetDeviceOpenStatusRequest.encryptParams, but with the controller's app key and debug flag. A
 * fallback error text is also supplied.
 */
package com.galvolin.network;

import android.util.Base64;

import app.settings.PlatformConfig;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.EncryptUtil;
import init.Md5Hasher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {

	/**
	 * messages相关的host
	 */
	public static String getMessageAddress() {
		StringBuilder sb;
		if (GalvolinController.debugMode) {
			sb = new StringBuilder("http://dev.message.");
		} else {
			String requestHost = "https://message.";
			sb = new StringBuilder(requestHost);
		}
		sb.append(PlatformConfig.domainSuffix);
		return sb.toString();
	}

	public static String getHostAddress(final String api_address) {
		return null;
	}

	public static String encryptParams(Map<String, String> params) {
		// The testing entry is added to the caller's map before it is serialized.
		if (PlatformConfig.testingEnabled || GalvolinController.debugMode) {
			params.put("testing", "1");
		}

		String dataString = null;

		String keyData;

		try {
			JSONObject json = new JSONObject(params);
			Debug.d("params : " + json.toString());

			keyData = URLEncoder.encode(json.toString(), "UTF-8");
			String digest = Md5Hasher.md5Hex(keyData + GalvolinController.getInstance().getAppKey());
			json = new JSONObject();
			try {
				json.put("sign", digest);
				json.put("data", keyData);
			} catch (JSONException e) {
				Debug.w(e);
			}
			byte[] bytes = EncryptUtil.nativeAES(json.toString());
			bytes = Base64.encode(bytes, Base64.DEFAULT);
			dataString = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Debug.w(e);
		}

		return dataString;
	}

	public static String getCommonErrorMessage(final String error_message, final int code) {
		// Null or empty text is replaced by a generic message ending in the code; for example
		// (null, 5) gives "未知错误 :5", while any non-empty text is returned unchanged.
		if (error_message == null || error_message.isEmpty()) {
			return "未知错误 :" + code;
		}
		return error_message;
	}

	/**
	 * 获取host域名<br/>
	 * Debug状态：GalvolinController.debugMode = true;<br/>
	 * Release状态：GalvolinController.debugMode = false;<br/>
	 */
	public static String getHostAddress() {
		StringBuilder sb;

		if (GalvolinController.debugMode) {
			sb = new StringBuilder("http://test.");
		} else {
			// In release builds the whole prefix comes from PlatformConfig.eventsPrefix, so any
			// scheme must be part of that value; request classes append their paths directly to
			// the result.
			sb = new StringBuilder().append(PlatformConfig.eventsPrefix);
		}
		sb.append(PlatformConfig.domainSuffix);
		return sb.toString();
	}

	public static String getEventsAddress() {
		StringBuilder sb;
		if (GalvolinController.debugMode) {
			sb = new StringBuilder("http://test.");
		} else {
			String eventsHost = PlatformConfig.eventsHost;

			if (eventsHost != "" && eventsHost != null) {
				return eventsHost;
			}
			sb = new StringBuilder("https://events.");
		}
		sb.append(PlatformConfig.domainSuffix);
		return sb.toString();
	}
}
