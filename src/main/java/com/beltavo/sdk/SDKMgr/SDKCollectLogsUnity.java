/*
 * Shares the log archive gamelogs.zip from the app's external private files directory with another
 * app. CollectLogs turns the file into a FileProvider content URI, wraps it in an ACTION_SEND
 * intent with a temporary read grant, and opens the system share chooser. It always returns null.
 */
package com.beltavo.sdk.SDKMgr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.net.URLConnection;

import org.json.JSONObject;

public class SDKCollectLogsUnity extends SDKBase {

    private static final JSONObject emptyJson = new JSONObject();

    @Override
    public void InitSDK(String name, JSONObject param, Activity act) throws Exception {
        super.InitSDK( name,  param,  act);
    }

    /**
     * The authority is the package name plus ".provider". FileProvider.getUriForFile throws
     * IllegalArgumentException when no provider with that authority covers the file's directory,
     * and that exception propagates out of this method.
     */
    public JSONObject CollectLogs(JSONObject param) throws Exception {

        // 获取外部私有目录（不需要存储权限）
        String filesDir = UnityPlayer.currentActivity.getExternalFilesDir("").getAbsolutePath();

        // 构造文件完整路径
        File file = new File(filesDir + "/gamelogs.zip");

        // FileProvider authority
        String authority = UnityPlayer.currentActivity.getPackageName() + ".provider";
        // 生成FileProvider Uri
        Uri fileUri = FileProvider.getUriForFile(activity, authority, file);
        // 构建分享Intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(getMimeType(file));  // 根据文件类型设置MIME
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 临时授权

        // 显示分享选择器
        Intent chooser = Intent.createChooser(shareIntent, "选择分享应用");
        // The chooser starts only if some activity can handle the send intent; otherwise nothing
        // is shown and the method still returns null.
        if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(chooser);
        }

        return null;
    }

    private String getMimeType(File file) {
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        return mimeType != null ? mimeType : "*/*";
    }

}
