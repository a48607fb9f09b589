/*
 * Wraps the Configuration handed to the host activity in an event, stored once by the constructor.
 */
package com.galvolin.event.exevent;

import android.content.res.Configuration;
import com.galvolin.event.Event;

/**
 * @name ActivityConfigurationChangedEvent
 * Forwarded from the host activity.
 */
public class ActivityConfigurationChangedEvent implements Event {

    private final Configuration configuration;

    public ActivityConfigurationChangedEvent(Configuration configuration) {
        this.configuration = configuration;
    }
}
