/*
 * Application subclass that passes the attach, create and terminate lifecycle events to
 * GalvolinPlatform, each after the superclass call, so the platform gets the base context before
 * onCreate runs.
 */
package com.galvolin.engine;

import android.app.Application;
import android.content.Context;

import com.galvolin.utils.NotProguard;

public class GalvolinApplication extends Application implements NotProguard {


    /**
     * Public static flag that starts as false; this class never reads or changes it.
     */
    public static Boolean getDeviceOpenStatue = false;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        GalvolinPlatform.onApplicationAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GalvolinPlatform.onApplicationCreate(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        GalvolinPlatform.onApplicationTerminate(this);
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }
}
