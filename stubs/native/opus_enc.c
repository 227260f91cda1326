/* Stand-in for the native library "opus_enc" behind com.evrovan.speech.oggopus.OggOpusEncoder: hands the
 * 16-bit PCM to Debian's libopusenc and passes each Ogg page it writes to the Java listener. */
#define _GNU_SOURCE
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <pthread.h>
#include <opusenc.h>

/* write, drain and destroy come from different threads (the recorder's and the recognizer's end callback):
 * one lock, and a destroyed encoder's struct stays with enc = NULL, so a late write finds it closed */
static pthread_mutex_t lock = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;

typedef struct { OggOpusEnc *enc; OggOpusComments *comments; JNIEnv *env; jobject listener; jmethodID onPage; int channels; } Enc;

static int on_write(void *user, const unsigned char *ptr, opus_int32 len) {
    Enc *e = user;
    JNIEnv *env = e->env;
    jbyteArray page = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, page, 0, len, (const jbyte *) ptr);
    (*env)->CallIntMethod(env, e->listener, e->onPage, page);
    (*env)->DeleteLocalRef(env, page);
    return 0;
}

static int on_close(void *user) { return 0; }

static const OpusEncCallbacks callbacks = { on_write, on_close };

#define F(name) Java_com_evrovan_speech_oggopus_OggOpusEncoder_##name
#define ENC(addr, env_) ((Enc *) (intptr_t) (addr)); e->env = env_

JNIEXPORT jlong JNICALL F(nativeCreate)(JNIEnv *env, jclass c, jint rate, jint channels, jobject listener) {
    int err;
    Enc *e = calloc(1, sizeof *e);
    e->env = env;
    e->channels = channels;
    e->listener = (*env)->NewGlobalRef(env, listener);
    e->onPage = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, listener), "onOggPageOut", "([B)I");
    e->comments = ope_comments_create();
    e->enc = ope_encoder_create_callbacks(&callbacks, e, e->comments, rate, channels, channels > 2, &err);
    if (e->enc) return (jlong) (intptr_t) e;
    ope_comments_destroy(e->comments);
    (*env)->DeleteGlobalRef(env, e->listener);
    free(e);
    return 0;
}

JNIEXPORT jint JNICALL F(nativeWrite)(JNIEnv *env, jclass c, jlong addr, jbyteArray buffer) {
    int ret = 0;
    pthread_mutex_lock(&lock);
    Enc *e = ENC(addr, env);
    if (e->enc) {
        jsize len = (*env)->GetArrayLength(env, buffer);
        jbyte *pcm = (*env)->GetByteArrayElements(env, buffer, NULL);
        ret = ope_encoder_write(e->enc, (const opus_int16 *) pcm, len / (2 * e->channels));
        (*env)->ReleaseByteArrayElements(env, buffer, pcm, JNI_ABORT);
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT void JNICALL F(nativeDrain)(JNIEnv *env, jclass c, jlong addr) {
    pthread_mutex_lock(&lock);
    Enc *e = ENC(addr, env);
    if (e->enc) ope_encoder_drain(e->enc);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL F(nativeDestroy)(JNIEnv *env, jclass c, jlong addr) {
    pthread_mutex_lock(&lock);
    Enc *e = ENC(addr, env);
    if (e->enc) {
        ope_encoder_destroy(e->enc);
        ope_comments_destroy(e->comments);
        (*env)->DeleteGlobalRef(env, e->listener);
        e->enc = NULL;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL F(nativeSetVbr)(JNIEnv *env, jclass c, jlong addr, jboolean vbr) { Enc *e = ENC(addr, env); return ope_encoder_ctl(e->enc, OPUS_SET_VBR(vbr ? 1 : 0)); }

/* the bitrate comes in kbit/s */
JNIEXPORT jint JNICALL F(nativeSetBitrate)(JNIEnv *env, jclass c, jlong addr, jint kbps) { Enc *e = ENC(addr, env); return ope_encoder_ctl(e->enc, OPUS_SET_BITRATE(kbps * 1000)); }

JNIEXPORT jint JNICALL F(nativeSetComplexity)(JNIEnv *env, jclass c, jlong addr, jint complexity) { Enc *e = ENC(addr, env); return ope_encoder_ctl(e->enc, OPUS_SET_COMPLEXITY(complexity)); }

/* the frame size comes as Opus' frame-size code: 1 = 2.5 ms ... 4 = 20 ms, 5 = 40 ms, 6 = 60 ms */
JNIEXPORT jint JNICALL F(nativeFrameSize)(JNIEnv *env, jclass c, jlong addr, jint code) { Enc *e = ENC(addr, env); return ope_encoder_ctl(e->enc, OPUS_SET_EXPERT_FRAME_DURATION(OPUS_FRAMESIZE_ARG + code)); }

JNIEXPORT void JNICALL F(nativeSetDecisionDelay)(JNIEnv *env, jclass c, jlong addr, jint delay) { Enc *e = ENC(addr, env); ope_encoder_ctl(e->enc, OPE_SET_DECISION_DELAY(delay)); }

JNIEXPORT void JNICALL F(nativeSetMaxOggDelay)(JNIEnv *env, jclass c, jlong addr, jint delay) { Enc *e = ENC(addr, env); ope_encoder_ctl(e->enc, OPE_SET_MUXING_DELAY(delay)); }
