/*
 * Main-thread step that ends the process one second after the error dialog's exit button is
 * pressed.
 */
package com.galvolin.engine;

class NetErrorExitTask implements Runnable{
   final NetErrorExitClickListener listener;
   NetErrorExitTask(NetErrorExitClickListener listener){
       this.listener=listener;
   }

    @Override
    public void run() {
        GalvolinPlatform.requestAppExit(1000);
    }
}
