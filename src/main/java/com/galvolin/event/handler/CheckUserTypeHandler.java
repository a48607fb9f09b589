/*
 * Abstract receiver, marked with @Handle for CheckUserTypeEvent, that maps the event's result code
 * to one of three callbacks. It passes the user type on success and the error message on failure.
 */
package com.galvolin.event.handler;

import com.galvolin.event.CheckUserTypeEvent;
import com.galvolin.event.Handle;

/**
 * @name CheckUserTypeHandler
 */
public abstract class CheckUserTypeHandler implements OnceEventHandler {
    @Handle(CheckUserTypeEvent.class)
    private void onCheckUserTypeEvent(CheckUserTypeEvent checkUserTypeEvent){
        // Codes other than SUCCESS, FAILED and CLOSED match no case and are ignored; the CLOSED
        // callback receives no argument.
        switch (checkUserTypeEvent.getResult()){
            case CheckUserTypeEvent.SUCCESS:
                onCheckUserSuccess(checkUserTypeEvent.getUserType());
                break;
            case CheckUserTypeEvent.FAILED:
                onCheckUserFailed(checkUserTypeEvent.getErrorMessage());
                break;
            case CheckUserTypeEvent.CLOSED:
                onClosedCheckUser();
                break;
        }
    }

    abstract protected void  onCheckUserSuccess(int userType);

    abstract protected void  onCheckUserFailed(String errorMessage);

    abstract protected void  onClosedCheckUser();

}
