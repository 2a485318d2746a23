/*
 * Stand-in for the native library liba7105 that com.valmelor.global.gamesdk.internal.XX loads:
 * it hands XX this stand-in's own fixed AES (16-byte) and DES (8-byte) keys and IVs.
 */
#include <jni.h>

static const char AES_KEY[16] = "StandInAesKey-16";
static const char AES_IV[16] = "StandInAesIv--16";
static const char DES_KEY[8] = "SiDesKy8";
static const char DES_IV[8] = "SiDesIv8";

static jbyteArray to_array(JNIEnv *env, const char *bytes, jsize len) {
    jbyteArray array = (*env)->NewByteArray(env, len);
    if (array != NULL) {
        (*env)->SetByteArrayRegion(env, array, 0, len, (const jbyte *) bytes);
    }
    return array;
}

JNIEXPORT jbyteArray JNICALL
Java_com_valmelor_global_gamesdk_internal_XX_getAesCipherKey(JNIEnv *env, jclass clazz) {
    return to_array(env, AES_KEY, sizeof(AES_KEY));
}

JNIEXPORT jbyteArray JNICALL
Java_com_valmelor_global_gamesdk_internal_XX_getAesCipherIv(JNIEnv *env, jclass clazz) {
    return to_array(env, AES_IV, sizeof(AES_IV));
}

JNIEXPORT jbyteArray JNICALL
Java_com_valmelor_global_gamesdk_internal_XX_getDesCipherKey(JNIEnv *env, jclass clazz) {
    return to_array(env, DES_KEY, sizeof(DES_KEY));
}

JNIEXPORT jbyteArray JNICALL
Java_com_valmelor_global_gamesdk_internal_XX_getDesCipherIv(JNIEnv *env, jclass clazz) {
    return to_array(env, DES_IV, sizeof(DES_IV));
}
