package com.galvolin.event;

/**
 * Marker for everything the EventManager dispatches.
 */
public interface Event {
}
