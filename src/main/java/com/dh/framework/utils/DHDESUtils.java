/*
 * The same cipher helper serves both directions, building a fresh DES cipher on each call, so text
 * encrypted with a key string comes back only through decryptDES with that same key string. Any
 * cipher failure leaves as an IllegalArgumentException.
 */
package com.dh.framework.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES for the local order cache: the key's first 8 UTF-8 bytes (zero-padded), ECB with PKCS#5
 * padding, the cipher text in Base64.
 */
public final class DHDESUtils {

    private DHDESUtils() {
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        // copyOf pads with zeros or cuts: a key of "abc" gives 3 bytes and 5 zero bytes, while
        // "abcdefghij" keeps only "abcdefgh", so keys alike in their first 8 bytes decrypt each
        // other's text.
        byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)));
        return cipher;
    }

    public static String encryptDES(String data, String key) {
        try {
            // PKCS#5 pads to a whole number of 8-byte blocks: 5 bytes of text become 8 bytes, 12
            // Base64 characters; 8 bytes become 16, 24 characters.
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String decryptDES(String data, String key) {
        try {
            // Text that is not valid Base64 fails in Base64.decode; a wrong key or damaged data
            // fails at doFinal on the padding check and is rethrown below.
            byte[] decrypted = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
