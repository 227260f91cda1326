/* Stand-in for the native library "nnse_wrapper" behind com.evrovan.speech.nnse.decoder.NnseDecoder (neural noise
 * suppression; no Debian library does it): a plain pass-through, PCM in, the same PCM out. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define F(name) Java_com_evrovan_speech_nnse_decoder_NnseDecoder_##name

JNIEXPORT jlong JNICALL F(nativeInit)(JNIEnv *env, jclass c, jstring dir) { return (jlong) (intptr_t) calloc(1, 16); }
JNIEXPORT void JNICALL F(nativeRelease)(JNIEnv *env, jclass c, jlong h) { free((void *) (intptr_t) h); }
JNIEXPORT jint JNICALL F(nativeReset)(JNIEnv *env, jclass c, jlong h) { return 0; }

JNIEXPORT jbyteArray JNICALL F(nativeDo)(JNIEnv *env, jclass c, jlong h, jbyteArray data, jint len, jint packId) {
    int n = (*env)->GetArrayLength(env, data);
    n = len < n ? len : n;
    jbyteArray out = (*env)->NewByteArray(env, n);
    jbyte *p = (*env)->GetByteArrayElements(env, data, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n, p);
    (*env)->ReleaseByteArrayElements(env, data, p, JNI_ABORT);
    return out;
}
