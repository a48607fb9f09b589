/*
 * Contract for fetching, queuing and dispatching pingback entries, and releasing the reporter.
 */
package com.galvolin.engine.pingback;

public interface PingbackReporter {
	
	public PingbackEntry getPingback();
	public void enqueue(PingbackEntry entry);
	public void dispatch(PingbackEntry entry);
	public void release();
}
