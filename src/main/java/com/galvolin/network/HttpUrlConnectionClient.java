/*
 * Sends a NetworkRequest over HttpURLConnection and turns the outcome into one Response.Result for
 * the request's callback. performRequest URL-encodes the params, sends them as a POST body or a
 * query string, and reads the whole body. It then maps the HTTP status, the JSON "ret" field or
 * any exception to a single code plus optional data. The dispatcher calls it between markStarted
 * and markFinished; the start and finish hooks here do nothing.
 */
package com.galvolin.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于HttpURLConnection的服务器连接类，用以连接服务器，并根据返回结果回调请求的Response。
 */
public final class HttpUrlConnectionClient extends RequestDispatcher {
	/**
	 * The class is final and the constructor protected, so only code in this package can create an
	 * instance.
	 */
	protected HttpUrlConnectionClient() {
	}

	@Override
	protected void onRequestStart(NetworkRequest request) {
	}

	@Override
	protected void performRequest(NetworkRequest request) {
		Response.Result result = null;
		// 判断是否有网络
		if (isNetworkAvailable()) {
			Debug.d("NetworkClientURLConnectionImpl",
					"Send Http Request URL : " + request.getRequestAddress());
			try {
				// 拼接请求参数，参数值以UTF-8编码。
				StringBuilder builder = new StringBuilder();
				for (Map.Entry<String, String> param : request.getParamMap()
						.entrySet()) {
					// Null values are replaced inside the request's own map, so that map holds ""
					// afterward. Pairs follow map iteration order; for example a="x y" and b=null
					// give "a=x+y&b=".
					if (param.getValue() == null) {
						param.setValue("");
					}
					builder.append(param.getKey()).append("=")
							.append(URLEncoder.encode(param.getValue(), "UTF-8"))
							.append("&");
				}

				// 删除最后一个“&”符号
				if (builder.length() > 0)
					builder.deleteCharAt(builder.length() - 1);

				// The method is compared by reference. The "POST" literal default in
				// NetworkRequest takes the body branch, and any other method string sends the
				// params in the URL query.
				HttpURLConnection connection = null;
				URL url = null;

				// 根据请求方法建立连接
				if (request.getRequestMethod() == "POST") {
					// URL
					url = new URL(request.getRequestAddress());
					connection = (HttpURLConnection) url.openConnection();
					// Both timeouts are 10 seconds, so a stalled connect or read ends in
					// SocketTimeoutException, which maps to NETWORK_TIMED_OUT.
					connection.setReadTimeout(10000);
					connection.setConnectTimeout(10000);
					connection.setRequestMethod(request.getRequestMethod());
					// 设置允许输出
					connection.setDoOutput(true);
					// 发送请求参数
					OutputStream out = connection.getOutputStream();
					// Writes the encoded param string as the request body.
					out.write(builder.toString().getBytes());
				} else {
					url = new URL(request.getRequestAddress() + "?"
							+ builder.toString());
					connection = (HttpURLConnection) url.openConnection();
					connection.setReadTimeout(10000);
					connection.setConnectTimeout(10000);
					connection.setRequestMethod(request.getRequestMethod());
				}

				// 检查是否需要中断，需要中断则直接返回
				if (request.isInterrupted()) {
					// Returning here skips the callback entirely, so an interrupted request never
					// receives a Result.
					return;
				}
				// 开始连接请求
				InputStream is = connection.getInputStream();

				// 检查是否需要中断，需要中断则直接返回
				if (request.isInterrupted()) {
					return;
				}
				// 获取请求返回代码。
				int code = connection.getResponseCode();

				StringBuilder responseBody = new StringBuilder();
				// The body is read in chunks of up to 1 MB, and each chunk is decoded to text
				// separately.
				byte[] bs = new byte[1024 * 1024];
				int length = 0;
				while ((length = is.read(bs)) != -1) {
					 String chunk = new String(bs, 0, length);

					 responseBody.append(chunk);

				}

				Debug.d("NetworkClientURLConnectionImpl", "Response URL :"
						+ request.getRequestAddress());
				Debug.d("NetworkClientURLConnectionImpl", "Code : " + code);

				// Any status other than 200 or 302 becomes UNKNOWN_SERVER_ERROR with null data,
				// and the body is ignored.
				if (code != 200 && code != 302) { // 302 临时移动 200 成功
					result = new Response.Result(NetworkCode.UNKNOWN_SERVER_ERROR, null);
				} else {
					try {
						JSONObject json = new JSONObject(responseBody.toString());
						int errorCode = json.getInt("ret");
						JSONObject data = null;
						// A ret of 0 unwraps "data", which is null if that field is missing or not
						// an object. Any other ret keeps the whole body so callers can read its
						// "msg"; for example {"ret":5,"msg":"x"} gives code 5 with data holding
						// msg.
						if (errorCode == 0) {
							// data 是一个json 对象
							data = json.optJSONObject("data");
						} else {
							data = new JSONObject(responseBody.toString());
						}
						
						result = new Response.Result(errorCode,
								data);
					} catch (JSONException e) {
						// A body that is not a JSON object, or that lacks an int "ret", is wrapped
						// as {"data": rawBody} under PARSE_JSON_ERROR. Callers expecting plain
						// text read the body from there.
						JSONObject errorData = new JSONObject();
						try {
							errorData.put("data", responseBody.toString());
						} catch (JSONException ejs) {
							Debug.w("NetworkClientURLConnectionImpl",
									"_connect throw JsonException");
							Debug.w(ejs);
							errorData = null;
						}
						result = new Response.Result(NetworkCode.PARSE_JSON_ERROR, errorData);
					}
				}
			} catch (ProtocolException e) {
				// ProtocolException and SocketTimeoutException both extend IOException, so their
				// clauses come first. Other IOExceptions map to UNKNOWN_HOST_ERROR, and any
				// remaining exception maps to SERVER_ERROR.
				Debug.w("NetworkClientURLConnectionImpl",
						"_connect throw ProtocolException");
				Debug.w(e);
				result = new Response.Result(NetworkCode.UNKNOWN_HOST_ERROR, null);
			} catch (SocketTimeoutException e) {
				Debug.w("NetworkClientURLConnectionImpl",
						"_connect throw SocketTimeoutException");
				result = new Response.Result(NetworkCode.NETWORK_TIMED_OUT, null);
			} catch (IOException e) {
				Debug.w("NetworkClientURLConnectionImpl",
						"_connect throw IOException");
				Debug.w(e);
				result = new Response.Result(NetworkCode.UNKNOWN_HOST_ERROR, null);
			} catch (Exception e) {
				Debug.w("NetworkClientURLConnectionImpl",
						"_connect throw Exception");
				Debug.w(e);
				result = new Response.Result(NetworkCode.SERVER_ERROR, null);
			}
		} else {
			// With no active network, no connection is opened and the result is
			// NETWORK_NOT_AVAILABLE with null data.
			result = new Response.Result(NetworkCode.NETWORK_NOT_AVAILABLE, null);
		}

		// The callback is skipped when there is none or the request was interrupted. Exceptions
		// thrown inside the callback are logged and swallowed here, so they do not reach the
		// dispatcher.
		if (request.getResponse() != null && !request.isInterrupted()) {
			try {
				request.getResponse().onResponse(result);
			} catch (Exception e) {
				Debug.e("NetworkClientURLConnectionImpl",
						request.getRequestAddress() + " onResponse throw Exception");
				Debug.e(e);
			}
		}
	}

	@Override
	protected void onRequestFinished(NetworkRequest request) {
	}

	public boolean isNetworkAvailable() {
		// Uses the controller's application context and returns true only when an active network
		// exists and reports itself available.
		Context context = GalvolinController.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			// 获取网络连接管理的对象
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			return info != null && info.isAvailable();
		}
	}

}
