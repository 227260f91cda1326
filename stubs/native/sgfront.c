/* Stand-in for the native library "sgfront" behind com.evrovan.voice.SogouFront, SogouFrontSimple and SgAlg (the
 * older front end: beamforming, noise suppression, AGC; no Debian library does it): a plain pass-through. Audio
 * written with n channels (the third argument, 1..8; otherwise mono) comes out mixed down to one channel. */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define FR(name) Java_com_evrovan_voice_SogouFront_##name
#define SI(name) Java_com_evrovan_voice_SogouFrontSimple_##name
#define AL(name) Java_com_evrovan_voice_SgAlg_##name

static void mix(const jshort *in, int frames, int channels, jshort *out) {
    if (channels < 1 || channels > 8) channels = 1;
    for (int i = 0; i < frames; i++) {
        int sum = 0;
        for (int c = 0; c < channels; c++) sum += in[i * channels + c];
        out[i] = (jshort) (sum / channels);
    }
}

static int channels_of(int arg) { return arg >= 1 && arg <= 8 ? arg : 1; }

/* SogouFront: one process-wide front end whose three outputs (plain, ASR, KWS) each get a copy of what is written */
typedef struct { jshort *buf; int n; } Fifo;
static Fifo fifos[3];
static int state; /* 0 idle, 1 started, 2 stopped */
static float angle;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t written = PTHREAD_COND_INITIALIZER;

JNIEXPORT jint JNICALL FR(init)(JNIEnv *env, jclass c, jstring cfg) { state = 0; return 0; }
JNIEXPORT void JNICALL FR(printConfig)(JNIEnv *env, jclass c) { }
JNIEXPORT jint JNICALL FR(setConfig)(JNIEnv *env, jobject o, jstring key, jstring value) { return 0; }
JNIEXPORT jfloat JNICALL FR(informWakeup)(JNIEnv *env, jclass c, jint waked, jint pos) { return angle; }
JNIEXPORT jint JNICALL FR(getStatus)(JNIEnv *env, jclass c) { return state; }
JNIEXPORT void JNICALL FR(setFixAngle)(JNIEnv *env, jclass c, jfloat a) { angle = a; }
JNIEXPORT jfloat JNICALL FR(getAngle)(JNIEnv *env, jclass c) { return angle; }
JNIEXPORT jstring JNICALL FR(getVersion)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, "stand-in"); }

static jint set_state(int s) {
    pthread_mutex_lock(&lock);
    state = s;
    if (s == 1) for (int i = 0; i < 3; i++) fifos[i].n = 0;
    pthread_cond_broadcast(&written);
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL FR(start)(JNIEnv *env, jclass c) { return set_state(1); }
JNIEXPORT jint JNICALL FR(stop)(JNIEnv *env, jclass c) { return set_state(2); }
JNIEXPORT jint JNICALL FR(exit)(JNIEnv *env, jclass c) { return set_state(2); }

JNIEXPORT jint JNICALL FR(write)(JNIEnv *env, jclass c, jshortArray data, jint frames, jint channels) {
    int ch = channels_of(channels);
    if (frames * ch > (*env)->GetArrayLength(env, data)) frames = (*env)->GetArrayLength(env, data) / ch;
    jshort *in = (*env)->GetShortArrayElements(env, data, NULL);
    pthread_mutex_lock(&lock);
    for (int i = 0; i < 3; i++) {
        fifos[i].buf = realloc(fifos[i].buf, (fifos[i].n + frames) * sizeof(jshort));
        mix(in, frames, ch, fifos[i].buf + fifos[i].n);
        fifos[i].n += frames;
    }
    pthread_cond_broadcast(&written);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseShortArrayElements(env, data, in, JNI_ABORT);
    return frames;
}

/* waits up to 20 ms for audio; returns the samples read, 0 when none came, -1 once stopped and drained */
static jint pull(JNIEnv *env, int which, jshortArray data, jint max) {
    Fifo *f = &fifos[which];
    struct timespec until;
    clock_gettime(CLOCK_REALTIME, &until);
    until.tv_nsec += 20000000;
    if (until.tv_nsec >= 1000000000) { until.tv_sec++; until.tv_nsec -= 1000000000; }
    pthread_mutex_lock(&lock);
    if (f->n == 0 && state != 2) pthread_cond_timedwait(&written, &lock, &until);
    int n = f->n < max ? f->n : max;
    if (n > (*env)->GetArrayLength(env, data)) n = (*env)->GetArrayLength(env, data);
    (*env)->SetShortArrayRegion(env, data, 0, n, f->buf);
    memmove(f->buf, f->buf + n, (f->n - n) * sizeof(jshort));
    f->n -= n;
    int stopped = state == 2;
    pthread_mutex_unlock(&lock);
    return n == 0 && stopped ? -1 : n;
}

JNIEXPORT jint JNICALL FR(read)(JNIEnv *env, jclass c, jshortArray data, jint n) { return pull(env, 0, data, n); }
JNIEXPORT jint JNICALL FR(read4Asr)(JNIEnv *env, jclass c, jshortArray data, jint n) { return pull(env, 1, data, n); }
JNIEXPORT jint JNICALL FR(read4Kws)(JNIEnv *env, jclass c, jshortArray data, jint n) { return pull(env, 2, data, n); }

/* SogouFrontSimple: the same, one call at a time */
static float simpleAngle;
JNIEXPORT jint JNICALL SI(init)(JNIEnv *env, jobject o, jstring cfg) { return 0; }
JNIEXPORT void JNICALL SI(printConfig)(JNIEnv *env, jobject o) { }
JNIEXPORT jint JNICALL SI(setConfig)(JNIEnv *env, jobject o, jstring key, jstring value) { return 0; }
JNIEXPORT jint JNICALL SI(exit)(JNIEnv *env, jobject o) { return 0; }
JNIEXPORT void JNICALL SI(setFixAngle)(JNIEnv *env, jobject o, jfloat a) { simpleAngle = a; }
JNIEXPORT jfloat JNICALL SI(getAngle)(JNIEnv *env, jobject o) { return simpleAngle; }
JNIEXPORT jstring JNICALL SI(getVersion)(JNIEnv *env, jobject o) { return (*env)->NewStringUTF(env, "stand-in"); }

JNIEXPORT jshortArray JNICALL SI(process)(JNIEnv *env, jobject o, jshortArray data, jint frames, jint channels) {
    int ch = channels_of(channels);
    if (frames * ch > (*env)->GetArrayLength(env, data)) frames = (*env)->GetArrayLength(env, data) / ch;
    jshort *in = (*env)->GetShortArrayElements(env, data, NULL), *mono = malloc(frames * sizeof(jshort) + 1);
    mix(in, frames, ch, mono);
    (*env)->ReleaseShortArrayElements(env, data, in, JNI_ABORT);
    jshortArray out = (*env)->NewShortArray(env, frames);
    (*env)->SetShortArrayRegion(env, out, 0, frames, mono);
    free(mono);
    return out;
}

JNIEXPORT jbyteArray JNICALL SI(processByte)(JNIEnv *env, jobject o, jbyteArray data, jint frames, jint channels) {
    int ch = channels_of(channels);
    if (frames * ch * 2 > (*env)->GetArrayLength(env, data)) frames = (*env)->GetArrayLength(env, data) / (2 * ch);
    jshort *in = malloc(frames * ch * 2 + 2), *mono = malloc(frames * 2 + 2);
    (*env)->GetByteArrayRegion(env, data, 0, frames * ch * 2, (jbyte *) in);
    mix(in, frames, ch, mono);
    jbyteArray out = (*env)->NewByteArray(env, frames * 2);
    (*env)->SetByteArrayRegion(env, out, 0, frames * 2, (jbyte *) mono);
    free(in);
    free(mono);
    return out;
}

/* SgAlg ("agc", "afefd"): PCM in, the same PCM out */
JNIEXPORT jlong JNICALL AL(create)(JNIEnv *env, jclass c, jstring name, jstring dir, jstring file) { return (jlong) (intptr_t) calloc(1, 16); }
JNIEXPORT void JNICALL AL(destroy)(JNIEnv *env, jclass c, jlong h) { free((void *) (intptr_t) h); }

JNIEXPORT jshortArray JNICALL AL(process)(JNIEnv *env, jclass c, jlong h, jshortArray data, jint length) {
    int n = (*env)->GetArrayLength(env, data);
    n = length < n ? length : n;
    jshortArray out = (*env)->NewShortArray(env, n);
    jshort *in = (*env)->GetShortArrayElements(env, data, NULL);
    (*env)->SetShortArrayRegion(env, out, 0, n, in);
    (*env)->ReleaseShortArrayElements(env, data, in, JNI_ABORT);
    return out;
}
