/*
 * Looks up the TalkingData SDK's getDeviceId(Context) method by reflection once at init, then
 * calls that cached Method whenever a device id is needed. initTalkingData must run first; until
 * it has run, or whenever PackConfig.tdConfig is not 0, getDeviceId returns null.
 */
package init;

import android.content.Context;

import com.tendcloud.tenddata.TalkingDataSDK;
import com.galvolin.utils.Debug;
import com.galvolin.utils.PackConfig;

import java.lang.reflect.Method;

/**
 * 用反射的方法获取 TalkingDataDeviceID
 *
 */
public class TalkingDataDeviceId {
    static Class<?> talkingDataClass;
    static Method getDeviceIdMethod;

    public static String getDeviceId(Context ctx) {
        try {
            if (getDeviceIdMethod != null) {
                // Any invocation failure, such as a result that is not a String, is logged below
                // and yields null.
                Object result = getDeviceIdMethod.invoke(talkingDataClass, ctx);
                return (String) result;
            }
        } catch (Exception e) {
            Debug.w("SystemInfo", "TalkingData getDeviceId Exception");
            Debug.w("SystemInfo", e);
        }
        return null;
    }

    public static void initTalkingData(Context ctx) {
        try {
            Debug.i("SystemInfo", "PackConfig.tdConfig: " + PackConfig.tdConfig);
            if (PackConfig.tdConfig == 0) {
                Debug.i("TalkingDataHelper", "TalkingData init: ");
                talkingDataClass = TalkingDataSDK.class;
                getDeviceIdMethod = TalkingDataSDK.class.getDeclaredMethod("getDeviceId", Context.class);
            }
        } catch (Exception e) {
            Debug.w("SystemInfo", "TalkingData 初始化失败");
            Debug.w("SystemInfo", e);
        }
    }
}
