/*
 * Shows a non-touchable tips banner at the top of an activity's window and removes it after a
 * delay, through one shared instance. showTips builds a new PopupWindow on the UI thread,
 * dismissing any earlier one, and hideTips clears the showing flag and dismisses the current popup
 * one second later.
 */
package com.galvolin.ui;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvolin.utils.TR;

public class PermissionTipsPopup {

	protected static PermissionTipsPopup instance;
	
	PopupWindow popupWindow;
	
	/**
	 * The first call creates the instance, and every later call returns that same object and its
	 * popup.
	 */
	public static PermissionTipsPopup getInstance() {
		if (instance==null) {
			instance =  new PermissionTipsPopup();
		}
		return instance;
	}
	
	boolean showing = false;
	
	public void showTips(final Activity activity)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				View popupView = LayoutInflater.from(activity).inflate(TR.layout.gg_dialog_tips, null);
				((TextView)popupView.findViewById(TR.id.gg_tv_tips)).setText(activity.getResources().getString(TR.string.gg_permission_tips));

				popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                DisplayMetrics dm = activity.getResources().getDisplayMetrics();

                // For example, a screen 1080 px wide with 24 px start padding gives a width of
                // 1032 px; on a screen 1920 px tall the height is always one fifth, 384 px.
                int width =dm.widthPixels - popupView.getPaddingStart() *2;
                int height = dm.heightPixels/5;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                popupWindow = new PopupWindow(popupView, width, height);
                popupWindow.setOutsideTouchable(false);
                popupWindow.setTouchable(false);

                popupWindow.setBackgroundDrawable(null);
                popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                popupWindow.setAnimationStyle(TR.style.tivic_permission_tips);
                popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
				
                // The flag is set only when this runnable runs, so a hideTips call made before
                // then does nothing.
                showing = true;
			}
		});
	}

	public void hideTips()
	{
		if (showing) {
			showing = false;
			
			// Handler() attaches to the calling thread's Looper, so hideTips must be called from a
			// thread that has one, normally the main thread.
			new Handler().postDelayed(new Runnable() { 
				public void run() { 
					popupWindow.dismiss();
				} 
			}, 1000); 
						
		}
	}
}
