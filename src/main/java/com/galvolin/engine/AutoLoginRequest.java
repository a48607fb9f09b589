package com.galvolin.engine;

import android.app.Dialog;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.TokenLoginRequest;

/**
 * Token login for the cached user. On failure it logs out and falls back to the full login screen.
 * The loading dialog is dismissed whenever the base class marks the request finished.
 */
class AutoLoginRequest extends TokenLoginRequest {
   final AutoLoginRunnable runnable ;
   final Dialog loadingDialog;
   AutoLoginRequest(AutoLoginRunnable paramAutoLoginRunnable, String paramString1, String paramString2, Dialog loadingDialog)
   {
      super(paramString1, paramString2);
      this.runnable=paramAutoLoginRunnable;
      this.loadingDialog=loadingDialog;
   }
   @Override
   protected void onTokenLoginFailed(int paramInt, String paramString)
   {
      GalvolinPlatform.requestLogout(null);
      this.runnable.platform.loginByGaveGame(this.runnable.handler);
   }

   @Override
   protected void markFinished()
   {
      super.markFinished();
      if (this.loadingDialog.isShowing()) {
         this.loadingDialog.dismiss();
      }
   }


   @Override
   protected void onLoginSuccess(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5)
   {
      GalvolinController.getInstance().notifyTokenLoginSuccess(paramString1, paramString2, paramString3, paramString4, paramString5);
   }
}
