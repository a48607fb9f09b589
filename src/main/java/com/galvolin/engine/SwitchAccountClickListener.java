/*
 * Switch-account button on the auto-login loading dialog. It abandons the token login, logs out,
 * and sends the user to the normal login screen.
 */
package com.galvolin.engine;

import android.app.Dialog;
import android.view.View;

import com.galvolin.network.TokenLoginRequest;

class SwitchAccountClickListener implements View.OnClickListener {
   final TokenLoginRequest request;

   final AutoLoginRunnable runnable;
   final Dialog loadingDialog;

   SwitchAccountClickListener(AutoLoginRunnable runnable, TokenLoginRequest request, Dialog loadingDialog) {
      this.runnable=runnable;
      this.request = request;
      this.loadingDialog=loadingDialog;
   }

   @Override
   public void onClick(View view) {
         // Interrupting first lets DelayedConnectThread skip connect if its one-second wait has
         // not yet ended.
         this.request.interrupt();
      if (this.loadingDialog.isShowing()) {
         this.loadingDialog.dismiss();
      }
      GalvolinPlatform.requestLogout(null);
      this.runnable.platform.loginByGaveGame(this.runnable.handler);
   }
}
