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
     * Server address settings from the run config (GalvolinController.preInit): the domain suffix
     * of every host, the release scheme and prefix of the API host, and a whole events host.
     */
    public static String domainSuffix;

    public static String eventsPrefix;

    public static String eventsHost;

    /**
     * Sends testing=1 with every request; set from the run config.
     */
    public static boolean testingEnabled;

    /**
     * Starts GalvolinService at init; set from the run config.
     */
    public static boolean serviceEnabled;
    /**
     * 必要的权限
     */
    public static String[] requiredPermissions = {
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};
}
