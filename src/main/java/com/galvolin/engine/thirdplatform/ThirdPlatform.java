package com.galvolin.engine.thirdplatform;

import com.galvolin.manager.ShareManager;

import java.util.Map;

/**
 * A third platform (share target) loaded by ThirdPlatformManager from the run config: the config
 * name is the simple name of the subclass in this package, and its params reach the constructor.
 */
public abstract class ThirdPlatform {

    protected final Map<String, String> params;

    public ThirdPlatform(Map<String, String> params) {
        this.params = params;
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public abstract void requestShare(ShareManager.ShareRequest request);
}
