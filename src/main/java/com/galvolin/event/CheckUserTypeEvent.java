/*
 * Immutable event carrying the outcome of a user-type check. It holds a result code of SUCCESS,
 * FAILED or CLOSED, a user type that is read on success and an error message that is read on
 * failure. CheckUserTypeHandler dispatches on it.
 */
package com.galvolin.event;

/**
 * @name CheckUserTypeEvent
 */
public final class CheckUserTypeEvent implements Event{

    public static final int SUCCESS = 0;
    public static final int FAILED = 1;
    public static final int CLOSED = 2;

    private int userType;

    private int result;

    private String errorMessage;

    public CheckUserTypeEvent(int result, int userType, String errorMessage) {
        this.result = result;
        this.userType = userType;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getResult() {
        return result;
    }

    public int getUserType() {
        return userType;
    }

}
