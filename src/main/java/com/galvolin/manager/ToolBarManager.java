/*
 * Declares showing, hiding and releasing the toolbar, and registering an account event handler
 * with an Activity.
 */
package com.galvolin.manager;

import android.app.Activity;

import com.galvolin.event.handler.AccountEventHandler;

public interface ToolBarManager {

    void show();

    void hide();

    void release();

    void registerAccountEvent(Activity context, AccountEventHandler handler);
}
