/*
 * Base for the login and registration stage fragments: shared verify helpers report a VerifyUtil
 * error as a toast and hand control back to the host OriginalLoginActivity, while exitLogin closes
 * the whole flow.
 */
package com.galvolin.ui.origin;

import androidx.fragment.app.Fragment;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.Track;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.utils.Debug;
import com.galvolin.utils.VerifyUtil;

public abstract class BaseStageFragment extends Fragment {

    /**
     * Requires attachment to an OriginalLoginActivity; the cast fails for any other host.
     */
    protected void goBack() {
        OriginalLoginActivity parentActivity = (OriginalLoginActivity)getActivity();
        parentActivity.onStageError();
    }

    /**
     * Empty hooks that the stage subclasses in this package override.
     */
    protected void onReturn(){

    };

    protected void clearInputs(){

    }

    protected void showError(String msg) {
        GalvolinController.getInstance().showToast(msg);
        goBack();
    }

    /**
     * Each verify helper returns true when VerifyUtil gives null; otherwise showError toasts the
     * message and calls goBack, and the caller then marks the field.
     */
    protected boolean verifyUsername(String username) {
        String msg = VerifyUtil.validateUsername(username);
        if(msg!=null) {
            showError(msg);
            return false;
        }
        return true;
    }

    protected boolean verifyPassword(String password) {
        String msg = VerifyUtil.validatePassword(password);
        if(msg!=null) {
            showError(msg);
            return false;
        }
        return true;
    }

    protected boolean verifyPhoneNumber(String mobile){
        String msg = VerifyUtil.validateMobileNumber(mobile);
        if(msg!=null){
            showError(msg);
            return false;
        }
        return true;
    }

    protected boolean verifyAccountName(String accountName){
        String msg = VerifyUtil.validateVerificationCode(accountName);
        if(msg!=null){
            showError(msg);
            return false;
        }
        return true;
    }

    /**
     * Only isAbort true reports the cancel track event and dispatches a CANCEL UserLoginEvent; any
     * exception, such as getActivity returning null, is logged and swallowed.
     */
    protected void exitLogin(boolean isAbort) {
        try {
            if(isAbort){
                //目前用户点叉时才处理登录中断事件
                GalvolinPlatform.reportTrackEvents(Track.EVENTS_LOGIN_CANCEL, null);
                GalvolinController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(UserLoginEvent.CANCEL,null));
            }
            // Both paths close the progress dialog, clear the login-success flag and finish the
            // host activity.
            GalvolinController.getInstance().closeProgressDialog();
            GalvolinController.getInstance().setLoginSuccess(false);
            getActivity().finish();
        } catch (Exception e) {
            Debug.w(e);
            Debug.w("requestExit", "requestExit Exception");
        }
    }

}
