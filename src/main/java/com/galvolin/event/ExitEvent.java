package com.galvolin.event;

/**
 * @name ExitEvent
 * Result codes: 0 exit, 1 cancel.
 */
public final class ExitEvent implements Event {

    private final int result;

    public ExitEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
