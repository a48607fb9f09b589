// Stand-in for Aliyun SLS Android (not served by any registry): the user tag of its logs.
package com.aliyun.sls.android.core.configuration;

public class UserInfo {
    public String uid;
}
