/*
 * Installs a process-wide uncaught-exception handler that logs each crash and then chains to
 * whatever default handler existed when init ran. release puts that earlier handler back.
 */
package com.galvolin.engine.manager.impl;

import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.manager.ExceptionManager;
import com.galvolin.utils.Debug;

/**
 * Logs uncaught exceptions through Debug, then hands them to the handler that was there before.
 */
public class ExceptionManagerImpl implements ExceptionManager {

    private Thread.UncaughtExceptionHandler previous;

    @Override
    public void init(GalvolinRunConfig runConfig) {
        // Captured before the replacement so the chain and release can reach it.
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Debug.e("ExceptionManager", e);
                // With no earlier handler, the exception is only logged.
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    @Override
    public void release() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }
}
