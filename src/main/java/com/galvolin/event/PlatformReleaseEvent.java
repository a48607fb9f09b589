package com.galvolin.event;

/**
 * @name PlatformReleaseEvent
 * Sent before the platform releases its managers.
 */
public final class PlatformReleaseEvent implements Event {

    public PlatformReleaseEvent() {
    }
}
