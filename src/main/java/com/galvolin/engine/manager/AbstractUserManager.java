package com.galvolin.engine.manager;

import android.app.Activity;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.event.handler.SwitchUserHandler;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.event.handler.UserLogoutHandler;
import com.galvolin.manager.UserManager;

import java.lang.ref.SoftReference;

/**
 * Shared part of the user managers: the requests keep the activity and register the caller's
 * handler, then hand over to the platform's doLogin, doLogout or doSwitchUser.
 */
public abstract class AbstractUserManager implements UserManager {

    protected SoftReference<Activity> activityRef;

    protected abstract void doLogin();

    protected abstract void doLogout();

    protected abstract void doSwitchUser();

    /**
     * The activity of the latest request, or the controller's active one.
     */
    protected Activity getActivityContext() {
        Activity activity = activityRef == null ? null : activityRef.get();
        return activity != null ? activity : (Activity) GalvolinController.getInstance().getActiveContext();
    }

    private void register(Activity context, EventHandler handler) {
        if (context != null) {
            activityRef = new SoftReference<Activity>(context);
            GalvolinController.getInstance().getActivityManager().setActiveActivity(context);
        }
        if (handler != null) {
            GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
        }
    }

    @Override
    public void requestLogin(Activity context, UserLoginHandler handler) {
        register(context, handler);
        doLogin();
    }

    @Override
    public void requestSwitchUser(Activity context, SwitchUserHandler handler) {
        register(context, handler);
        doSwitchUser();
    }

    @Override
    public void requestLogout(UserLogoutHandler handler) {
        register(null, handler);
        doLogout();
    }

    /**
     * GalvolinPlatform keeps the game's role itself; the managers need nothing of it.
     */
    @Override
    public void updateGameUserInfo(GameUserInfo info) {
    }

    protected void notifyLoginFailed() {
        GalvolinController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(UserLoginEvent.FAILED, null));
    }

    protected void notifyLoginCancel() {
        GalvolinController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(UserLoginEvent.CANCEL, null));
    }
}
