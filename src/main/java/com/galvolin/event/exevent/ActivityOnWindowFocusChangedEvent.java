/*
 * Event wrapping one boolean window-focus value, fixed at construction and read through
 * getHasFocus; the class has no setter.
 */
package com.galvolin.event.exevent;

import com.galvolin.event.Event;

/**
 * @name ActivityOnWindowFocusChangedEvent
 */
public class ActivityOnWindowFocusChangedEvent implements Event {

    private boolean hasFocus;

    public ActivityOnWindowFocusChangedEvent(boolean hasFocus) {
        this.hasFocus = hasFocus;
    }
    public boolean getHasFocus(){
        return hasFocus;
    }
}
