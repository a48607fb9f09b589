/*
 * Decides on the main thread how a returning user logs in. With a cached user it shows a
 * non-cancelable loading dialog and builds an AutoLoginRequest from the cached id and token. It
 * then wires the switch-account button and starts DelayedConnectThread. The dialog and the request
 * are shared, so either the button or the end of the request can close the dialog. Without a
 * cached user it logs out and opens the login screen.
 */
package com.galvolin.engine;

import android.app.Dialog;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.utils.TR;

class AutoLoginRunnable implements Runnable {
   final GalvolinPlatform platform;

   final UserLoginHandler handler;

   AutoLoginRunnable(GalvolinPlatform platform, UserLoginHandler handler) {
      this.platform = platform;
      this.handler = handler;
   }

   @Override
   public void run() {
      User user = GalvolinController.getInstance().getUserSession().getCachedUser();
      if (user != null) {
         Dialog dialog = new Dialog(GalvolinController.getInstance().getContext(),TR.style.tivic_fullscreen_transparent_dialog);
         AutoLoginRequest request=new AutoLoginRequest(this,user.getUserId(), user.getToken(), dialog);
         // The request's own progress dialog is turned off because the full-screen loading dialog
         // built here takes its place.
         request.enableProgressDialog(false);
         dialog.setContentView(TR.layout.gg_login_loading);
         dialog.findViewById(TR.id.gg_btn_switch).setOnClickListener(new SwitchAccountClickListener(this,request,dialog));
         dialog.setCancelable(false);
         dialog.show();
         new DelayedConnectThread(this,request).start();
      } else {
         GalvolinPlatform.requestLogout(null);
         this.platform.loginByGaveGame(this.handler);
      }
   }
}
