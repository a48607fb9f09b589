/*
 * Runs a repeating anti-addiction status check for the active user and shows the blocking dialogs
 * that its result calls for. startCheck creates an AntiAddictionTimer, and each tick calls
 * checkAntiTime, which starts a thread running CheckTask. CheckCallback then calls
 * showForbidDialog or showJumpDialog, which both post to the main thread. stopCheck must run
 * before a new startCheck can take effect, because a live timer makes startCheck return. Each of
 * the two dialogs is built at most once per manager and then reused.
 */
package com.galvolin.heartbeat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.DynamicConfig;
import com.galvolin.utils.TR;

/**
 * @name AntiAddictionManager
 */

public class AntiAddictionManager {
    /**
     * Only the most recent check thread; each tick overwrites it, so stopCheck interrupts just
     * that one.
     */
    private Thread checkThread;
    private AntiAddictionTimer scheduler;
    /**
     * Package-private so JumpRunnable can create it and DialogClickListener can dismiss it; null
     * until the first jump dialog is built.
     */
    AlertDialog jumpDialog;
    private AlertDialog forbidDialog;

    final void showJumpDialog(Context context, Class targetClass, String message) {
        GalvolinController.getInstance().post2MainThread(new JumpRunnable(this, context, message, targetClass));
    }

    final void showForbidDialog(Context context, String message) {
        GalvolinController.getInstance().post2MainThread(new Runnable() {
            public void run() {
                // Built only on first use, so the message from the first call stays on the dialog
                // for all later calls.
                if (forbidDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(message);
                    builder.setPositiveButton(TR.string.gg_identity_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Stops the timer and check thread, dismisses the dialog, then ends
                            // the whole process with status 0.
                            stopCheck();
                            forbidDialog.dismiss();
                            System.exit(0);
                        }
                    });
                    forbidDialog = builder.create();
                }
                forbidDialog.show();
                // Non-cancelable, so back or an outside tap cannot close it; only the confirm
                // button can.
                forbidDialog.setCancelable(false);
            }
        });
    }

    /**
     * stop anti-addiction check loop
     */
    public void stopCheck() {
        Debug.d("AntiAddictionManager", "stopAntiAddictionCheckLoop");
        try {
            if (checkThread != null) {
                checkThread.interrupt();
            }
        } catch (Exception e) {
            Debug.w(e);
        }
        try {
            if (scheduler != null) {
                scheduler.cancel();
                // Clearing the field lets a later startCheck build a fresh timer, since a
                // cancelled java.util.Timer cannot schedule again.
                scheduler = null;
            }
        } catch (Exception e) {
            Debug.w("AntiAddictionManager", e);
        }
    }

    /**
     * start anti-addiction check loop
     */
    public void startCheck(final Context context, final String extraParam1, final String extraParam2) {
        Debug.d("AntiAddictionManager", "startAntiAddictionCheckLoop");
        try {
            // A running timer makes this a no-op, so repeated foreground events do not stack
            // loops.
            if (scheduler != null) {
                Debug.d("AntiAddictionManager", "timer already exist");
                return;
            }
            if (!GalvolinController.getInstance().hasActiveUser()) {
                Debug.d("AntiAddictionManager", "active user not exist");
                return;
            }
            // Token and user id are captured once here; every tick reuses them until the loop is
            // stopped and restarted.
            final String token = GalvolinController.getInstance().getUserSession().getActiveUser().getToken();
            final String userId = GalvolinController.getInstance().getUserSession().getActiveUser().getUserId();
            Debug.d("AntiAddictionManager", "checkInterval: " + DynamicConfig.getIdentityAuthenticationInterval() * 1000L + " ms");
            scheduler = new AntiAddictionTimer();
            scheduler.setCallback(new AntiAddictionTimer.TickListener() {
                @Override
                public void onTick() {
                    try {
                        Debug.d("AntiAddictionManager", "timer is onSchedule...");
                        checkAntiTime(context, token, userId, extraParam1, extraParam2);
                    } catch (Exception e) {
                        Debug.w("AntiAddictionManager", "timer onSchedule exception: ");
                        Debug.w("AntiAddictionManager", e);
                    }
                }
            });
            // The first tick fires at once, then one fires every interval; a configured interval
            // of 30 seconds gives 30000 ms between ticks.
            scheduler.schedule(0, DynamicConfig.getIdentityAuthenticationInterval() * 1000L);
        } catch (Exception e) {
            Debug.w("AntiAddictionManager",e);
        }
    }

    /**
     * run one anti-addiction status check on a new thread
     */
    public void checkAntiTime(Context context, String token, String userID, String extraParam1, String extraParam2) {
        Debug.d("AntiAddictionManager", "checkAntiTime");
        // Each call starts a new thread, so a slow request can overlap the thread started by the
        // next tick.
        checkThread = new Thread(new CheckTask(this, token, userID, extraParam1, extraParam2, context));
        checkThread.start();
    }
}
