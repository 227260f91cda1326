/* Stand-in for the native library "LorvevelDecoderJni" behind com.lorvevel.celt2chapi.LorvevelCeltApi (the pen's
 * CELT decoder; no Debian library decodes it): a plain pass-through that decodes each frame to 160 samples of
 * silence. */
#include <jni.h>

#define F(name) Java_com_lorvevel_celt2chapi_LorvevelCeltApi_##name

JNIEXPORT jint JNICALL F(celtDecodeInit)(JNIEnv *env, jobject o, jint type) { return type == 1 || type == 2 ? type : -1; }

JNIEXPORT jshortArray JNICALL F(celtDecodeProc)(JNIEnv *env, jobject o, jbyteArray data, jint length, jint handle, jint type) {
    return handle < 0 || length <= 0 ? NULL : (*env)->NewShortArray(env, 160);
}
