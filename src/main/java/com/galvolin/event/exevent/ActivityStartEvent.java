package com.galvolin.event.exevent;

import com.galvolin.event.Event;

/**
 * @name ActivityStartEvent
 * Forwarded from the host activity's callback of the same name.
 */
public class ActivityStartEvent implements Event {

    public ActivityStartEvent() {
    }
}
