/*
 * Fills the public static int fields of TR's nested classes with the host app's resource ids, then
 * fills GalvolinString's static String fields with the text those ids point to. Each id is looked
 * up by resource type and field name through Resources.getIdentifier, and on a miss it is read
 * from the matching field of the app's generated R class by reflection. The string pass must run
 * after the id pass, because it reads tivic_-prefixed ids from TR's string class. A field that
 * fails is logged and skipped, while an error outside the per-field handling aborts with a
 * RuntimeException.
 */
package init;

import android.content.Context;
import android.content.res.Resources;

import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;
import com.galvolin.utils.GalvolinString;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 将Application里面的R.string.xxx 对应到 TR.string.xxx<br>
 * 将代码中的 GalvolinString.xxx 反射到R.string.tivic_xxx
 */
public final class ResourcesUtil {

    /**
     * getIdentifier returns 0 when the package has no resource of that name and type.
     */
    public static int getResourceId(Resources res, String packageName, String type, String name) {
        return res.getIdentifier(name, type, packageName);
    }

    /**
     * Keys each nested class of the app's R by the text after '$', so a class named like
     * pkg.R$string gets the key "string"; returns null when R cannot be loaded.
     */
    private static HashMap<String, Class<?>> getRClassMap(Context context) {
        try {
            Class<?> rClass = Class.forName(context.getPackageName() + ".R");
            Class<?>[] rClassChilds = rClass.getClasses();
            HashMap<String, Class<?>> map = new HashMap<>();
            for (int i = 0; i < rClassChilds.length; i++) {
                map.put(rClassChilds[i].getName().split("\\$")[1], rClassChilds[i]);
            }
            return map;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * 初始化资源文件
     *
     * @param context 包含资源文件的 {@link Context 上下文}
     */
    public static void initResourceFields(Context context) {
        Resources res = context.getResources();
        String packageName = context.getPackageName();
        try {
            Class<?>[] classes = TR.class.getClasses();
            HashMap<String, Class<?>> rclass = null;
            Class<?> stringClass = null;
            for (Class<?> aClass : classes) {
                // The nested class name after '$' doubles as the resource type, e.g. TR$drawable
                // is looked up as type "drawable".
                String name = aClass.getName().split("\\$")[1];
                if (name.equals("string")) {
                    // Kept for the GalvolinString pass, which reads tivic_ ids from this class
                    // after the first loop has filled them.
                    stringClass = aClass;
                }

                for (Field field : aClass.getFields()) {
                    if (field.isSynthetic()) {
                        continue;
                    }
                    if (field.getName().equals("serialVersionUID")) {
                        continue;
                    }
                    if (field.getName().equals("codeEditView")
                            || field.getName().equals("CodeEditView")) {
                        continue;
                    }
                    try {
                        int tid = getResourceId(res, packageName, name, field.getName());
                        // A 0 id means getIdentifier found nothing, so the R class map is built
                        // once, on the first miss only, and reused for later misses.
                        if (tid == 0) {
                            if (rclass == null) {
                                rclass = getRClassMap(context);
                            }
                            //noinspection ConstantConditions
                            Field rField = rclass.get(name).getField(field.getName());
                            // The R field is static, so no instance is needed to read it.
                            tid = rField.getInt(null);
                            Debug.d("ResourcesUtil", "init field " + field.getName() + " = " + tid + " ，from " + name + " by invoke");
                        } else {
                            Debug.d("ResourcesUtil", "init x field " + field.getName() + " = " + tid + " ，from " + tid + " by getIdentifier");
                        }
                        field.set(null, tid);
                    } catch (Exception e) {
                        Debug.w("ResourcesUtil", "init field " + field.getName() + " failed");
                        Debug.w(e);
                    }
                }
            }
            //设置TivicloudString中的字符串
            for (Field field : GalvolinString.class.getFields()) {
                try {
                    if (field.isSynthetic()) {
                        continue;
                    }
                    if (field.getName().equals("serialVersionUID")) {
                        continue;
                    }
                    if (field.getName().equals("CodeEditView")) {
                        continue;
                    }
                    // A field such as GalvolinString.title is read from TR.string.tivic_title; if
                    // TR had no string class, stringClass is still null and every field here fails
                    // and is logged.
                    Field stringField = stringClass.getField("tivic_" + field.getName());
                    int id = stringField.getInt(null);
                    Debug.d("ResourcesUtil", "init field " + field.getName() + " = " + id + " ，string =  " + res.getString(id));
                    field.set(null, res.getString(id));
                } catch (Exception e) {
                    Debug.w("ResourcesUtil", "init field " + "tivic_" + field.getName() + "failed");
                    Debug.w(e);
                }

            }
        } catch (Exception e) {
            // Only errors outside the per-field try blocks reach here, such as failures while
            // listing TR's nested classes.
            Debug.e("ResourcesUtil", "init res error：");
            Debug.e(e);
            throw new RuntimeException("GalvolinPlatform Init Failed : Cannot find R class of Context : " + context.getPackageName());
        }
    }
}
