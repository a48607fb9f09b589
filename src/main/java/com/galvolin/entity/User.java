/*
 * Read-only view of a logged-in platform user: ids, token, display name and third-platform
 * identity.
 */
package com.galvolin.entity;

import com.galvolin.utils.NotProguard;

/**
 * A logged-in platform user.
 */
public interface User extends NotProguard {

    String getUserId();

    String getToken();

    String getDisplayName();

    String getThirdPlatformName();

    String getThirdPlatformUserId();

    String getThirdPlatfromUserId();
}
