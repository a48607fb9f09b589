package app.settings;

/**
 * 此类存储了SDK的一些默认的配置信息
 */
public class PlatformConfig {
    /**
     * Only this flag defaults to true; the other flags start false and the string defaults start
     * null.
     */
    public static boolean enableTryFlag = true;


    public static boolean enableCaseFlag;

    public static String defaultDoValue;

    public static String defaultForValue;

    public static String defaultIfValue;

    public static boolean enableNewFlag;
    /**
     * 必要的权限
     */
    public static String[] requiredPermissions = {
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};
}
