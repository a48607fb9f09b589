/*
 * Event with one public boolean, isFirstEnter, set once at construction.
 */
package com.galvolin.event;

/**
 * @name PrivacyAllowedEvent
 */
public class PrivacyAllowedEvent implements Event{
    public boolean isFirstEnter;
    public PrivacyAllowedEvent(boolean isFirstEnter) {
        this.isFirstEnter = isFirstEnter;
    }
}
