/*
 * Handles the result of one adult-status request made for a CheckTask. A failure status code picks
 * a dialog or a redirect, using the task's manager and context. Success triggers a one-time notify
 * request guarded by a PlatformConfig flag. Exceptions in failure handling are logged and not
 * rethrown.
 */
package com.galvolin.heartbeat;

import android.content.Context;

import app.settings.PlatformConfig;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.CheckAdultStatusRequest;
import com.galvolin.network.NetworkCode;
import com.galvolin.ui.IdentityAuthenticationActivity;
import com.galvolin.ui.TouristsBindActivity;
import com.galvolin.utils.Debug;

/**
 * @name CheckCallback
 */
class CheckCallback extends CheckAdultStatusRequest {
    /**
     * Source of the manager and context used to show dialogs or redirect.
     */
    final CheckTask checkTask;

    CheckCallback(CheckTask task, String token, String userID, String extraParam1, String extraParam2) {
        // Passes on the token, user id and extra parameters that were captured when the loop
        // started.
        super(token,userID,extraParam1,extraParam2);
        checkTask = task;
    }

    @Override
    protected void onCheckAdultStatusFailed(int statusCode, String error) {
        try {
            // CHANNEL_OFFLINE, FORBID_LOGIN and ONLINE_TIMEOUT show the exit-only dialog.
            // TOAST_ANTI_ADDICTION leads to identity verification, either in the app or through the
            // third platform. BIND_ACCOUNT opens TouristsBindActivity. Any other code does nothing.
            switch (statusCode) {
                case NetworkCode.CHANNEL_OFFLINE:
                case NetworkCode.FORBID_LOGIN:
                case NetworkCode.ONLINE_TIMEOUT: {
                    Debug.i("AntiAddictionManager", "status error， toast and forbidden");
                    checkTask.manager.showForbidDialog(checkTask.context, error);
                    break;
                }
                case NetworkCode.TOAST_ANTI_ADDICTION:{
                    // The platform check decides between the in-app verification dialog and
                    // handing the context to the platform's real-name flow.
                    if(! GalvolinController.getInstance().isThirdPlatform()){
                        Debug.i("AntiAddictionManager", "to IdentityAuthentication");
                        checkTask.manager.showJumpDialog(checkTask.context, IdentityAuthenticationActivity.class, error);
                    } else {
                        Debug.i("AntiAddictionManager", "to ThirdAnti");
                        GalvolinPlatform.getInstance().jumpThirdRealName(checkTask.context);
                    }
                    break;
                }
                case NetworkCode.BIND_ACCOUNT:{
                    Debug.i("AntiAddictionManager", "to TouristsBind");
                    // Uses the same shared jump dialog as identity verification, so if that dialog
                    // already exists, its first message and target are kept.
                    checkTask.manager.showJumpDialog(checkTask.context, TouristsBindActivity.class, error);
                    break;
                }
                default: {
                    Debug.i("AntiAddictionManager", "do nothing");
                    break;
                }
            }

        } catch (Exception e) {
            Debug.w(e);
        }
    }

    @Override
    protected void onCheckAdultStatusSuccess() {
        Debug.d("AntiAddictionManager", "onCheckAntiAddictionSuccess");
        // The flag is set right after the call, so requestNotify(10) runs only on a success seen
        // while the flag is still false.
        if (!PlatformConfig.enableCaseFlag) {
            GalvolinController.getInstance().requestNotify(10);
            PlatformConfig.enableCaseFlag = true;
        }
    }
}
