/*
 * Runs on the main thread after a failed version check and shows a dialog that cannot be
 * cancelled, so the user must either retry the check or exit. The message depends on the error
 * code. Both buttons reach back through this task to the platform or to the exit path.
 */
package com.galvolin.engine;

import android.app.AlertDialog;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.TR;
import com.galvolin.utils.GalvolinString;

class NetErrorDialogTask implements Runnable{

    final VersionCheckCallback callback;
    final int errorCode;
    final String errorMessage;

    NetErrorDialogTask(VersionCheckCallback callback,int errorCode,String errorMessage){
        this.callback=callback;
        this.errorCode=errorCode;
        this.errorMessage=errorMessage;
    }

    @Override
    public void run() {
        String des= GalvolinString.update_check_title_net_error;
        String msg;
        // Codes -1 and 2 get the plain network-error text. Any other code appends the server text
        // and the code, so code 500 with "busy" gives the failed text followed by " busy(500)".
        if (errorCode == -1 || errorCode == 2) {
            msg = GalvolinString.update_check_content_net_error;
        } else {
            msg= GalvolinString.update_check_content_failed +" "+errorMessage+"("+errorCode+")";
        }
        new AlertDialog.Builder(GalvolinController.getInstance().getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setCancelable(false)
                .setTitle(des)
                .setMessage(msg)
                .setPositiveButton(TR.string.gg_update_retry,new RetryCheckClickListener(this))
                .setNegativeButton(TR.string.gg_update_exit, new NetErrorExitClickListener(this))
                .create()
                .show();
    }
}
