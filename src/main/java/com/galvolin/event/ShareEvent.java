package com.galvolin.event;

/**
 * @name ShareEvent
 * Result codes: 0 success, 1 failed, 2 platform disabled, 3 not supported, 4 cancelled.
 */
public final class ShareEvent implements Event {

    private final int result;
    private final String platformName;

    public ShareEvent(int result, String platformName) {
        this.result = result;
        this.platformName = platformName;
    }

    public int getResult() {
        return result;
    }

    public String getPlatformName() {
        return platformName;
    }
}
