/*
 * Runs the version-check request on its own thread and carries the platform and activity that
 * VersionCheckCallback and the retry button reach back to.
 */
package com.galvolin.engine;

import android.app.Activity;

class VersionCheckThread extends Thread{

	final GalvolinPlatform platform;
	final Activity activity;
	VersionCheckThread(GalvolinPlatform platform,Activity activity){
		this.platform=platform;
		this.activity=activity;
	}

	@Override
	public void run() {
		new VersionCheckCallback(this).connect();
	}
	
}
