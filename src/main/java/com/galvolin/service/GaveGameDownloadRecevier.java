/*
 * Reacts to broadcasts carrying a download id, but only when that id equals the one
 * DownloadService stored in the download_id preferences. It then looks up the finished file's
 * local URI and opens the package installer on it. The file is exposed through a FileProvider
 * whose authority is the package name plus .fileProvider, and read permission is granted to the
 * installer.
 */
package com.galvolin.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.galvolin.utils.Debug;

import java.io.File;

public class GaveGameDownloadRecevier extends BroadcastReceiver {

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's context. addFlags
	 * keeps the read-permission flag already set by setFlags.
	 */
	protected void installApk(File apkFile, Context context) {
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Uri contentUri = FileProvider.getUriForFile(context,
				context.getPackageName() + ".fileProvider", apkFile);
		intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Returns null when no row matches the id or the lookup throws, and the cursor is closed on
	 * every path.
	 */
	protected File getFilePath(long downloadId, DownloadManager dManager) {
		Cursor c = null;
		try {
			DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);

			c = dManager.query(query);
			if (c != null && c.moveToFirst()) {
				String downloadFileLocalUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				Debug.e("getFilePath",downloadFileLocalUri);
				File file = new File(Uri.parse(downloadFileLocalUri).getPath());
				return file;
			}
		} catch (Exception e) {
			Debug.w("getFilePath","getFilePath throws Exception : ");
			Debug.w(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// An intent without an id reads as -1, and with nothing saved the stored id reads as 0, so
		// that pair is rejected by the check below.
		long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		long savedDownloadId = context.getSharedPreferences("download_id", Context.MODE_PRIVATE ).getLong("download_id", 0);
		
		if(downloadId != savedDownloadId){
			return;
		}
		
		DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		File apkFile = getFilePath(downloadId, dManager);
		// When the lookup returns null, the installer is not started and nothing is reported to
		// the user.
		if(apkFile != null){
			installApk(apkFile, context);
		}
	}

}
