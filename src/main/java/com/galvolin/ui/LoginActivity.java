/*
 * Base screen for login flows. On create it registers itself with the controller's activity
 * manager and keeps the support fragment manager for subclasses, and on destroy it clears that
 * registration. It logs lifecycle steps and swallows taps that start outside its window.
 */
package com.galvolin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

/**
 * 登陆Activity
 */
public abstract class LoginActivity extends FragmentActivity{
	
	protected FragmentManager fragmentManager;

	/**
	 * A point counts as outside only beyond the window touch slop. For example, with a decor width
	 * of 1080 and a slop of 16, x = 1100 is outside but 1090 is not.
	 */
	private boolean isTouchOutside(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decor = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decor.getWidth() + slop))
                || (y > (decor.getHeight() + slop));
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Debug.i("LoginActivity", "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GalvolinController.getInstance().getActivityManager().setLoginActivity(this);
		fragmentManager = this.getSupportFragmentManager();
		
		Debug.i("LoginActivity", "onCreate");
	}

	@Override
	protected void onDestroy() {
		if(GalvolinController.getInstance()!= null){
			GalvolinController.getInstance().getActivityManager().clearLoginActivity();
		}
		
		super.onDestroy();

		Debug.i("LoginActivity", "onDestroy");
	}

	@Override
	protected void onStart() {
		super.onStart();

		Debug.i("LoginActivity", "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();

		Debug.i("LoginActivity", "onStop");
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming this down event keeps Activity.onTouchEvent from acting on outside taps, such
		// as finishing a window set to close on touch outside.
		if (event.getAction() == MotionEvent.ACTION_DOWN && isTouchOutside(this, event)) {

            return true;
        }

        return super.onTouchEvent(event);
	}
}
