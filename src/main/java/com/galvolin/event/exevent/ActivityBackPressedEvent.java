package com.galvolin.event.exevent;

import com.galvolin.event.Event;

/**
 * @name ActivityBackPressedEvent
 * Forwarded from the host activity's callback of the same name.
 */
public class ActivityBackPressedEvent implements Event {

    public ActivityBackPressedEvent() {
    }
}
