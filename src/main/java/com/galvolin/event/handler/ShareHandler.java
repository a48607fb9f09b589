/*
 * Turns a ShareEvent into one callback per numbered result: 0 success with the platform name, 1
 * failed, 2 platform disabled, 3 not supported, 4 cancelled. Unlike the payment and login
 * handlers, it is not once-only.
 */
package com.galvolin.event.handler;

import com.galvolin.event.Handle;
import com.galvolin.event.ShareEvent;

/**
 * @name ShareHandler
 * ShareManagerImpl keeps only the handler of the latest share registered.
 */
public abstract class ShareHandler implements EventHandler {
    @Handle(ShareEvent.class)
    private void onShareEvent(ShareEvent shareEvent) {
        // Any other result code calls none of the hooks.
        switch (shareEvent.getResult()) {
            case 0:
                onShareSuccess(shareEvent.getPlatformName());
                break;
            case 1:
                onShareFailed();
                break;
            case 2:
                onPlatformDisabled();
                break;
            case 3:
                onPlatformNotSupport();
                break;
            case 4:
                onShareCancel();
                break;
        }
    }

    abstract protected void onShareSuccess(String platformName);

    abstract protected void onShareFailed();

    abstract protected void onPlatformDisabled();

    abstract protected void onPlatformNotSupport();

    abstract protected void onShareCancel();
}
