package com.galvolin.event.exevent;

import com.galvolin.event.Event;

/**
 * @name ActivityStopEvent
 * Forwarded from the host activity's callback of the same name.
 */
public class ActivityStopEvent implements Event {

    public ActivityStopEvent() {
    }
}
