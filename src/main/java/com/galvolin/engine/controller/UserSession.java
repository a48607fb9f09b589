/*
 * Keeps the engine's signed-in user in two forms: a cached user saved in a private preferences
 * file and reloaded at init, and an active user set only by a successful login notification. A
 * successful login stores the token and saves the cached user, then sets the APM tag. It then
 * replaces any earlier active user, dispatching a logout event for that user, and finally
 * dispatches a login event and shows the toolbar. Logout clears both users before its network
 * request, and the request callbacks dispatch the logout events. A second preferences file keeps
 * past user names, and init must run before any method that reads either file.
 */
package com.galvolin.engine.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.aliyun.sls.android.core.configuration.UserInfo;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.manager.ComponentLifecycle;
import com.galvolin.entity.User;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.event.UserLogoutEvent;
import com.galvolin.event.UserRegisterEvent;
import com.galvolin.network.LogoutRequest;
import com.galvolin.utils.APMHelper;
import com.galvolin.utils.Debug;
import com.galvolin.utils.PackConfig;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class UserSession implements ComponentLifecycle {

    private User cachedUser; // 缓存的当前User，以前登录时的用户
    private User activeUser; // 实时的当前User，为当前已登录的用户
    private String loginToken; // 上次登录成功时的token
    /**
     * Holds the cached user's id, token and display name under three fixed keys; clearCachedUser
     * wipes the whole file.
     */
    private SharedPreferences userInfoPrefs;
    /**
     * Each key is a user name and each value the time it was saved, in milliseconds, as a string.
     */
    private SharedPreferences userNamePrefs;

    private void setApmUserTag(UserInfo user) {
        try {
            // Tagging runs only when the pack config value is 1, and any exception is only logged,
            // so a tagging failure never stops notifyLoginSuccess.
            if (PackConfig.apmConfig == 1) {
                APMHelper.getInstance().setUserTag(user);
                APMHelper.getInstance().updateUtdid(GalvolinController.getApplicationContext(), user.uid);
            }
        } catch (Exception e) {
            Debug.w("APM", "set tag error");
            Debug.w(e);
        }
    }

    /**
     * Used when there is no active user or the logout request failed, so the event has code 1 and
     * no user.
     */
    public void notifyLogout() {
        UserLogoutEvent event = new UserLogoutEvent(1, null);
        GalvolinController.getInstance().getEventManager().dispatchEvent(event);
        GalvolinPlatform.getInstance().getToolbarManager().hide();
    }

    /**
     * Clears memory only: cachedUser and the stored record stay, and no event is dispatched.
     */
    public void clearSession() {
        loginToken = null;
        activeUser = null;
    }

    /**
     * Code 0 with the user that left; notifyLoginSuccess uses the same code when a new login
     * replaces the active user.
     */
    public void notifyLogoutSuccess(User user) {
        UserLogoutEvent event = new UserLogoutEvent(0, user);
        GalvolinController.getInstance().getEventManager().dispatchEvent(event);
        GalvolinPlatform.getInstance().getToolbarManager().hide();
    }

    public ArrayList<String> getHistoryUserNames() {
        Debug.d("UserSession-getHistoryUserName");

        // The list is the map's key set, so its order is not sorted by saved time. It is empty
        // when no name is stored, and this call throws NullPointerException before init or after
        // release.
        Map<String, ?> nameTimeMap = userNamePrefs.getAll();
        Set<String> nameSet = nameTimeMap.keySet();
        ArrayList<String> names = new ArrayList<>(nameSet);
        return names;
    }

    @Override
    public void release() {
        // The users and token in memory stay; preference calls fail until init runs again.
        userInfoPrefs = null;
        userNamePrefs = null;
    }

    public void requestLogout() {
        // Copied to a final local so the callbacks can still report the user after the field is
        // cleared.
        final User currentUser = activeUser;
        if (currentUser != null) {
            // The session is cleared locally before the request, so neither callback has a user to
            // restore whatever the server answers.
            activeUser = null;
            clearCachedUser();
            LogoutRequest request = new LogoutRequest(currentUser.getUserId(), currentUser.getToken()) {

                @Override
                protected void onLogoutSuccess() {
                    notifyLogoutSuccess(currentUser);
                }

                @Override
                protected void onLogoutFailed(int responseCode, String resultMsg) {
                    // the active user is already released; dispatch a logout event without a user
                    notifyLogout();
                }
            };

            request.connect();
        } else {
            // Notify other module the user is offline.
            notifyLogout();
        }
    }

    public void loadCachedUser() {
        // Keys missing from the file come back as null.
        String userId = userInfoPrefs.getString("GAVEAGME_USER_ID", null);
        String token = userInfoPrefs.getString("GAVEAGME_LOGIN_TOKEN", null);
        String displayName = userInfoPrefs.getString("GAVEAGME_DISPLAY_NAME", null);
        Debug.d("UserSession-loadCachedUser",
                "userId: " + userId + ", displayName: " + displayName);
        // A user is built only when both id and token exist. A missing display name is allowed,
        // and third-platform fields are never stored, so they come back null. Otherwise cachedUser
        // keeps its prior value.
        if (userId != null && token != null) {
            cachedUser = new UserImpl(userId, displayName, token, null, null);
        }
    }

    public void notifyLoginSuccess(String userId, String displayName, String token, String thirdPlatformName,
            String thirdPlatformUserId) {
        loginToken = token;
        GalvolinController.getInstance().setLoginSuccess(true);
        Debug.d("UserSession-notifyLoginSuccess", "acmeplay_" + userId);

        UserImpl user = new UserImpl(userId, displayName, token, thirdPlatformName, thirdPlatformUserId);
        cachedUser = user;
        saveCachedUser();

        //设置apm用户id
        UserInfo userInfo = new UserInfo();
        userInfo.uid = userId;
        setApmUserTag(userInfo);

        // The new user is made active before the old one's logout event goes out, so handlers
        // already see the new user. For example, logging in as B while A is active dispatches
        // logout code 0 for A, then a login event for B.
        User oldActiveUser = activeUser;
        activeUser = user;

        if (oldActiveUser != null) {
            // trigger logout
            UserLogoutEvent logoutEvent = new UserLogoutEvent(0, oldActiveUser);
            GalvolinController.getInstance().getEventManager().dispatchEvent(logoutEvent);
        }

        UserLoginEvent event = new UserLoginEvent(UserLoginEvent.SUCCESS, user);
        GalvolinController.getInstance().getEventManager().dispatchEvent(event);

        //请求徽标
        GalvolinController.getInstance().requestBadge();
        //显示悬浮球
        GalvolinPlatform.getInstance().getToolbarManager().show();
    }

    public void saveCachedUser() {
        // Does nothing when cachedUser is null. apply writes to disk asynchronously, and
        // third-platform fields are not saved.
        if (cachedUser != null) {
            Debug.d("UserSession", "saveCachedUser userId = " + cachedUser.getUserId());
            SharedPreferences.Editor editor = userInfoPrefs.edit();
            editor.putString("GAVEAGME_USER_ID", cachedUser.getUserId());
            editor.putString("GAVEAGME_LOGIN_TOKEN", cachedUser.getToken());
            editor.putString("GAVEAGME_DISPLAY_NAME", cachedUser.getDisplayName());
            editor.apply();
        }
    }

    public User getCachedUser() {
        return cachedUser;
    }

    public User getActiveUser() {
        return activeUser;
    }

    public void clearCachedUser() {
        cachedUser = null;

        // Clears every key in the user info file, and leaves activeUser unchanged.
        SharedPreferences.Editor editor = userInfoPrefs.edit();
        editor.clear();
        editor.apply();
    }

    public void removeHistoryUserName(String userName) {
        SharedPreferences.Editor editor = userNamePrefs.edit();
        // Removing a name that is not stored leaves the file unchanged.
        editor.remove(userName);
        editor.apply();
    }

    public void saveHistoryUserName(String userName) {
        SharedPreferences.Editor editor = userNamePrefs.edit();
        // Saving a name that is already stored overwrites its time, so a name is never listed
        // twice.
        editor.putString(userName, String.valueOf(System.currentTimeMillis()));
        editor.apply();
    }

    /**
     * Notify other modules that a new account has been registered.
     * The arguments are ignored; the event carries a placeholder user.
     */
    public void notifyRegisterSuccess(String userId, String displayName, String token) {
        UserImpl user = new UserImpl("NO_UID", null, "NO_TOKEN", null, null);
        UserRegisterEvent registerEvent = new UserRegisterEvent(user);
        GalvolinController.getInstance().getEventManager().dispatchEvent(registerEvent);

        Debug.i("notifyRegisterSuccess");
    }

    @Override
    public void init(GalvolinRunConfig runConfig) {
        // Both files are private to the app, and the cached user is loaded at once, so
        // getCachedUser is ready when init returns.
        userInfoPrefs = runConfig.getContext().getSharedPreferences("GAVEAGME_USERINFO", Context.MODE_PRIVATE);
        userNamePrefs = runConfig.getContext().getSharedPreferences("GAVEAGME_USERNAME", Context.MODE_PRIVATE);
        Debug.i("UserSession", "init");
        loadCachedUser();
    }

    /**
     * Has no setters, and equality and hash use only the user id, so two instances with the same
     * id but different tokens are equal.
     */
    public static final class UserImpl implements User {

        private String token;
        private String userId;
        private String displayName;
        private String tpName;
        private String tpUserId;

        public UserImpl(String userId, String displayName, String token, String tpName, String tpUserId) {
            this.token = token;
            this.userId = userId;
            this.displayName = displayName;
            this.tpName = tpName;
            this.tpUserId = tpUserId;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public String getThirdPlatformName() {
            return this.tpName;
        }

        @Override
        public String getThirdPlatformUserId() {
            return this.tpUserId;
        }

        @Override
        public String getThirdPlatfromUserId() {
            // Returns the same value as getThirdPlatformUserId.
            return this.tpUserId;
        }

        @Override
        public String getToken() {
            return token;
        }

        @Override
        public String getUserId() {
            return userId;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // A null id hashes to 31 (31 * 1 + 0), matching equals, which treats two null ids as
            // equal.
            result = prime * result + ((userId == null) ? 0 : userId.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // The exact class check means an instance never equals a different User implementation
            // with the same id.
            if (getClass() != obj.getClass())
                return false;
            UserImpl other = (UserImpl) obj;
            if (userId == null) {
                if (other.userId != null)
                    return false;
            } else if (!userId.equals(other.userId))
                return false;
            return true;
        }


    }

}
