/*
 * Immutable event for the outcome of identity verification. It holds a result code of SUCCESS,
 * FAILED or CLOSED plus an age and an error message. IdentityHandler reads the age on success and
 * the message otherwise.
 */
package com.galvolin.event;

/**
 * @name IdentityEvent
 */
public final class IdentityEvent implements Event {

    public static final int SUCCESS = 0;
    public static final int FAILED = 1;
    public static final int CLOSED = 2;

    private int age;

    private int result;

    private String errorMessage;

    public IdentityEvent(int result, int age, String errorMessage) {
        this.result = result;
        this.age = age;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getResult() {
        return result;
    }

    public int getAge() {
        return age;
    }

}
