/* Stand-in for the native library "amrenc" behind com.evrovan.upd.x1.media.AmrEncInterface: AMR-NB encoding
 * through Debian's libopencore-amrnb. The Java side keeps an int state, so states live in a small table. */
#include <jni.h>
#include <pthread.h>
#include <opencore-amrnb/interf_enc.h>

#define F(name) Java_com_evrovan_upd_x1_media_AmrEncInterface_##name
#define MAX 64
static void *states[MAX];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jint JNICALL F(initEncamr)(JNIEnv *env, jclass c, jint dtx) {
    int id = 0;
    pthread_mutex_lock(&lock);
    for (int i = 1; i < MAX && !id; i++) if (!states[i]) { states[i] = Encoder_Interface_init(dtx); id = states[i] ? i : 0; }
    pthread_mutex_unlock(&lock);
    return id;
}

/* one frame: 160 samples of 8 kHz PCM in, at most 32 bytes out */
JNIEXPORT jint JNICALL F(encode)(JNIEnv *env, jclass c, jint state, jint mode, jshortArray speech, jbyteArray out, jint forceSpeech) {
    if (state <= 0 || state >= MAX || !states[state] || (*env)->GetArrayLength(env, speech) < 160 || (*env)->GetArrayLength(env, out) < 32) return -1;
    jshort *in = (*env)->GetShortArrayElements(env, speech, NULL);
    jbyte *o = (*env)->GetByteArrayElements(env, out, NULL);
    int n = Encoder_Interface_Encode(states[state], (enum Mode) mode, in, (unsigned char *) o, forceSpeech);
    (*env)->ReleaseShortArrayElements(env, speech, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, o, 0);
    return n;
}

JNIEXPORT void JNICALL F(exitEncamr)(JNIEnv *env, jclass c, jint state) {
    pthread_mutex_lock(&lock);
    if (state > 0 && state < MAX && states[state]) { Encoder_Interface_exit(states[state]); states[state] = NULL; }
    pthread_mutex_unlock(&lock);
}
