package com.galvolin.event.handler;

/**
 * A handler the EventManager removes after its first handled event.
 */
public interface OnceEventHandler extends EventHandler {
}
