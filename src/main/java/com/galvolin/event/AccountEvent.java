package com.galvolin.event;

/**
 * @name AccountEvent
 * Result codes: 0 logout, 1 login, 2 account change.
 */
public final class AccountEvent implements Event {

    private final int result;

    public AccountEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
