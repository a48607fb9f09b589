/*
 * Main-thread task that builds the manager's jump dialog on first use and shows it as
 * non-cancelable.
 */
package com.galvolin.heartbeat;

import android.app.AlertDialog;
import android.content.Context;

import com.galvolin.utils.TR;

/**
 * @name JumpRunnable
 */
class JumpRunnable implements Runnable {
    final AntiAddictionManager manager;
    final Context context;
    final String message;
    final Class targetClass;

     JumpRunnable(AntiAddictionManager manager, Context context, String message, Class targetClass) {
        this.manager = manager;
        this.context = context;
        this.message = message;
        this.targetClass = targetClass;
    }

    public void run() {
        // The listener holds this first runnable, so a reused dialog keeps the first message and
        // target class even when later calls pass others.
        if (manager.jumpDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, 5);
            builder.setMessage(message);
            builder.setPositiveButton(TR.string.gg_identity_confirm, new DialogClickListener(this));
            manager.jumpDialog = builder.create();
        }
        manager.jumpDialog.show();
        manager.jumpDialog.setCancelable(false);
    }
}
