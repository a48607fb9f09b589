/*
 * Carries a permission request's answer as an event: the request code, the permissions asked for
 * and their grant results, all fixed at construction.
 */
package com.galvolin.event.exevent;

import com.galvolin.event.Event;

/**
 * @name ActivityRequestPermissionsResultEvent
 * Forwarded from the host activity.
 */
public class ActivityRequestPermissionsResultEvent implements Event {

    private final int requestCode;
    /**
     * The array is kept as passed, so getPermissions returns that same array and every caller
     * shares it.
     */
    private final String[] permissions;
    private final int[] grantResults;

    public ActivityRequestPermissionsResultEvent(int requestCode, String[] permissions, int[] grantResults) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }
}
