/*
 * Immutable login outcome dispatched through the event manager, carrying a result code, the user
 * when one is known, and an optional error message.
 */
package com.galvolin.event;

import com.galvolin.entity.User;

/**
 * @name UserLoginEvent
 */
public final class UserLoginEvent implements Event {

    /**
     * Result codes: SUCCESS carries the user; THIRD_PLATFORM_FAILED carries the third platform's
     * message.
     */
    public static final int SUCCESS = 0;
    public static final int CANCEL = 1;
    public static final int FAILED = 2;
    public static final int THIRD_PLATFORM_FAILED = 3;

    private final int result;

    private final User user;

    /**
     * Null whenever the two-argument constructor was used.
     */
    private final String errorMessage;

    /**
     * For results that carry no message, such as the failed and cancel events from
     * AbstractUserManager, which also pass a null user.
     */
    public UserLoginEvent(int result, User user) {
        this(result, user, null);
    }

    public UserLoginEvent(int result, User user, String errorMessage) {
        this.result = result;
        this.user = user;
        this.errorMessage = errorMessage;
    }

    public int getResult() {
        return result;
    }

    public User getUser() {
        return user;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
