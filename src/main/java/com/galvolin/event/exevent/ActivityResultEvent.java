/*
 * Wraps an activity result's request code, result code and returned Intent in an event whose
 * fields are fixed at construction.
 */
package com.galvolin.event.exevent;

import android.content.Intent;
import com.galvolin.event.Event;

/**
 * @name ActivityResultEvent
 * Forwarded from the host activity.
 */
public class ActivityResultEvent implements Event {

    private final int requestCode;
    private final int resultCode;
    private final Intent data;

    public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
