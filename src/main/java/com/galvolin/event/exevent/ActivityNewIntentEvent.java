package com.galvolin.event.exevent;

import android.content.Intent;
import com.galvolin.event.Event;

/**
 * @name ActivityNewIntentEvent
 * Forwarded from the host activity.
 */
public class ActivityNewIntentEvent implements Event {

    private final Intent intent;

    public ActivityNewIntentEvent(Intent intent) {
        this.intent = intent;
    }
}
