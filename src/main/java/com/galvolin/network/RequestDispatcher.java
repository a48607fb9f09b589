/*
 * Runs a NetworkRequest through the subclass hooks in a fixed order: onRequestStart, markStarted,
 * performRequest, markFinished, onRequestFinished. In async mode, which is the default, that
 * sequence runs on a new thread. A second thread waits 15 seconds and interrupts the first if it
 * is still alive. With async off, the whole sequence runs on the caller's thread.
 */
package com.galvolin.network;

import com.galvolin.utils.Debug;

public abstract class RequestDispatcher {

	protected boolean async = true;

	protected RequestDispatcher() {

	}

	protected abstract void onRequestStart(NetworkRequest request);

	protected abstract void performRequest(NetworkRequest request);

	protected abstract void onRequestFinished(NetworkRequest request);

	public void setAsync(boolean async) {
		this.async = async;
	}

	public void execute(final NetworkRequest request) {
		if (async) {
			// 在单独的线程中执行请求
			final Thread thread = new Thread() {
				@Override
				public void run() {
                    onRequestStart(request);
					request.markStarted();
                    performRequest(request);
					request.markFinished();
                    onRequestFinished(request);
				}
			};

			// After 15000 ms this calls Thread.interrupt on the worker. That is separate from the
			// request's own interrupted flag, which stays unchanged. Neither thread is joined.
			Thread daemon = new Thread() {
				@Override
				public void run() {
					// 等待15秒，若请求线程仍在运行则中断它。
					try {
						Thread.sleep(15000);
					} catch (InterruptedException e) {
						Debug.w("NetworkClient",
								"Network Daemon Thread has been interrupted.");
					}
					if (thread.isAlive()) {
						Debug.i("NetworkClient",
								"Connect Thread run 10s , try interrupt it.");
						thread.interrupt();
					}
				}
			};
			daemon.start();
			thread.start();
		} else {
            // Synchronous mode blocks the caller until the callback has run, with no limit beyond
            // any timeouts inside performRequest.
            onRequestStart(request);
			request.markStarted();
            performRequest(request);
			request.markFinished();
            onRequestFinished(request);
		}
	}
}
