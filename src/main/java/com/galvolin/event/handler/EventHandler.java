package com.galvolin.event.handler;

/**
 * Marker for objects registered with the EventManager; their @Handle methods receive events.
 */
public interface EventHandler {
}
