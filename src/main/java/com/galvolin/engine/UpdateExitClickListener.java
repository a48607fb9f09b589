/*
 * Exit button of the new-version dialog. It posts AppExitTask to the main thread, and that task
 * ends the process after one second.
 */
package com.galvolin.engine;

import android.content.DialogInterface;

import com.galvolin.engine.controller.GalvolinController;

class UpdateExitClickListener implements DialogInterface.OnClickListener{
    final NewVersionDialogTask task;

    UpdateExitClickListener(NewVersionDialogTask task){
        this.task=task;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        GalvolinController.getInstance().post2MainThread(new AppExitTask(this));
    }
}
