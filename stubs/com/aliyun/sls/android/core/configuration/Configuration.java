// Stand-in for Aliyun SLS Android (not served by any registry): its feature switches.
package com.aliyun.sls.android.core.configuration;

public class Configuration {
    public boolean enableBlockDetection;
    public boolean enableCrashReporter;
}
