// Stand-in for the Xiaomi game SDK (not served by any registry): the pay callback.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
