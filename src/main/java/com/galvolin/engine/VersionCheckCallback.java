/*
 * Handles the three outcomes of the startup version check. An error shows the retry-or-exit dialog
 * on the main thread. An available update shows the update dialog there. The latest version loads
 * the config, marks init successful and moves on to the privacy step.
 */
package com.galvolin.engine;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.Track;
import com.galvolin.network.CheckUpdateRequest;
import com.galvolin.utils.Debug;
import com.galvolin.utils.DynamicConfig;

import org.json.JSONObject;

class VersionCheckCallback extends CheckUpdateRequest {

    final VersionCheckThread thread;

    VersionCheckCallback(VersionCheckThread thread){
        this.thread=thread;
    }

    @Override
    protected void onError(int errCode, String errMsg) {
        Debug.i("VersionCheck", "onCheckVersionFailed : " + errCode + " ,msg: " + errMsg);
        GalvolinController.getInstance().post2MainThread(new NetErrorDialogTask(this,errCode,errMsg));
    }

    @Override
    protected void onLatestVersion(JSONObject data) {
        // The config loads and the init flag is set before privacyProcessor runs, because the
        // privacy step reads DynamicConfig and later calls such as requestLogin check the flag.
        DynamicConfig.init(data);
        Debug.i("VersionCheck", "onLatestVersion PrivacyUrl: " +DynamicConfig.getPrivacyUrl());
        DynamicConfig.setInitSuccess(true);
        thread.platform.privacyProcessor(thread.activity);
        GalvolinPlatform.reportTrackEvents(Track.EVENTS_INIT_SUCCESS,null);
    }

    @Override
    protected void onUpdateAvailable(JSONObject data) {
        GalvolinController.getInstance().post2MainThread(new NewVersionDialogTask(this,data));
    }
}
