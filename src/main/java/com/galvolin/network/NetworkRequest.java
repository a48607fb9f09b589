/*
 * Holds one request's address, method, params and response callback, plus volatile flags read
 * across threads. Setters return this so calls can be chained. connect() hands the request to the
 * controller's client, which marks it started, performs it, and marks it finished. interrupt()
 * only sets a flag; the client checks it before and after opening the input stream and again
 * before the callback.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求的基类。
 */
public class NetworkRequest {

	protected Response response;
	/**
	 * These flags are volatile so that a value set on one thread is visible to the worker thread
	 * running the request.
	 */
	protected volatile boolean interrupted = false;
	protected volatile boolean finished = false;
	protected volatile boolean processing = false;
	/**
	 * Because this is a HashMap, the send order of params is not fixed, and adding a name twice
	 * overwrites the earlier value.
	 */
	protected Map<String, String> params = new HashMap<String, String>();
	protected String requestAddress;
	protected String requestMethod = "POST";

	public NetworkRequest() {
	}

	public NetworkRequest addParam(String paramName, String paramValue) {
		params.put(paramName, paramValue);
		return this;
	}

	public void connect() {
        // In async mode this returns at once and the callback runs later on a worker thread.
        GalvolinController.getInstance().getClient().execute(this);
	}

	protected void markStarted() {
		processing = true;
	}

	public Map<String, String> getParamMap() {
		return params;
	}

	public String getRequestAddress() {
		return requestAddress;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public Response getResponse() {
		return response;
	}

	protected void markFinished() {
		processing = false;
		finished = true;
	}

	public void interrupt() {
		interrupted = true;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isInterrupted() {
		return interrupted;
	}

	public boolean isProcessing() {
		return processing;
	}

	/**
	 * Clears all three flags but keeps params, address and callback, so the same request can be
	 * connected again.
	 */
	public void reset() {
		interrupted = false;
		finished = false;
		processing = false;
	}

	public NetworkRequest setRequestAddress(String requestAddress) {
		this.requestAddress = requestAddress;
		return this;
	}

	public NetworkRequest setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
		return this;
	}

	public NetworkRequest setResponse(Response response) {
		this.response = response;
		return this;
	}

}
