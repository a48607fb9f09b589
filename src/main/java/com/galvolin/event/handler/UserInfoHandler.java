/*
 * Abstract receiver for UserGetInfoEvent: result 0 passes the event's User to onGetInfoSuccess,
 * result 1 calls onGetInfoFailed, and any other code is ignored.
 */
package com.galvolin.event.handler;

import com.galvolin.entity.User;
import com.galvolin.event.Handle;
import com.galvolin.event.UserGetInfoEvent;

/**
 * @name UserInfoHandler
 */
public abstract class UserInfoHandler implements OnceEventHandler{
    @Handle(UserGetInfoEvent.class)
    private void onUserGetInfoEvent(UserGetInfoEvent userGetInfoEvent){
        // The User is passed on as the event holds it; this method makes no null check.
        switch (userGetInfoEvent.getResult()){
            case 0:
                onGetInfoSuccess(userGetInfoEvent.getUser());
                break;
            case 1:
                onGetInfoFailed();
                break;
        }
    }

    abstract protected void onGetInfoSuccess(User user);

    abstract protected void onGetInfoFailed();
}
