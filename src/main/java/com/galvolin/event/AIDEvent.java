/*
 * Carries an Android ID and a td_id as public fields through the event system.
 */
package com.galvolin.event;

/**
 * @name AIDEvent
 */
public class AIDEvent implements Event {

    public String android_id;
    public String td_id;

    public AIDEvent(String android_id,String td_id) {
        this.android_id = android_id;
        this.td_id = td_id;
    }
}
