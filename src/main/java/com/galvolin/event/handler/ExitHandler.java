/*
 * Abstract receiver for ExitEvent that calls onExit for result 0 and onCancel for result 1; any
 * other code calls neither.
 */
package com.galvolin.event.handler;

import com.galvolin.event.ExitEvent;
import com.galvolin.event.Handle;

/**
 * @name ExitHandler
 */
public abstract class ExitHandler implements OnceEventHandler {
    @Handle(ExitEvent.class)
    private void onExitEvent(ExitEvent exitEvent){
        switch (exitEvent.getResult()){
            case 0:
                onExit();
                break;
            case 1:
                onCancel();
        }
    }

    abstract protected void onExit();

    abstract protected void onCancel();
}
