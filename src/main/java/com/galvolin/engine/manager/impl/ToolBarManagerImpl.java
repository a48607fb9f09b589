/*
 * Shows and hides the shared floating toolbar and only touches it on the main thread: calls made
 * there run directly, and calls from other threads are posted to it. show does nothing when the
 * controller has no active user.
 */
package com.galvolin.engine.manager.impl;

import android.app.Activity;
import android.content.Context;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.AbstractToolBarManager;
import com.galvolin.event.handler.AccountEventHandler;
import com.galvolin.utils.Debug;

import java.lang.ref.SoftReference;

/**
 * 工具栏管理器的实现类
 * 
 */
public final class ToolBarManagerImpl extends AbstractToolBarManager{
	
		
	public ToolBarManagerImpl(Context context){
		// The context must be an Activity; any other Context fails this cast.
		activityRef = new SoftReference<Activity>((Activity) context);
	}

	@Override
	public void hide() {
		Debug.i("ToolBarManagerImpl", "hide");
		if (!GalvolinController.isMainThread()){
			GalvolinController.getInstance().post2MainThread(new Runnable() {
				
				@Override
				public void run() {
					FloatingToolBar.ToolBar.getInstance().hide();
				}
			});
		}else {
			FloatingToolBar.ToolBar.getInstance().hide();
		}
	}

	/**
	 * The activity argument is not used. A non-null handler is registered with the controller's
	 * event manager, and null is ignored.
	 */
	@Override
	public void registerAccountEvent(Activity context, AccountEventHandler handler) {
		
		if (handler != null) {
			GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
		}
	}

	@Override
	public void release() {
		Debug.d("ToolBarManagerImpl", "release");
		FloatingToolBar.ToolBar.getInstance().release();
	}

	@Override
	public void show() {
		Debug.i("ToolBarManagerImpl", "show");
		if (!GalvolinController.getInstance().hasActiveUser()) {
			Debug.i("ToolBarManagerImpl", "show cancel，not found active user");
			return;
		}
		if (!GalvolinController.isMainThread()){
			GalvolinController.getInstance().post2MainThread(new Runnable() {
				
				@Override
				public void run() {
					FloatingToolBar.ToolBar.getInstance().show();
				}
			});
		}else {
			FloatingToolBar.ToolBar.getInstance().show();
		}
	}

}
