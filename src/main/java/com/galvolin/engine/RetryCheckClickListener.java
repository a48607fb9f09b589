/*
 * Retry button of the version-check error dialog. It walks back to the platform and starts a fresh
 * check, using the controller's context cast to Activity.
 */
package com.galvolin.engine;

import android.app.Activity;
import android.content.DialogInterface;

import com.galvolin.engine.controller.GalvolinController;

class RetryCheckClickListener implements DialogInterface.OnClickListener{

    final NetErrorDialogTask task;

    RetryCheckClickListener(NetErrorDialogTask task){
        this.task=task;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        task.callback.thread.platform.checkVersion(true, (Activity) GalvolinController.getInstance().getContext());
    }
}
