package com.galvolin.event;

import com.galvolin.entity.User;

/**
 * @name UserLogoutEvent
 * Result codes: 0 logged out (with the user), 1 nobody logged in or the logout failed.
 */
public final class UserLogoutEvent implements Event {

    private final int result;
    private final User user;

    public UserLogoutEvent(int result, User user) {
        this.result = result;
        this.user = user;
    }

    public int getResult() {
        return result;
    }

    public User getUser() {
        return user;
    }
}
