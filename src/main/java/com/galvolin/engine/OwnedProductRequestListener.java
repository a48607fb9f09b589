/*
 * Callback for an owned-product request, called with either an error code and message or the list
 * of owned products.
 */
package com.galvolin.engine;

import com.galvolin.entity.Product;
import com.galvolin.utils.NotProguard;

import java.util.List;

public interface OwnedProductRequestListener extends NotProguard {


    void onFailed(int errCode, String msg);

    void onSuccess(List<Product> ownedProductList);

}
