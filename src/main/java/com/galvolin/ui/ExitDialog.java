/*
 * Shows one non-cancelable exit confirmation dialog at a time through a lazily created shared
 * instance. exit hops onto the activity's UI thread before show builds the dialog. Each button
 * clears the showing flag first and then calls the matching callback, so a callback may open the
 * dialog again.
 */
package com.galvolin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galvolin.utils.NotProguard;
import com.galvolin.utils.GalvolinString;

/**
 * 游戏退出对话框
 */
public class ExitDialog implements NotProguard {
 
	/**
	 * Keeps a second exit dialog from stacking on the first. Only the two buttons reset it, which
	 * is why the dialog cannot be cancelled; a dialog whose activity is destroyed no longer counts.
	 */
	protected boolean isShowing = false;
	private Activity shownOn;
	
	public interface ExitCallback{
		public void onConfirm();
		public void onCancel();
	}
	
	protected static ExitDialog instance;
	
	public static ExitDialog getInstance(){
		if(instance == null){
			instance = new ExitDialog();
		}
		return instance;
	}
	
	private void show(Activity context,final ExitCallback callback){
		// shownOn is read only when isShowing is true, so its null value before the first show is
		// never dereferenced.
		if(isShowing == false || shownOn.isDestroyed()){
			AlertDialog.Builder builder = new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			builder.setMessage(GalvolinString.exit_title)
		       .setCancelable(false)
		       .setPositiveButton(GalvolinString.exit_confirm, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   isShowing = false;
		        	   callback.onConfirm(); 
		           }
		       })
		       .setNegativeButton(GalvolinString.exit_cancel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   isShowing = false;
		        	   callback.onCancel();
		           }
		       });
			AlertDialog alert = builder.create();
			alert.show();
			
			isShowing = true;
			shownOn = context;
		}
	}
	
	public void exit(final Activity context,final ExitCallback callback){
		// AlertDialog must be created and shown on the UI thread, and runOnUiThread lets callers
		// on other threads use exit.
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				show(context,callback);
			}
		});
	}
}
