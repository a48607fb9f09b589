/*
 * Requests the user-center URL for a user, sending the app's package name, version name and
 * version code, the login credentials and a route. Game role fields come from the info argument
 * and are added only when the platform holds game user info. On code 0 the "ucenter_url" string
 * goes to onProfileSuccess. Otherwise onProfileFailed receives the code with either "msg", null,
 * or the exception message when the URL cannot be read.
 */
package com.galvolin.network;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.manager.UserManager;
import com.galvolin.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户中心地址
 */
public abstract class ProfileRequest extends GalvolinRequest {
	public ProfileRequest(String userId, String loginToken, UserManager.GameUserInfo info, String route) {
		setRequestAddress(NetworkUtil.getHostAddress() + "/api/usercenter/profilev1");

		PackageInfo pinfo;
		String packageName = GalvolinController.getApplicationContext().getPackageName();
		try {
			// Flag 0 asks the package manager for basic package info only, with no extra sections.
			pinfo = GalvolinController.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			pinfo = null;
			Debug.w(e);
		}

		addParam("package_name", packageName);
		addParam("version_name", pinfo.versionName);
		// versionCode is sent as its decimal string, so 42 becomes "42".
		addParam("version_code", pinfo.versionCode + "");
		addParam("user_id", userId);
		addParam("login_token", loginToken);
		addParam("route", route);

		if (GalvolinPlatform.getInstance().getGameUserInfo() != null) {
			Debug.i("open ucenter has userInfo");
			addParam("game_user_id", info.gameUserId);
			addParam("game_user_name", info.gameUserName);
			addParam("game_server_id", info.gameServerId);
			addParam("game_server_name", info.gameServerName);
			addParam("game_user_level", info.gameUserLevel);
			addParam("game_user_vip_level", info.gameUserVipLevel);
			addParam("game_role_create_at", info.gameRoleCreateAt);
		}

		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject data = result.getData();
				if (result.getCode() == 0) {
					try {
						String ucenter_url = data.getString("ucenter_url");
						onProfileSuccess(ucenter_url);

					} catch (Exception e) {
						// This also catches an exception thrown by onProfileSuccess itself and
						// reports it as a failure with the result code.
						onProfileFailed(code, e.getMessage());
					}
				} else {
					// When a failure response has no "msg", the message is null.
					if (data.has("msg")) {
						try {
							onProfileFailed(code, data.getString("msg"));
							Debug.e(data.getString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						onProfileFailed(code, null);
					}
				}
			}
		});

	}

	protected abstract void onProfileSuccess(String ucenter_url);

	protected abstract void onProfileFailed(int code, String errMessage);

}
