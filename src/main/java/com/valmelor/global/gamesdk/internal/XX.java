/*
 * Wraps AesDesCodec with one AES and one DES configuration. The static initializer loads the
 * native library and then reads the keys and IVs from it once into static finals. Those values are
 * shared by all four public methods.
 */
package com.valmelor.global.gamesdk.internal;

import android.util.Log;

import com.valmelor.global.gamesdk.util.AesDesCodec;

// Keys and IVs come from the native library, which binds to this class by name.
public class XX {

    private static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final byte[] aesKey;
    private static final byte[] aesIv;
    private static final String DES_TRANSFORMATION = "DES/CBC/PKCS5Padding";
    private static final byte[] desKey;

    private static final String TAG = "Encipher";
    private static final byte[] desIv;

    static {
        try {
            System.loadLibrary("a7105");
        } catch (Exception e) {
            Log.e(TAG, "Load liba7105.so error.", e);
        }
        aesKey = getAesCipherKey();
        aesIv = getAesCipherIv();
        desKey = getDesCipherKey();
        desIv = getDesCipherIv();
    }

    private static native byte[] getAesCipherIv();
    private static native byte[] getAesCipherKey();
    private static native byte[] getDesCipherIv();
    private static native byte[] getDesCipherKey();

    /**
     * The AES pair uses AesDesCodec's String-based helpers, while the DES pair works on raw bytes;
     * every byte-to-String step here uses the platform default charset.
     */
    public static String decryptAes(String encrypted) {
        byte[] b = AesDesCodec.decryptString(encrypted, aesKey, AES_TRANSFORMATION, aesIv);
        return new String(b);
    }

    public static String encryptAes(String data) {
        return AesDesCodec.encryptToString(data.getBytes(), aesKey, AES_TRANSFORMATION, aesIv);
    }

    /**
     * Turns the input String into bytes with getBytes before decrypting, then builds a String from
     * the resulting bytes.
     */
    public static String decryptDes(String encrypted) {
        byte[] b = AesDesCodec.decryptBytes(encrypted.getBytes(), desKey, DES_TRANSFORMATION, desIv);
        return new String(b);
    }

    public static String encryptDes(String data) {
        byte[] b = AesDesCodec.encryptBytes(data.getBytes(), desKey, DES_TRANSFORMATION, desIv);
        return new String(b);
    }
}
