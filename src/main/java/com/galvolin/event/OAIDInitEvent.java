/*
 * Event carrying one public boolean flag, OAIDInit, set at construction.
 */
package com.galvolin.event;

/**
 * @name OAIDInitEvent
 */
public class OAIDInitEvent implements Event {

    public boolean OAIDInit;

    public OAIDInitEvent(boolean OAIDInit) {
        this.OAIDInit = OAIDInit;
    }
}
