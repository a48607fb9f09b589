/*
 * Callback that reports three boolean results from an activity check in one call.
 */
package com.galvolin.engine;

import com.galvolin.utils.NotProguard;

public interface CheckActivityRequestListener extends NotProguard {

    void hasActivity(boolean result1,boolean result2,
                            boolean result3);

}
