/*
 * Drives login, automatic token login and account switching on top of the controller's session,
 * activity tracker and event manager. requestLogin drops calls while a login is in progress.
 * Otherwise it records the caller's activity, registers its handler and tries an automatic login
 * with the cached user, falling back to the login screen through doLogin. Switching logs the
 * current user out on the server and ends on the login screen.
 */
package com.galvolin.engine.manager.impl;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.AbstractUserManager;
import com.galvolin.entity.Track;
import com.galvolin.entity.User;
import com.galvolin.event.UserLogoutEvent;
import com.galvolin.event.handler.SwitchUserHandler;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.network.LogoutRequest;
import com.galvolin.network.TokenLoginRequest;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import java.lang.ref.SoftReference;

/**
 * 用户管理器的实现类
 * 
 */
public class UserManagerImpl extends AbstractUserManager {

	@Override
	protected void doLogin() {
		// startLogin raises the tracker's login flag before opening the login screen. Together
		// with a stored main activity, that flag lets isLoginInProgress swallow repeated requests.
		GalvolinController.getInstance().getActivityManager().startLogin(getActivityContext());
	}

	@Override
	protected void doLogout() {
		GalvolinController.getInstance().getUserSession().requestLogout();
	}

	@Override
	protected void doSwitchUser() {
		final User currentUser = GalvolinController.getInstance().getUserSession().getActiveUser();
		
		// Without a complete session there is nothing to log out, so the user goes straight to the
		// login screen and no logout event is dispatched.
		if (currentUser == null || currentUser.getToken() == null || currentUser.getUserId() == null) {
			GalvolinController.getInstance().getActivityManager().redirectToLogin(getActivityContext());
			return;
		}
		// Local session and game user info are cleared before the request, so they are gone even
		// when the server logout fails.
		GalvolinController.getInstance().getUserSession().clearSession();
		GalvolinPlatform.getInstance().gameUserInfo = null;

		new LogoutRequest(currentUser.getUserId(), currentUser.getToken()) {
			
			@Override
			protected void onLogoutFailed(int responseCode, String message) {
				// Failure dispatches status 1 with no user. Success dispatches status 0 with the
				// logged-out user, resets the login-success flag and hides the toolbar. Both end
				// on the login screen.
				GalvolinController.getInstance().getEventManager()
						.dispatchEvent(new UserLogoutEvent(1, null));
				GalvolinController.getInstance().getActivityManager()
						.redirectToLogin(getActivityContext());
			}

			@Override
			protected void onLogoutSuccess() {
				GalvolinController.getInstance().getEventManager()
						.dispatchEvent(new UserLogoutEvent(0, currentUser));
				GalvolinController.getInstance().setLoginSuccess(false);
				GalvolinPlatform.getInstance().getToolbarManager().hide();
				GalvolinController.getInstance().getActivityManager()
						.redirectToLogin(getActivityContext());
			}
		}.connect();
	}
	
	
	protected void requestAutoLogin() {
		GalvolinController.getInstance().post2MainThread(new Runnable() {	
			@Override
			public void run() {
				final User user = GalvolinController.getInstance().getUserSession().getCachedUser();
				
				if (user != null) {		
					
					// This dialog stands in for the request's own progress dialog, which is
					// disabled below, and gives the user a switch button during the wait.
					final Dialog dialog = new Dialog(GalvolinController.getInstance().getContext(),
							TR.style.tivic_fullscreen_transparent_dialog);
					
					final TokenLoginRequest tokenLoginRequest = new TokenLoginRequest(
							user.getUserId(), user.getToken()) {
						
						@Override
						protected void onTokenLoginFailed(int responseCode,
								String message) {
							doLogin();
						}

						// Dismisses the loading dialog whenever the request calls markFinished,
						// whatever the outcome.
						@Override
						protected void markFinished() {
							super.markFinished();
							if (dialog.isShowing()){
								dialog.dismiss();
							}
						}
					
						@Override
						protected void onLoginSuccess(String userId,
								String displayName, String loginToken,
								String thirdPlatformName, String thirdPlatformUserId) {
									GalvolinController.getInstance().notifyTokenLoginSuccess(userId, displayName, loginToken, thirdPlatformName, thirdPlatformUserId);
						}
					};
					
					tokenLoginRequest.enableProgressDialog(false);
					
					dialog.setContentView(TR.layout.gg_login_loading);
					dialog.findViewById(TR.id.gg_btn_switch).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							tokenLoginRequest.interrupt();
							if (dialog.isShowing()){
								dialog.dismiss();
							}
							// Interrupting first lets the delayed thread skip connect if it has
							// not reached that point yet.
							doSwitchUser();
						}
					});
					
					dialog.setCancelable(false);
					dialog.show();
					 
					
					
					new Thread(){
						public void run() {
							// The one-second pause leaves time to press switch. An interrupted
							// sleep is only logged, and the check below still runs. isInterrupted
							// is the request's flag, set by the switch button, not the thread's.
							try {
								//停1秒。
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								Debug.w(e);
							}
							if (!tokenLoginRequest.isInterrupted()){
								
								tokenLoginRequest.connect();
							}
						}
					}.start();
					
				} else {
					doLogin();
				}
				
			}
		});
		
	}

	@Override
	public void requestLogin(Activity context,
			UserLoginHandler handler) {
		// Tracking runs before the in-progress check, so even swallowed requests are reported.
		GalvolinPlatform.reportTrackEvents(Track.EVENTS_REQUEST_LOGIN, null);
		
		if (GalvolinController.getInstance().getActivityManager().isLoginInProgress()) {
			//如果正在登录中，吃掉
			return;
		}
		
		activityRef = new SoftReference<Activity>(context);
		GalvolinController.getInstance().getActivityManager().setActiveActivity(context);
		if (handler != null) {
			GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
		}

		requestAutoLogin();
	}

	@Override
	public void requestSwitchUser(Activity context, SwitchUserHandler handler) {
		// Switching is ignored while a login is in progress; otherwise the base class handles it.
		if(GalvolinController.getInstance().getActivityManager().isLoginInProgress()) {
			return;
		}
		super.requestSwitchUser(context, handler);
	}
}
