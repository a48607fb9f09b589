/*
 * Abstract receiver for UserLogoutEvent: result 0 calls onLogoutSuccess with the event's User,
 * result 1 calls onUserNotLogin, and other codes are ignored.
 */
package com.galvolin.event.handler;

import com.galvolin.entity.User;
import com.galvolin.event.Handle;
import com.galvolin.event.UserLogoutEvent;

/**
 * @name UserLogoutHandler
 */
public abstract class UserLogoutHandler implements OnceEventHandler{
    @Handle(UserLogoutEvent.class)
    private void onUserLogoutEvent(UserLogoutEvent userLogoutEvent){
        // Only the success branch reads the User from the event.
        switch (userLogoutEvent.getResult()){
            case 0:
                onLogoutSuccess(userLogoutEvent.getUser());
                break;

            case 1:
                onUserNotLogin();
                break;
        }
    }

    abstract protected void onLogoutSuccess(User user);

    abstract protected void onUserNotLogin();
}
