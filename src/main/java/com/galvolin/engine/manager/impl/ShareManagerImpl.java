/*
 * Starts third-party sharing and reports its outcome by dispatching ShareEvent objects.
 * requestShare keeps at most one caller handler registered, swapping out the previous one. It then
 * either hands the request to ShareActivity or, when the third-party platform manager does not
 * know the platform, reports the platform as disabled. The notify methods pair status codes with
 * outcomes: 0 for success with the platform name, 1 for failure, 2 for disabled and 3 for not
 * supported.
 */
package com.galvolin.engine.manager.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.ShareEvent;
import com.galvolin.event.handler.ShareHandler;
import com.galvolin.manager.ShareManager;
import com.galvolin.ui.share.ShareActivity;

import java.util.List;

/**
 * 第三方分享管理器的实现类
 * 
 */
public class ShareManagerImpl implements ShareManager {

	protected ShareHandler lastHandler;

    @Override
    public List<String> getEnabledPlatformNames(){
        return GalvolinController.getInstance().getThirdPlatformManager().getPlatformNames();
    }

	@Override
	public boolean isPlatformEnabled(String platformName) {
		return GalvolinController.getInstance().getThirdPlatformManager().hasPlatform(platformName);
	}

	/**
	 * 通知当前 ShareHandler 分享平台被禁用
	 */
	protected void notifyPlatformDisabled() {
		ShareEvent event = new ShareEvent(2, null);
		GalvolinController.getInstance().getEventManager().dispatchEvent(event);
	}

	/**
	 * 通知当前 ShareHandler 分享平台不支持该功能
	 */
	protected void notifyPlatformNotSupport() {
		ShareEvent event = new ShareEvent(3, null);
		GalvolinController.getInstance().getEventManager().dispatchEvent(event);
	}

	/**
	 * 通知当前 ShareHandler 分享失败
	 */
	protected void notifyShareFailed() {
		ShareEvent event = new ShareEvent(1, null);
		GalvolinController.getInstance().getEventManager().dispatchEvent(event);
	}

	/**
	 * 通知当前 ShareHandler 分享成功
	 */
	protected void notifyShareSuccess(String platformName) {
		ShareEvent event = new ShareEvent(0, platformName);
		GalvolinController.getInstance().getEventManager().dispatchEvent(event);
	}

	@Override
	public void requestShare(Activity context, String platformName, ShareRequest request, ShareHandler handler) {
		// The previous handler is unregistered even when the new one is null, which leaves no
		// handler registered. lastHandler then still points at the old one, and unregistering it
		// again on the next call changes nothing.
		if (lastHandler != null) {
			GalvolinController.getInstance().getEventManager()
					.unregisterEventHandler(lastHandler);
		}
		if (handler != null) {
			GalvolinController.getInstance().getEventManager()
					.registerEventHandler(handler);
			lastHandler = handler;
		}

		GalvolinController.getInstance().getActivityManager().setActiveActivity(context);
		if (GalvolinController.getInstance().getThirdPlatformManager().hasPlatform(platformName)) {
			// The request travels through a static holder rather than the intent extras, so each
			// call overwrites the previous value.
			ShareManager.ShareRequest.ShareRequestHolder.instance = request;
			Context currentContext = GalvolinController.getInstance().getContext();
			Intent intent = new Intent(currentContext, ShareActivity.class);
			intent.putExtra("platform_name", platformName);
			currentContext.startActivity(intent);
		} else {
			notifyPlatformDisabled();
		}
	}

}
