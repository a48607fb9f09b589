// Stand-in for the TalkingData analytics SDK (not served by any registry): it has no device id.
package com.tendcloud.tenddata;

import android.content.Context;

public class TalkingDataSDK {
    public static String getDeviceId(Context context) {
        return null;
    }
}
