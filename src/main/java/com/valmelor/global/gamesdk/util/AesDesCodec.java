/*
 * Encrypts and decrypts with a transformation string such as AES/CBC/PKCS5Padding and wraps the
 * result in Base64 without line breaks. It also hashes text with MD5 into uppercase hex. All four
 * cipher methods go through crypt, so every checked crypto error comes out as
 * IllegalStateException.
 */
package com.valmelor.global.gamesdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric cipher helpers (AES or DES, chosen by the transformation) with Base64 text output,
 * plus MD5. Failures are thrown as IllegalStateException.
 */
public class AesDesCodec {

    /**
     * Indexed by nibble value from 0 to 15, so the hex output is uppercase.
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String encryptToString(byte[] data, byte[] key, String transformation, byte[] iv) {
        return Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, data, key, transformation, iv), Base64.NO_WRAP);
    }

    public static byte[] decryptString(String data, byte[] key, String transformation, byte[] iv) {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException before crypt runs,
        // so that error is not wrapped.
        return crypt(Cipher.DECRYPT_MODE, Base64.decode(data, Base64.NO_WRAP), key, transformation, iv);
    }

    public static byte[] encryptBytes(byte[] data, byte[] key, String transformation, byte[] iv) {
        // Returns the Base64 text as ASCII bytes, not the raw ciphertext.
        return Base64.encode(crypt(Cipher.ENCRYPT_MODE, data, key, transformation, iv), Base64.NO_WRAP);
    }

    public static byte[] decryptBytes(byte[] data, byte[] key, String transformation, byte[] iv) {
        // Expects Base64 bytes, in the form encryptBytes produces.
        return crypt(Cipher.DECRYPT_MODE, Base64.decode(data, Base64.NO_WRAP), key, transformation, iv);
    }

    public static String encryptMD5ToString(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask after the shift undoes sign extension. Byte 0xFF is -1, and -1 >> 4 is
                // still -1; masking gives 15, so the pair is FF. Byte 0x3A gives 3 and A.
                sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("MD5 failed", e);
        }
    }

    private static byte[] crypt(int mode, byte[] data, byte[] key, String transformation, byte[] iv) {
        try {
            // "AES/CBC/PKCS5Padding" -> "AES"
            String algorithm = transformation.split("/")[0];
            Cipher cipher = Cipher.getInstance(transformation);
            // An IV is always passed, so the transformation must accept one, as CBC does. The IV
            // must be one block long: 16 bytes for AES, 8 for DES. The key must be 16, 24 or 32
            // bytes for AES, or 8 for DES. A wrong key on decrypt usually fails the padding check,
            // which also ends up as IllegalStateException.
            cipher.init(mode, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(transformation + " failed", e);
        }
    }
}
