package com.galvolin.engine.manager;

import android.app.Activity;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.handler.AccountEventHandler;
import com.galvolin.manager.ToolBarManager;

import java.lang.ref.SoftReference;

/**
 * Shared part of the toolbar managers; account events reach the handler through the event manager.
 */
public abstract class AbstractToolBarManager implements ToolBarManager {

    protected SoftReference<Activity> activityRef;

    @Override
    public void registerAccountEvent(Activity context, AccountEventHandler handler) {
        if (handler != null) {
            GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
        }
    }
}
