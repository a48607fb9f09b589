/*
 * Keeps soft references to the game's main activity, the last and currently active activities and
 * a login activity, and tracks whether a login started through startLogin is still running.
 * Getters return null when a reference was never set or the garbage collector has cleared it.
 * isLoginInProgress combines the login flag with the main activity's state, so setMainActivity,
 * startLogin and resetLogin together decide whether callers treat a login as running. Both
 * startLogin and redirectToLogin open OriginalLoginActivity, but only startLogin raises the flag.
 */
package com.galvolin.engine.manager.impl;

import android.app.Activity;
import android.content.Intent;

import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.manager.ComponentLifecycle;
import com.galvolin.ui.origin.OriginalLoginActivity;

import java.lang.ref.SoftReference;

/**
 * 该类用于追踪 Galvolin 应用内 Activity
 * 同时也用于登录操作
 * 
 */
public class ActivityTracker implements ComponentLifecycle {
	
	private SoftReference<Activity> mainActivity;
	private SoftReference<Activity> lastActivity;
	private SoftReference<Activity> activeActivity;
	
	private SoftReference<Activity> loginActivity;

	private boolean loginActive = false;

	private boolean initialized = false;
	
	private void startOriginalLogin(Activity context){
		Intent intent = new Intent(context, OriginalLoginActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 获取游戏主 Activity
	 * @return 游戏主 Activity，区别于 Galvolin 内的其他 Activity
	 */
	public Activity getMainActivity() {
		return mainActivity == null ? null : mainActivity.get();
	}

	/**
	 * 设置最后一次调用 GalvolinPlatform 的方法时截获的 Activity
	 * @param activeActivity 系统当前 Activity
	 */
	public void setActiveActivity(Activity activeActivity) {
		this.activeActivity = new SoftReference<Activity>(activeActivity);
	}

	/**
	 * 设置上一个 Activity
	 * @param lastActivity Activity
	 */
	public void setLastActivity(Activity lastActivity) {
		this.lastActivity = new SoftReference<Activity>(lastActivity);
	}
	
	/**
	 * True only when all three hold: startLogin has set the flag, a main activity was set through
	 * setMainActivity and is still reachable, and that activity is not finishing. With the flag
	 * set but no main activity stored, it returns false.
	 */
	public boolean isLoginInProgress(){
		if (!loginActive) {
			return false;
		}
		if (mainActivity == null) {
			return false;
		}
		if (mainActivity.get() == null) {
			return false;
		}
		return !mainActivity.get().isFinishing();
	}

	public Activity getActiveActivity() {
		return activeActivity == null ? null : activeActivity.get();
	}

	/**
	 * 获取上一个 Activity
	 * @return Activity
	 */
	public Activity getLastActivity() {
		return lastActivity == null ? null : lastActivity.get();
	}

	public void setLoginActivity(Activity loginActivity) {
		this.loginActivity = new SoftReference<Activity>(loginActivity);
	}

	/**
	 * The login window is gone, so no login is in progress any more.
	 */
	public void clearLoginActivity() {
		this.loginActivity = null;
		this.loginActive = false;
	}

	/**
	 * 设置游戏主 Activity
	 * @param mainActivity 游戏主 Activity
	 */
	public void setMainActivity(Activity mainActivity) {
		this.mainActivity = new SoftReference<Activity>(mainActivity);
	}

	@Override
	public void init(GalvolinRunConfig runConfig) {
		
		
	}

	/**
	 * Lowers the flag and drops the main activity reference, so isLoginInProgress stays false
	 * until setMainActivity is called again.
	 */
	public void resetLogin() {
		this.loginActive = false;
		if (mainActivity != null) {
			mainActivity.clear();
			mainActivity = null;
		}
	}

	public void startLogin(Activity mainActivity) {
		this.loginActive = true;
		startOriginalLogin(mainActivity);
}

	@Override
	public void release() {
		
	}

	public void redirectToLogin(Activity currentActivity) {
		startOriginalLogin(currentActivity);
	}

	
	
}
