package com.galvolin.network;

/**
 * Digests used by the requests.
 */
public class CryptoUtils {

    public static final class Md5Hasher {

        public static String md5Hex(String src) {
            return init.Md5Hasher.md5Hex(src);
        }
    }
}
