/*
 * Callback that gets a platform name and its product information as a JSON string.
 */
package com.galvolin.engine;

import com.galvolin.utils.NotProguard;

public interface ProductInfoListener extends NotProguard {
    void onProductInfoReceived(String platformName, String resultJsonStr);
}
