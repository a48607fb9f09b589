/*
 * Sends the installed package's name, version name and version code to the host's check_update
 * endpoint, then routes the reply by its numeric code. Code 0 calls onLatestVersion and 1 calls
 * onUpdateAvailable, each with the reply's data object. Any other code calls onError with the msg
 * field. Subclasses implement all three callbacks; the constructor sets the parameters and the
 * response handler.
 */
package com.galvolin.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

import org.json.JSONObject;

public abstract class CheckUpdateRequest extends GalvolinRequest{

    public CheckUpdateRequest() {
        setRequestAddress(NetworkUtil.getHostAddress()
            + "/api/server/check_update");

        Context context = GalvolinController.getApplicationContext();
        String packageName = context.getPackageName();

        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Debug.w(e);
        }

        addParam("package_name", packageName);
        addParam("version_name", packageInfo.versionName);
        addParam("version_code", packageInfo.versionCode+"");

        setResponse(new Response() {

            @Override
            public void onResponse(Result result) {

                int code = result.getCode();
                Debug.i("checkVersionRequest", code+"");
                JSONObject data = result.getData();

                // msg stays null when the reply has no data object or no msg key, because
                // optString is given null as its fallback.
                String msg = null;
                if (data != null) {
                    msg = data.optString("msg", null);
                    Debug.e(msg);
                }

                // Example: code 1 passes the whole data object to onUpdateAvailable; code 2
                // reaches onError with msg, which may be null.
                if (code == 0) {
                    onLatestVersion(data);
                } else if (code == 1) {
                    onUpdateAvailable(data);
                } else {

                    onError(code, msg);
                }
            }
        });

    }

    protected abstract void onError(int code, String msg);

    protected abstract void onUpdateAvailable(JSONObject origin);

    protected abstract void onLatestVersion(JSONObject origin);
}
