/* Stand-in for the native library "LorvevelDecoderJni" behind com.lorvevel.celt2chapi.LorvevelCeltApi (the pen's
 * CELT decoder; no Debian library decodes it): a plain pass-through that reads each frame as 16-bit little-endian
 * PCM at a quarter of the rate (the pen stand-in sends its frames so) and repeats each sample 4 times, giving the
 * 160 samples of a real 80-byte frame. */
#include <jni.h>

#define F(name) Java_com_lorvevel_celt2chapi_LorvevelCeltApi_##name

JNIEXPORT jint JNICALL F(celtDecodeInit)(JNIEnv *env, jobject o, jint type) { return type == 1 || type == 2 ? type : -1; }

JNIEXPORT jshortArray JNICALL F(celtDecodeProc)(JNIEnv *env, jobject o, jbyteArray data, jint length, jint handle, jint type) {
    if (handle < 0 || length <= 0) return NULL;
    int n = length / 2;
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    jshortArray out = (*env)->NewShortArray(env, 4 * n);
    jshort s[n > 0 ? 4 * n : 1];
    for (int i = 0; i < 4 * n; i++) s[i] = (jshort) ((b[i / 4 * 2] & 255) | b[i / 4 * 2 + 1] << 8);
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    (*env)->SetShortArrayRegion(env, out, 0, 4 * n, s);
    return out;
}
