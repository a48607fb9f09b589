// Stand-in for the MSA OAID SDK (not served by any registry): its answer callback.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
