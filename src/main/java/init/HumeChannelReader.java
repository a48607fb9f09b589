/*
 * Reads a channel string through reflection from a HumeSDK class, but only when
 * PackConfig.humeConfig equals 1; any other setting, or any failure in the lookup or the call,
 * gives null.
 */
package init;

import android.content.Context;

import com.galvolin.utils.Debug;
import com.galvolin.utils.PackConfig;

import java.lang.reflect.Method;

public class HumeChannelReader {
    static Class<?> humeSdkClass;
    static Method getChannelMethod;
    public static String readChannel(Context context){
        try {
            Debug.i("HumeSDK", "PackConfig.humeConfig: " + PackConfig.humeConfig);
            if(PackConfig.humeConfig == 1){
                humeSdkClass = Class.forName("com.bytedance.hume.readapk.HumeSDK");
                getChannelMethod = humeSdkClass.getDeclaredMethod("getChannel", Context.class);
                // The class and method are looked up again on every call even though they are kept
                // in static fields, so the fields only hold the latest lookup.
                return (String) getChannelMethod.invoke(humeSdkClass, context);
            }
            return null;
        } catch (Exception e) {
            Debug.w("HumeSDK", "HumeSDK 初始化失败");
            Debug.w("HumeSDK", e);
            return null;
        }
    }
}
