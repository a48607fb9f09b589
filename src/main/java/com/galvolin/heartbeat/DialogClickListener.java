/*
 * Confirm-button listener for the jump dialog. It opens the JumpRunnable's target activity with
 * openReturnButton set to false, then dismisses the manager's shared dialog.
 */
package com.galvolin.heartbeat;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * @name DialogClickListener
 */
class DialogClickListener implements DialogInterface.OnClickListener {
    final JumpRunnable runnable;

    DialogClickListener(JumpRunnable jump) {
        runnable = jump;
    }

    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(runnable.context, runnable.targetClass);
        intent.putExtra("openReturnButton", false);
        runnable.context.startActivity(intent);
        runnable.manager.jumpDialog.dismiss();
    }
}
