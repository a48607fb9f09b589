/*
 * Wraps the SLS Android SDK for crash and block monitoring, as a lazily created singleton. init
 * sets up the SDK only when PackConfig.apmConfig is 1, taking the credentials from PackConfig and
 * the device id from UuidStore. The other methods pass user info, a device id or credentials
 * straight to the SDK's static setters.
 */
package com.galvolin.utils;

import android.content.Context;

import com.aliyun.sls.android.core.SLSAndroid;
import com.aliyun.sls.android.core.configuration.Configuration;
import com.aliyun.sls.android.core.configuration.Credentials;
import com.aliyun.sls.android.core.configuration.UserInfo;

import init.UuidStore;

public class APMHelper {
    private static APMHelper apmHelper;

    public void init(Context context) {
        try {
            // Any exception during setup is logged as a warning and swallowed, so the app keeps
            // running without monitoring.
            if (PackConfig.apmConfig == 1) {
                Debug.d("APM", "APM init PackConfig.END_POINT = " + PackConfig.END_POINT);
                Credentials credentials = new Credentials();
                credentials.instanceId = PackConfig.PLUGIN_APP_ID;
                credentials.endpoint = PackConfig.END_POINT;
                credentials.project = PackConfig.PLUGIN_LOG_PROJECT;
                credentials.accessKeyId = PackConfig.ACCESS_KEY_ID;
                credentials.accessKeySecret = PackConfig.ACCESS_KEY_SECRET;
                SLSAndroid.setLogLevel(3);
                // The device id comes from the uuid stored in preferences; updateUtdid can replace
                // it later.
                SLSAndroid.setUtdid(context, UuidStore.readUuidFromPreferences(context));
                SLSAndroid.initialize(context, credentials, new SLSAndroid.OptionConfiguration() {
                    @Override
                    public void onConfiguration(Configuration configuration) {
                        configuration.enableBlockDetection = true;
                        configuration.enableCrashReporter = true;
                        Debug.d("APM", "APM init success ");
                    }
                });
            }
        } catch (Exception e) {
            Debug.w("APM", "Init Exception");
            Debug.w(e);
        }
    }

    private APMHelper() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static APMHelper getInstance() {
        if (apmHelper == null) {
            synchronized (APMHelper.class) {
                if (apmHelper == null) {
                    apmHelper = new APMHelper();
                }
            }
        }
        return apmHelper;
    }

    private void onUpdateSLS() {
        // Replaces the SDK credentials, including a security token, with fixed literal values.
        Credentials credentials = new Credentials();
        credentials.accessKeyId = "your access key id";
        credentials.accessKeySecret = "your access key secret";
        credentials.securityToken = "your access security token";
        credentials.endpoint = "your endpoint";
        credentials.project = "your project";
        SLSAndroid.setCredentials(credentials);
    }

    public void setUserTag(UserInfo userInfo) {
        SLSAndroid.setUserInfo(userInfo);
    }

    public void updateUtdid(Context context, String utdid) {
        Debug.d("SLSAndroid updateUtdid: " + utdid);
        SLSAndroid.setUtdid(context, utdid);
    }
}
