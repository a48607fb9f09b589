/*
 * Runnable holding the parameters for one check. Its run method executes on the thread started by
 * checkAntiTime and builds a fresh CheckCallback, then calls connect, so each run issues one
 * request.
 */
package com.galvolin.heartbeat;

import android.content.Context;

class CheckTask implements Runnable {
    final String token;
    final String userId;
    final String extraParam1;
    final String extraParam2;
    /**
     * Package-private so CheckCallback can show dialogs with it.
     */
    final Context context;
    final AntiAddictionManager manager;

    CheckTask(AntiAddictionManager manager, String token, String userId, String extraParam1, String extraParam2, Context context) {
        this.manager = manager;
        this.token = token;
        this.userId = userId;
        this.extraParam1 = extraParam1;
        this.extraParam2 = extraParam2;
        this.context = context;
    }

    public void run() {
        new CheckCallback(this, token, userId, extraParam1, extraParam2).connect();
    }
}
