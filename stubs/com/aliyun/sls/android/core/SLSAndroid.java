// Stand-in for Aliyun SLS Android (not served by any registry; the real one needs native code):
// accepts everything and records nothing.
package com.aliyun.sls.android.core;

import android.content.Context;

import com.aliyun.sls.android.core.configuration.Configuration;
import com.aliyun.sls.android.core.configuration.Credentials;
import com.aliyun.sls.android.core.configuration.UserInfo;

public final class SLSAndroid {

    public interface OptionConfiguration {
        void onConfiguration(Configuration configuration);
    }

    public static boolean initialize(Context context, Credentials credentials, OptionConfiguration option) {
        option.onConfiguration(new Configuration());
        return true;
    }

    public static void setLogLevel(int level) {
    }

    public static void setUtdid(Context context, String utdid) {
    }

    public static void setCredentials(Credentials credentials) {
    }

    public static void setUserInfo(UserInfo userInfo) {
    }
}
