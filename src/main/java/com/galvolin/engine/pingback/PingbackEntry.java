/*
 * Immutable record of one pingback event, holding a numeric type, an event name and its data; the
 * two-argument constructor leaves type at the int default of 0.
 */
package com.galvolin.engine.pingback;

public class PingbackEntry  {

	private int type;
	private String eventName;
	private String eventData;

	public PingbackEntry(int type, String eventName, String eventData) {
		super();
		this.type = type;
		this.eventName = eventName;
		this.eventData = eventData;
	}

	public PingbackEntry(String eventName, String eventData) {
		super();
		this.eventName = eventName;
		this.eventData = eventData;
	}

	public String getEventData() {
		return eventData;
	}

	public String getEventName() {
		return eventName;
	}

	public int getType() {
		return type;
	}

}
