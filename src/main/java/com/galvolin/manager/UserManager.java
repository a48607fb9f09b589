/*
 * Declares the account requests: login, account switch and logout each report back through a
 * handler passed with the call, and updateGameUserInfo hands over the game's role as a
 * GameUserInfo. GameUserInfo keeps its role fields public with matching getters and setters, while
 * type and extraData are private.
 */
package com.galvolin.manager;

import android.app.Activity;

import com.galvolin.event.handler.SwitchUserHandler;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.event.handler.UserLogoutHandler;
import com.galvolin.utils.NotProguard;

import java.util.HashMap;

public interface UserManager extends NotProguard {

    /**
     * UserLoginHandler is once-only, so every call needs a fresh handler.
     */
    void requestLogin(Activity context, UserLoginHandler handler);

    /**
     * SwitchUserHandler adds nothing to UserLoginHandler, so a switch is reported through the same
     * success, cancel, failed and third-party callbacks.
     */
    void requestSwitchUser(Activity context, SwitchUserHandler handler);

    /**
     * Unlike the other two requests, it takes no Activity.
     */
    void requestLogout(UserLogoutHandler handler);

    void updateGameUserInfo(GameUserInfo info);

    /**
     * The game's role. The fields are public because the profile request and the user center read
     * them directly.
     */
    public static class GameUserInfo implements NotProguard {
        public String gameUserId;
        public String gameUserName;
        public String gameServerId;
        public String gameServerName;
        public String gameUserLevel;
        public String gameUserVipLevel;
        public String gameRoleCreateAt;

        public String getGameUserId() {
            return gameUserId;
        }

        public void setGameUserId(String gameUserId) {
            this.gameUserId = gameUserId;
        }

        public String getGameUserName() {
            return gameUserName;
        }

        public void setGameUserName(String gameUserName) {
            this.gameUserName = gameUserName;
        }

        public String getGameServerId() {
            return gameServerId;
        }

        public void setGameServerId(String gameServerId) {
            this.gameServerId = gameServerId;
        }

        public String getGameServerName() {
            return gameServerName;
        }

        public void setGameServerName(String gameServerName) {
            this.gameServerName = gameServerName;
        }

        public String getGameUserLevel() {
            return gameUserLevel;
        }

        public void setGameUserLevel(String gameUserLevel) {
            this.gameUserLevel = gameUserLevel;
        }

        public String getGameUserVipLevel() {
            return gameUserVipLevel;
        }

        public void setGameUserVipLevel(String gameUserVipLevel) {
            this.gameUserVipLevel = gameUserVipLevel;
        }

        public String getGameRoleCreateAt() {
            return gameRoleCreateAt;
        }

        public void setGameRoleCreateAt(String gameRoleCreateAt) {
            this.gameRoleCreateAt = gameRoleCreateAt;
        }

        /**
         * Private, unlike the role fields, so only its getter and setter reach it.
         */
        private String type;

        /**
         * It can be set but has no getter here; the setter keeps the map reference it receives, so
         * later changes by the caller show through.
         */
        private HashMap<String, String> extraData;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setExtraData(HashMap<String, String> extraData) {
            this.extraData = extraData;
        }
    }
}
