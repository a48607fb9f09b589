/*
 * Runnable posted by UpdateExitClickListener that asks the app to exit after one second.
 */
package com.galvolin.engine;

class AppExitTask implements Runnable{
   final UpdateExitClickListener listener;
   AppExitTask(UpdateExitClickListener listener){
      this.listener=listener;
   }

   @Override
   public void run() {
      GalvolinPlatform.requestAppExit(1000);
   }
}
