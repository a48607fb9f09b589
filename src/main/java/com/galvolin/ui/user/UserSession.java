package com.galvolin.ui.user;

/**
 * Holds one login's values. Fields are set only in the constructor; nothing here changes them.
 */
public class UserSession {
    private String nickname;
    private String token;
    private int userId;
    private String userName;

    public UserSession(int userId, String userName, String token, String nickname) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
        this.nickname = nickname;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getToken() {
        return this.token;
    }
}
