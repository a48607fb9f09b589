/*
 * Ties the heartbeat and anti-addiction loops to the app's lifecycle. On ON_START it starts both
 * through GalvolinController, and on ON_STOP it stops both, logging any exception rather than
 * throwing it.
 */
package com.galvolin.heartbeat;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

/**
 * @name ApplicationObserver
 */
public class ApplicationObserver implements LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onForeground() {
        Debug.d("Application", "onForeground");
        // Any failure is only logged, so this lifecycle callback never propagates an exception.
        try {
            if (GalvolinController.getInstance() != null) {
                GalvolinController.getInstance().startHeartbeat();
                GalvolinController.getInstance().startAntiAddictionCheck();
            }
        } catch (Exception e) {
            Debug.w(e);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onBackground() {
        try {
            Debug.d("Application", "onBackground");
            if (GalvolinController.getInstance() != null) {
                // Each manager is null-checked separately, so one manager being unset does not
                // stop the other from being stopped.
                if (GalvolinController.getInstance().heartbeatManager != null) {
                    GalvolinController.getInstance().heartbeatManager.stopHeartbeatLoop();
                }
                if (GalvolinController.getInstance().antiAddictionChecker != null) {
                    GalvolinController.getInstance().antiAddictionChecker.stopCheck();
                }
            }
        }catch (Exception e){
            Debug.w(e);
        }
    }
}
