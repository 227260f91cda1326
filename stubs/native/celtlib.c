/* Stand-in for the native library "celtlib" behind com.lorvevel.celtapi.JniWrapper (the pen's CELT codec; no
 * Debian library decodes it): a plain pass-through that decodes each frame to 160 samples of silence and encodes
 * to zero bytes of the asked size. */
#include <jni.h>
#include <string.h>

#define F(name) Java_com_lorvevel_celtapi_JniWrapper_##name
#define FRAME 160

JNIEXPORT jint JNICALL F(celtEncodeInit)(JNIEnv *env, jobject o, jint bytes) { return 0; }
JNIEXPORT void JNICALL F(celtEncodeUninit)(JNIEnv *env, jobject o) { }
JNIEXPORT jint JNICALL F(celtDecodeInit)(JNIEnv *env, jobject o) { return 0; }
JNIEXPORT void JNICALL F(celtDecodeUninit)(JNIEnv *env, jobject o) { }

JNIEXPORT jint JNICALL F(celtDecodeProc)(JNIEnv *env, jobject o, jbyteArray bs, jshortArray buf, jint bits) {
    static const jshort silence[FRAME];
    int n = (*env)->GetArrayLength(env, buf);
    n = n < FRAME ? n : FRAME;
    (*env)->SetShortArrayRegion(env, buf, 0, n, silence);
    return n;
}

JNIEXPORT jint JNICALL F(celtEncodeProc)(JNIEnv *env, jobject o, jshortArray data, jbyteArray out, jint bytes) {
    int n = (*env)->GetArrayLength(env, out);
    n = n < bytes ? n : bytes;
    jbyte *p = (*env)->GetByteArrayElements(env, out, NULL);
    memset(p, 0, n);
    (*env)->ReleaseByteArrayElements(env, out, p, 0);
    return n;
}
