package com.galvolin.heartbeat;

import android.content.Context;

import app.settings.PlatformConfig;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.CheckAdultStatusRequest;
import com.galvolin.ui.IdentityAuthenticationActivity;
import com.galvolin.ui.TouristsBindActivity;
import com.galvolin.utils.Debug;

/**
 * @name CheckCallback
 */
class CheckCallback extends CheckAdultStatusRequest {
    final CheckTask checkTask;

    /**
     * Keeps the task so failure handling can reach its manager and context.
     */
    CheckCallback(CheckTask task, String token, String userID, String extraParam1, String extraParam2) {
        super(token,userID,extraParam1,extraParam2);
        checkTask = task;
    }

    @Override
    protected void onCheckAdultStatusFailed(int statusCode, String error) {
        try {
            // -22, -254 and -253 show the exit-only dialog. -252 leads to identity verification,
            // either in the app or through the third platform. -251 opens TouristsBindActivity.
            // Any other code does nothing.
            switch (statusCode) {
                case -22:
                case -254:
                case -253: {
                    Debug.i("AntiAddictionManager", "status error， toast and forbidden");
                    checkTask.manager.showForbidDialog(checkTask.context, error);
                    break;
                }
                case -252:{
                    if(! GalvolinController.getInstance().isThirdPlatform()){
                        Debug.i("AntiAddictionManager", "to IdentityAuthentication");
                        checkTask.manager.showJumpDialog(checkTask.context, IdentityAuthenticationActivity.class, error);
                    } else {
                        Debug.i("AntiAddictionManager", "to ThirdAnti");
                        GalvolinPlatform.getInstance().jumpThirdRealName(checkTask.context);
                    }
                    break;
                }
                case -251:{
                    Debug.i("AntiAddictionManager", "to TouristsBind");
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
        // Only the first success while the flag is false sends requestNotify(10); setting the flag
        // stops repeats.
        if (!PlatformConfig.enableCaseFlag) {
            GalvolinController.getInstance().requestNotify(10);
            PlatformConfig.enableCaseFlag = true;
        }
    }
}
