package com.galvolin.event.exevent;

import com.galvolin.event.Event;

/**
 * @name ActivityRestartEvent
 * Forwarded from the host activity's callback of the same name.
 */
public class ActivityRestartEvent implements Event {

    public ActivityRestartEvent() {
    }
}
