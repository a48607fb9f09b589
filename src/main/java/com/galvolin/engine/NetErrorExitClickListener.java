/*
 * Exit button of the version-check error dialog. It posts NetErrorExitTask to the main thread, and
 * that task ends the process after one second.
 */
package com.galvolin.engine;

import android.content.DialogInterface;

import com.galvolin.engine.controller.GalvolinController;

class NetErrorExitClickListener implements DialogInterface.OnClickListener{

    final NetErrorDialogTask task;

    NetErrorExitClickListener(NetErrorDialogTask task){
        this.task=task;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        GalvolinController.getInstance().post2MainThread(new NetErrorExitTask(this));
    }
}
