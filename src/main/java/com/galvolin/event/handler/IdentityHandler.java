/*
 * Abstract receiver for IdentityEvent that dispatches on its result code. It hands subclasses the
 * age on success and the error message on failure or close.
 */
package com.galvolin.event.handler;

import com.galvolin.event.Handle;
import com.galvolin.event.IdentityEvent;

/**
 * @name IdentityHandler
 */
public abstract class IdentityHandler implements OnceEventHandler {
    @Handle(IdentityEvent.class)
    private void onIdentityEvent(IdentityEvent identityEvent){
        // Unlike CheckUserTypeHandler, CLOSED here also passes the event's error message; unknown
        // codes are ignored.
        switch (identityEvent.getResult()){
            case IdentityEvent.SUCCESS:
                onSuccess(identityEvent.getAge());
                break;
            case IdentityEvent.FAILED:
                onFailed(identityEvent.getErrorMessage());
                break;
            case IdentityEvent.CLOSED:
                onClosed(identityEvent.getErrorMessage());
                break;
        }
    }

    abstract protected  void onSuccess(int age);

    abstract protected void onFailed(String errorMessage);

    abstract protected void onClosed(String errorMessage);


}
