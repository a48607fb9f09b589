/*
 * Bare Activity that only runs the platform onCreate, adding no layout or behaviour.
 */
package com.galvolin.heartbeat;

import android.app.Activity;
import android.os.Bundle;

public class AntiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
