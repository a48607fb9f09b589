/*
 * Waits one second before connecting the token login request, which gives the switch-account
 * button a window to interrupt it.
 */
package com.galvolin.engine;

import com.galvolin.network.TokenLoginRequest;
import com.galvolin.utils.Debug;

class DelayedConnectThread extends Thread {
   final AutoLoginRunnable runnable;

   final TokenLoginRequest request;

   DelayedConnectThread(AutoLoginRunnable runnable, TokenLoginRequest request) {
      this.request = request;
      this.runnable=runnable;
   }

   @Override
   public void run() {
      try {
         Thread.sleep(1000L);
      } catch (InterruptedException e) {
         Debug.w(e);
      }
      // An interrupted sleep is only logged, so this check still runs. connect is skipped only
      // when the request itself was marked interrupted.
      if (!this.request.isInterrupted())
         this.request.connect();
   }
}
