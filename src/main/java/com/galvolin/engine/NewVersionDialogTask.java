/*
 * Shown on the main thread when the version check reports an update. The dialog cannot be
 * cancelled, so the user either opens the download link in a browser or exits. The full response
 * is loaded into DynamicConfig before the dialog appears.
 */
package com.galvolin.engine;

import android.app.AlertDialog;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.DynamicConfig;
import com.galvolin.utils.TR;

import org.json.JSONObject;

class NewVersionDialogTask implements Runnable{

    final VersionCheckCallback callback;
    final JSONObject object;

    NewVersionDialogTask(VersionCheckCallback callback,JSONObject object){
        this.callback=callback;
        this.object=object;
    }

    @Override
    public void run() {
        Debug.i("VersionCheck","onNewVersion: "+object.toString());
        DynamicConfig.init(object);
        // Version fields come from the "data" object. For example, version_name "1.2",
        // version_code "12" and description "fixes" produce a message with 1.2(12) followed by
        // fixes.
        JSONObject result=object.optJSONObject("data");
        final String downloadUrl=result.optString("download_url");
        String fileSize=result.optString("size");
        String message=String.format("存在新版本 %s(%s), %s 。 需进行版本更新, 请下载包体进行覆盖安装 。",
                result.optString("version_name"),
                result.optString("version_code"),
                result.optString("description")
        );
        new AlertDialog.Builder(GalvolinController.getInstance().getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setCancelable(false)
                .setTitle(TR.string.gg_check_update)
                .setMessage(message)
                .setPositiveButton("跳转至浏览器", new OpenBrowserClickListener(this,downloadUrl))
                .setNegativeButton(TR.string.gg_update_exit, new UpdateExitClickListener(this))
                .create()
                .show();
    }
}
