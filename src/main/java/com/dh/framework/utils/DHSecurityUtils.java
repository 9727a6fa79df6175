package com.dh.framework.utils;

import android.util.Base64;

import com.dh.logsdk.log.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * The digests and ciphers of the SDK's server protocol.
 */
public final class DHSecurityUtils {

    private DHSecurityUtils() {
    }

    /**
     * The MD5 of the UTF-8 text, as 32 lower-case hex digits.
     */
    public static String getMd5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return DHTextUtils.byteToHexString(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Base64Utils {
        private Base64Utils() {
        }

        /**
         * One line of Base64, without line breaks.
         */
        public static String encode(byte[] data) {
            return Base64.encodeToString(data, Base64.NO_WRAP);
        }
    }

    public static final class RSAUtils {
        private RSAUtils() {
        }

        /**
         * The RSA key of the given modulus and exponent, each written in its radix; null when they
         * don't make one.
         */
        public static PublicKey getPublicKey(String modulus, int modulusRadix, String exponent, int exponentRadix) {
            try {
                RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulus, modulusRadix), new BigInteger(exponent, exponentRadix));
                return KeyFactory.getInstance("RSA").generatePublic(spec);
            } catch (Exception e) {
                Log.e("getPublicKey exception:" + e.toString());
                return null;
            }
        }

        /**
         * RSA with PKCS#1 padding; null on error.
         */
        public static byte[] encryptDataWithPadding(byte[] data, PublicKey key) {
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key);
                return cipher.doFinal(data);
            } catch (Exception e) {
                Log.e("encryptDataWithPadding exception:" + e.toString());
                return null;
            }
        }

        public static void printPublicKeyInfo(PublicKey key) {
            RSAPublicKey rsa = (RSAPublicKey) key;
            Log.d("RSA modulus:" + rsa.getModulus().toString(16) + ", exponent:" + rsa.getPublicExponent().toString(16));
        }
    }
}
