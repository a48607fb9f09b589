package com.galvolin.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Packing of request parameters: AES (ECB, PKCS5 padding) over the signed envelope. The platform
 * server decrypts with the same key.
 */
public final class EncryptUtil {

    public static final String AES_KEY = "GalvolinSdk3703!";

    public static byte[] nativeAES(String src) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(src.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("AES unavailable", e);
        }
    }
}
