package com.galvolin.event;

import com.galvolin.entity.User;

/**
 * @name UserRegisterEvent
 * Sent when a login created a new account.
 */
public final class UserRegisterEvent implements Event {

    private final User user;

    public UserRegisterEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
