/*
 * Token login request used by the auto-login flow. If it fails, it logs the cached session out and
 * falls back to the login screen. If it succeeds, it hands the returned identity to the
 * controller. When it finishes, it also closes the loading dialog that AutoLoginRunnable showed,
 * so the loading dialog's lifetime is tied to this request.
 */
package com.galvolin.engine;

import android.app.Dialog;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.TokenLoginRequest;

class AutoLoginRequest extends TokenLoginRequest {
   final AutoLoginRunnable runnable ;
   final Dialog loadingDialog;
   AutoLoginRequest(AutoLoginRunnable runnable, String userId, String token, Dialog loadingDialog)
   {
      super(userId, token);
      this.runnable=runnable;
      this.loadingDialog=loadingDialog;
   }
   @Override
   protected void onTokenLoginFailed(int code, String errMessage)
   {
      GalvolinPlatform.requestLogout(null);
      this.runnable.platform.loginByGaveGame(this.runnable.handler);
   }

   @Override
   protected void markFinished()
   {
      // The base bookkeeping runs first. The dialog is dismissed only if it is still showing,
      // because the switch-account button may already have closed it.
      super.markFinished();
      if (this.loadingDialog.isShowing()) {
         this.loadingDialog.dismiss();
      }
   }


   @Override
   protected void onLoginSuccess(String userId, String displayName, String loginToken, String thirdPlatformName, String thirdPlatformUserId)
   {
      GalvolinController.getInstance().notifyTokenLoginSuccess(userId, displayName, loginToken, thirdPlatformName, thirdPlatformUserId);
   }
}
