package com.galvolin.event.exevent;

import com.galvolin.event.Event;

/**
 * @name ActivityResumeEvent
 * Forwarded from the host activity's callback of the same name.
 */
public class ActivityResumeEvent implements Event {

    public ActivityResumeEvent() {
    }
}
