/*
 * Defines the string names of init, loading and login events as static fields, each the CamelCase
 * form of its constant, so EVENTS_LOGIN_CANCEL is "LoginCancel".
 */
package com.galvolin.entity;

import com.galvolin.utils.NotProguard;

public class Track implements NotProguard {
    public static String EVENTS_INIT = "Init";
    public static String EVENTS_INIT_SUCCESS = "InitSuccess";
    public static String EVENTS_INIT_FAILED = "InitFailed";
    public static String EVENTS_START_LOADING = "StartLoading";
    public static String EVENTS_REQUEST_LOGIN = "RequestLogin";
    public static String EVENTS_LOGIN_CANCEL = "LoginCancel";
    public static String EVENTS_LOGIN_FAILED = "LoginFailed";
    public static String EVENTS_FINISHED_LOADING = "FinishedLoading";
}
