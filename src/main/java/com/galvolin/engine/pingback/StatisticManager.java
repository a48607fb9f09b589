/*
 * Sends statistics. reportEvent POSTs a URL-encoded form with fixed ten-second timeouts and logs
 * every failure. The record, action, event and user_defined helpers instead build an event name
 * and map and pass them to GalvolinPlatform.reportTrackEvents through send.
 */
package com.galvolin.engine.pingback;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.utils.Debug;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Fire-and-forget pingbacks to the events server. Every event goes out as the same
 * /api/pingback/event request as GalvolinPlatform.reportTrackEvents; nothing here throws into the
 * caller.
 */
public class StatisticManager {

	/**
	 * POSTs params as a form to url, on a worker thread when async is set.
	 */
	public void reportEvent(final String url, final Map<String, String> params, boolean async) {
		// When async is false this runs on the caller's thread and can block it for both timeouts.
		Runnable send = new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder body = new StringBuilder();
					// Only values are URL-encoded, keys are used as given, and a null value
					// becomes empty. For example, {a: "x y"} gives "a=x+y".
					for (Map.Entry<String, String> entry : params.entrySet()) {
						if (body.length() > 0) {
							body.append('&');
						}
						String value = entry.getValue() == null ? "" : entry.getValue();
						body.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
					}
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod("POST");
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					connection.setDoOutput(true);
					try (OutputStream out = connection.getOutputStream()) {
						out.write(body.toString().getBytes("UTF-8"));
					}
					// Reading the response code is what completes the request before the
					// connection is dropped.
					Debug.d("StatisticManager", url + " answered " + connection.getResponseCode());
					connection.disconnect();
				} catch (Exception e) {
					// Every failure, including one from a null params map, is logged as a warning
					// and swallowed.
					Debug.w("StatisticManager", e);
				}
			}
		};
		if (async) {
			new Thread(send).start();
		} else {
			send.run();
		}
	}

	private void send(String eventName, Map<String, String> data) {
		// Passes a copy of data, or null when data is null.
		GalvolinPlatform.reportTrackEvents(eventName, data == null ? null : new HashMap<String, String>(data));
	}

	/**
	 * Platform statistics: type 2 is the app's open.
	 */
	public void recordEvent(int type) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("type", String.valueOf(type));
		send("record_event", data);
	}

	public void sendAction(String actionName, String eventId, Map<String, String> params) {
		// params must not be null, since the HashMap copy constructor throws on null. An event_id
		// already in params is overwritten.
		Map<String, String> data = new HashMap<String, String>(params);
		data.put("event_id", eventId);
		send(actionName, data);
	}

	public void sendEvent(String category, String name, Map<String, String> data) {
		// For example, category "login" and name "start" are reported as "login_start".
		send(category + "_" + name, data);
	}

	public void user_defined(String name, Map<String, String> params, boolean async) {
		send(name, params);
	}
}
