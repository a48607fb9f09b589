// Stand-in for the MSA OAID SDK (not served by any registry): what it answers.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();
}
