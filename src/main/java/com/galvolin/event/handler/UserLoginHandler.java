/*
 * Turns a UserLoginEvent into one callback per result. It passes the user on success and the error
 * message on a third-party failure, and subclasses implement the four hooks. Being once-only, an
 * instance answers a single login.
 */
package com.galvolin.event.handler;

import com.galvolin.entity.User;
import com.galvolin.event.Handle;
import com.galvolin.event.UserLoginEvent;

/**
 * @name UserLoginHandler
 * Once-only: every login request registers a new one.
 */
public abstract class UserLoginHandler implements OnceEventHandler {
    @Handle(UserLoginEvent.class)
    private void onUserLoginEvent(UserLoginEvent userLoginEvent) {
        // A result outside these four cases calls no hook.
        switch (userLoginEvent.getResult()) {
            case UserLoginEvent.SUCCESS:
                onLoginSuccess(userLoginEvent.getUser());
                break;
            case UserLoginEvent.CANCEL:
                onUserCancel();
                break;
            case UserLoginEvent.FAILED:
                onLoginFailed();
                break;
            case UserLoginEvent.THIRD_PLATFORM_FAILED:
                onTPLoginFailed(userLoginEvent.getErrorMessage());
                break;
        }
    }

    abstract protected void onLoginSuccess(User user);

    abstract protected void onLoginFailed();

    abstract protected void onUserCancel();

    abstract protected void onTPLoginFailed(String message);
}
