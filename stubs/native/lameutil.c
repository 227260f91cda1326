/* Stand-in for the native side of com.czt.mp3recorder.util.LameUtil (stubs/java): MP3 encoding through Debian's
 * libmp3lame; a handle is a lame_t. */
#include <jni.h>
#include <stdint.h>
#include <lame/lame.h>

#define F(name) Java_com_czt_mp3recorder_util_LameUtil_##name
#define L(h) ((lame_t) (intptr_t) (h))

JNIEXPORT jlong JNICALL F(nativeInit)(JNIEnv *env, jclass c, jint inRate, jint inChannels, jint outRate, jint kbps, jint quality) {
    lame_t l = lame_init();
    lame_set_in_samplerate(l, inRate);
    lame_set_num_channels(l, inChannels);
    lame_set_out_samplerate(l, outRate);
    lame_set_brate(l, kbps);
    lame_set_quality(l, quality);
    if (lame_init_params(l) < 0) { lame_close(l); return 0; }
    return (jlong) (intptr_t) l;
}

JNIEXPORT jint JNICALL F(encode)(JNIEnv *env, jclass c, jlong h, jshortArray left, jshortArray right, jint samples, jbyteArray mp3) {
    if (!h) return -1;
    jshort *l = (*env)->GetShortArrayElements(env, left, NULL), *r = (*env)->GetShortArrayElements(env, right, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3, NULL);
    int n = lame_encode_buffer(L(h), l, r, samples, (unsigned char *) out, (*env)->GetArrayLength(env, mp3));
    (*env)->ReleaseShortArrayElements(env, left, l, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, right, r, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3, out, 0);
    return n;
}

JNIEXPORT jint JNICALL F(flush)(JNIEnv *env, jclass c, jlong h, jbyteArray mp3) {
    if (!h) return -1;
    jbyte *out = (*env)->GetByteArrayElements(env, mp3, NULL);
    int n = lame_encode_flush(L(h), (unsigned char *) out, (*env)->GetArrayLength(env, mp3));
    (*env)->ReleaseByteArrayElements(env, mp3, out, 0);
    return n;
}

JNIEXPORT void JNICALL F(nativeClose)(JNIEnv *env, jclass c, jlong h) { if (h) lame_close(L(h)); }
