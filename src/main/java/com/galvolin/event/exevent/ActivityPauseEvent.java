package com.galvolin.event.exevent;

import com.galvolin.event.Event;

/**
 * @name ActivityPauseEvent
 * Forwarded from the host activity's callback of the same name.
 */
public class ActivityPauseEvent implements Event {

    public ActivityPauseEvent() {
    }
}
