/*
 * Abstract base that turns an AccountEvent into one of three callbacks chosen by its result code;
 * subclasses supply the callbacks.
 */
package com.galvolin.event.handler;

import com.galvolin.event.AccountEvent;
import com.galvolin.event.Handle;

/**
 * @name AccountEventHandler
 */
public  abstract class AccountEventHandler implements EventHandler {
    @Handle(AccountEvent.class)
    private void onAccountEvent(AccountEvent accountEvent){
        // Result 0 means logout, 1 login and 2 change; any other result code calls nothing.
        switch (accountEvent.getResult()){
            case 0:
                onAccountLogout();
                break;
            case 1:
                onAccountLogin();
                break;
            case 2:
                onAccountChange();
        }
    }

    abstract protected void onAccountLogout();

    abstract protected void onAccountLogin();

    abstract protected void onAccountChange();
}
