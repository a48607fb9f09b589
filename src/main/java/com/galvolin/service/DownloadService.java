/*
 * Downloads one file through the system DownloadManager while showing a progress dialog the user
 * cannot cancel. onStartCommand reads download_url, clears any old copy in the external Download
 * folder and enqueues the request. It stores the download id in the download_id preferences so a
 * completion receiver can match it. A background thread then polls byte counts and status once a
 * second, posts progress to the dialog on the main thread, and stops the service when the download
 * fails, succeeds or disappears. onDestroy clears the running flag, dismisses the dialog and asks
 * the controller to exit its context.
 */
package com.galvolin.service;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import java.io.File;

public class DownloadService extends Service {

	/**
	 * Blocks a second onStartCommand from starting another download. It is set before setup and
	 * reset by onDestroy or a failure in the polling thread.
	 */
	protected boolean running;
	protected long downloadId;
	protected DownloadManager downloadManager;
	protected DownloadDialog dialog;
	protected AlertDialog progressDialog;

	/**
	 * Returns {bytes so far, total bytes, status}; the defaults -1, -1, 0 remain when the query
	 * finds no row for the id.
	 */
	private int[] queryDownloadStatus(long downloadId) {
		int[] bytesAndStatus = new int[] { -1, -1, 0 };

		DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
		Cursor c = null;

		try {
			c = downloadManager.query(query);
			if (c != null && c.moveToFirst()) {
				bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return bytesAndStatus;
	}

	/**
	 * Takes the URL's last path segment as the file name inside the external Download folder,
	 * creating the folder if needed. Any existing file of that name is deleted, so the download
	 * starts from an absent file. Example: a URL ending in /files/game.apk maps to
	 * Download/game.apk.
	 */
	protected File getDownloadFile(String downloadUrl){
		String fileDir = Environment.getExternalStorageDirectory() + "/Download/";
		File file = new File(fileDir);
		if(!file.exists()){
			file.mkdir();
		}
		
		String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/")+1);
		String filePath = fileDir + fileName;
		File downloadFile = new File(filePath);
		if(downloadFile.exists()){
			downloadFile.delete();
		}
		return downloadFile;
	}
	
	protected void updateProgress(int now, int total) {
		dialog.setProgress(now, total);
	}

	/**
	 * Truncates the megabyte value to two decimals by scaling by 100, casting to int, then
	 * dividing by 100. Example: 5,000,000 bytes is 4.768 MB, scaled to 476.8, cast to 476, and
	 * shown as 4.76.
	 */
	protected String formatMegabytes(int bytes) {
		return "" + (int) (bytes / 1024.0f / 1024.0f * 100) / 100.0f;
	}

	/**
	 * Inflates the download layout with the controller's active context and keeps the title,
	 * percentage, size and bar views for later updates.
	 */
	public class DownloadDialog {
		protected final int layoutId = TR.layout.gg_download_service_dialog;
		protected View view;

		protected TextView titleText;
		protected TextView progressText;
		protected ProgressBar progressBar;
		protected TextView totalText;

		public DownloadDialog() {
			LayoutInflater inflater = LayoutInflater.from(GalvolinController.getInstance().getActiveContext());
			view = inflater.inflate(layoutId, null);

			titleText = view.findViewById(TR.id.gg_download_title);

			progressBar = view.findViewById(TR.id.gg_progress_download);

			progressText = view.findViewById(TR.id.gg_download_progress_text);
			totalText = view.findViewById(TR.id.gg_download_total);

			titleText.setText(TR.string.gg_updating);
		}

		public View getView() {
			return view;
		}

		/**
		 * Values arrive from the polling thread, so the view changes are posted to the main
		 * thread. Example: now 2,621,440 and total 10,485,760 show 25% and "2.5MB / 10.0MB".
		 */
		public void setProgress(final int now, final int total) {
			try {

				GalvolinController.getInstance().post2MainThread(new Runnable() {

					@Override
					public void run() {
						int percentage = (int) (((now * 1.0) / total) * 100);
						progressText.setText(percentage + "%");
						totalText.setText(formatMegabytes(now) + "MB / "
								+ formatMegabytes(total) + "MB");
						progressBar.setMax(total);
						progressBar.setProgress(now);
					}
				});

			} catch (Exception e) {
				Debug.w("DownloadService", "updatePrograss");
				Debug.w(e);
			}

		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		running = false;

		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		
		stopForeground(true);

		GalvolinController.getInstance().requestExitContext();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {

			// A repeat start while running only logs, and the existing download and dialog are
			// left as they are.
			if (running) {
				Debug.i("DownloadService is Running.");
			} else {
				running = true;
				String downloadUrl = intent.getStringExtra("download_url");

				File file = this.getDownloadFile(downloadUrl);

				dialog = new DownloadDialog();

				int themeStyle = TR.style.tivic_dialog_activity;

				// setContentView comes after show, because AlertDialog installs its own layout
				// when it is first shown and would replace a view set earlier.
				progressDialog = new AlertDialog.Builder(GalvolinController.getInstance().getContext(), themeStyle).create();
				progressDialog.show();
				progressDialog.setContentView(dialog.getView());
				progressDialog.setCancelable(false);

				downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
		        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		        // setDestinationUri below replaces this destination, so the file is written to the
		        // path chosen by getDownloadFile.
		        request.setDestinationInExternalFilesDir (GalvolinController.getInstance().getContext(), "apk",
		        		downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));
		        request.setAllowedOverRoaming(true);
		        request.setVisibleInDownloadsUi(true);
		        request.setDestinationUri(Uri.fromFile(file));
				this.downloadId = downloadManager.enqueue(request);
				// GaveGameDownloadRecevier compares the completion broadcast against this saved
				// id; commit stores it synchronously before polling starts.
				this.getSharedPreferences("download_id", Context.MODE_PRIVATE ).edit().putLong("download_id", downloadId).commit();
				new Thread() {
					@Override
					public void run() {

						try {
							// The loop ends only on a failed, successful or missing status, or
							// when the query or sleep throws.
							while (true) {

								int[] bytesAndStatus = queryDownloadStatus(downloadId);
								updateProgress(bytesAndStatus[0],bytesAndStatus[1]);

								// status 0 means the download record was not found
								if (bytesAndStatus[2] == DownloadManager.STATUS_FAILED || bytesAndStatus[2] == DownloadManager.STATUS_SUCCESSFUL || bytesAndStatus[2] == 0) {	
									stopSelf();
									break;
								}

								Thread.sleep(1000);
							}
						} catch (Exception e) {
							Debug.w("DownloadService", "Download throws Exception : ");
							Debug.w(e);
							running = false;
							stopSelf();
						}
					}
				}.start();

			}
		} catch (Exception e) {
			// Setup failures, such as a missing download_url, stop the service; running stays true
			// until onDestroy resets it.
			Debug.w("DownloadService", "onStartCommand");
			Debug.w(e);
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
