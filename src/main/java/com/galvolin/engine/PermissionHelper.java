/*
 * Checks the runtime permissions listed in PlatformConfig.requiredPermissions. When any are
 * denied, it shows a tips popup and requests them on the main thread. When none are denied, it
 * marks the permission step as done in GalvolinController and sets up system info. The denied
 * permissions are kept in the static needGrantPermissions list, which the check fills and the
 * request reads, so the check must run first. Separate methods open system settings screens for
 * the overlay and unknown-source install permissions.
 */
package com.galvolin.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.ui.PermissionTipsPopup;
import com.galvolin.utils.Debug;
import com.galvolin.utils.NotProguard;

import app.settings.PlatformConfig;

import java.util.ArrayList;

public class PermissionHelper implements NotProguard {
    /**
     * GRANT_CODE is the request code for the runtime permission dialog; ALERT_CODE is used for
     * both settings screens.
     */
    static final int GRANT_CODE = 1000;
    static final int ALERT_CODE = 1001;

    static final int STATUS_CHECK_NEED_MANUAL = 0;
    static final int STATUS_CHECK_PASS = 1;
    static final int STATUS_CHECK_NEED_GRANT = 2;

    /**
     * Shared state between the check and the request; it is cleared and rebuilt on every check.
     */
    protected static ArrayList<String> needGrantPermissions = new ArrayList<>();

    /**
     * When permissions are missing, context is cast to Activity, so callers in that case must pass
     * an Activity.
     */
    public static void checkAccess(final Context context) {
        int checkRes = checkDangerousPermissions(context);
        if (checkRes == STATUS_CHECK_NEED_GRANT || checkRes == STATUS_CHECK_NEED_MANUAL) {
            GalvolinController.getInstance().post2MainThread(new Runnable() {
                @Override
                public void run() {
                    Debug.d("Permission", "需拉起授权页面");
                    PermissionTipsPopup.getInstance().showTips((Activity) context);
                    PermissionHelper.requestDangerousPermissions(context);
                }
            });
        } else {
            Debug.d("Permission", "无需授权(Android Api LEVEL 低或 历史曾完成授权");
            GalvolinController.getInstance().setPermissionRequireState();
            GalvolinController.getInstance().getSystemInfo().permissionRequiredInfoInit(context);
        }
    }

    private static int checkDangerousPermissions(Context context) {
        // Clearing first drops permissions granted since the last check, so only ones still denied
        // are requested.
        needGrantPermissions.clear();
        for (String permission : PlatformConfig.requiredPermissions) {
            // Any required permission reported as denied is collected; with all granted the list
            // stays empty and the check passes.
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                needGrantPermissions.add(permission);
            }
        }
        if (needGrantPermissions != null && needGrantPermissions.size() > 0) {
            return STATUS_CHECK_NEED_GRANT;
        }
        return STATUS_CHECK_PASS;
    }

    private static void requestDangerousPermissions(Context context) {
        ((Activity) context).requestPermissions(needGrantPermissions.toArray(new String[needGrantPermissions.size()]),
                GRANT_CODE);
    }

    public static void requestExtraPermissions(Context context) {
        try {
            if (context instanceof Activity) {
                // The settings screen opens only for an Activity that cannot yet draw overlays;
                // any exception is logged rather than thrown.
                if (!Settings.canDrawOverlays(context)) {
                    Intent overlays = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    overlays.setData(Uri.parse("package:" + context.getPackageName()));
                    ((Activity) context).startActivityForResult(overlays, ALERT_CODE);
                }
            }
        } catch (Exception e) {
            Debug.w("PermissionHelper", "requestExtraPermissions");
            Debug.w(e);
        }
    }

    public static void setInstallPermission(Context context) {
        // The install-sources settings screen opens only when the app may not yet request package
        // installs.
        if (!context.getPackageManager().canRequestPackageInstalls()) {
            toInstallPermissionSettingIntent(context);
        }
    }

    private static void toInstallPermissionSettingIntent(Context context) {
        Uri packageUri = Uri.parse("package:" + context.getPackageName());
        // The package URI sends the settings screen straight to this app's entry.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        ((Activity) context).startActivityForResult(intent, ALERT_CODE);
    }
}
