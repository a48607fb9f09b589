/*
 * Holds build constants and app-wide switches and log-service strings as static fields, filled
 * once from the application's manifest meta-data by init. Other code reads the fields directly;
 * OaidUtil.init, for example, proceeds only when oaidConfig is 1. Until init runs, or if it fails,
 * the defaults declared here apply.
 */
package com.galvolin.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PackConfig implements NotProguard {

    // SDK版本
    public static final String sdkVersion = "3.7.0.3";
    // 编译版本
    public static final int buildVersion = 0;
    // 编译序号
    public static final int buildSerial = 3;
    // 编译版本名称
    public static final String buildVersionName = "3.7.0.3";


    // Debug级别 控制是否允许调试输出
    public static int debugLevel = 1;
    // OAID配置 是否启用接入
    public static int oaidConfig = 0;
    // TD接入
    public static int tdConfig = 0;
    // 监控统计接入
    public static int trackVersion = 2;
    // APM性能监控接入
    public static int apmConfig = 0;

    // Hume接入
    public static int humeConfig = 0;

    // 线上日志相关
    public static String END_POINT;
    /**
     * These strings stay null until init, and stay null when their key is missing.
     */
    public static String ACCESS_KEY_ID;
    public static String ACCESS_KEY_SECRET;

    public static String PLUGIN_LOG_PROJECT;
    public static String PLUGIN_APP_ID;


    /**
     * init does not assign these two fields.
     */
    public static String TD_CHANNEL;

    public static String TD_TDID;

    // 事件场景相关
    public static int SCENE_TAG_SDK_INIT;
    /**
     * init assigns none of the scene tags, so they keep the int default 0.
     */
    public static int SCENE_TAG_SDK_LOGIN;
    public static int SCENE_TAG_SDK_PAYMENT;
    public static int SCENE_TAG_SDK_EXIT;
    public static int SCENE_TAG_SDK_USERCENTER;
    public static int SCENE_TAG_SDK_GAME;


    /**
     * Bundle.getInt returns 0 for a missing key, so any absent GG_* switch becomes 0, except
     * trackVersion, which keeps its default of 2. Missing string keys become null.
     */
    public static void init(Application app) {
        // Without any meta-data, metaData is null and the first getInt throws
        // NullPointerException, which the catch below handles, so every field keeps its default.
        try {
            // 获取配置数据
            ApplicationInfo appInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            debugLevel = appInfo.metaData.getInt("GG_DEBUG_LEVEL", 3);
            // Copied to Debug at once, so the log lines below already use the new level.
            Debug.debugLevel = debugLevel;
            oaidConfig = appInfo.metaData.getInt("GG_OAID_CONFIG");
            tdConfig = appInfo.metaData.getInt("GG_TD_CONFIG");
            humeConfig = appInfo.metaData.getInt("GG_HUME_CONFIG");
            trackVersion = appInfo.metaData.getInt("GG_TRACK_VERSION", 2);
            apmConfig = appInfo.metaData.getInt("GG_APM_CONFIG");

            END_POINT = appInfo.metaData.getString("END_POINT");
            ACCESS_KEY_ID = appInfo.metaData.getString("ACCESS_KEY_ID");
            ACCESS_KEY_SECRET = appInfo.metaData.getString("ACCESS_KEY_SECRET");

            PLUGIN_APP_ID = appInfo.metaData.getString("PLUGIN_APP_ID");
            PLUGIN_LOG_PROJECT = appInfo.metaData.getString("PLUGIN_LOG_PROJECT");

            Debug.i("Brightwave SDK Version is " + sdkVersion);
            Debug.i("Brightwave SDK DebugLevel is " + debugLevel);
        }
        catch (Exception ex) {
            // A failure partway through keeps assignments made before it and leaves later fields
            // at their earlier values.
            Debug.w("PackConfig", "PackConfig Init Exception");
            Debug.w("PackConfig", ex);
        }
    }

}
