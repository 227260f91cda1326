/* Stand-in for the native library "sgfront_wrapper" behind com.evrovan.speech.front.agc.Agc and
 * com.evrovan.speech.front.sgfront.SgFront (front-end DSP; no Debian library does it): a plain pass-through.
 * Agc hands back the PCM it gets, scaled by the fixed gain when one is set, with the level in dBFS; SgFront hands
 * back what was written, on its ASR and on its KWS output alike. */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define A(name) Java_com_evrovan_speech_front_agc_Agc_##name
#define S(name) Java_com_evrovan_speech_front_sgfront_SgFront_##name

static jint agc(JNIEnv *env, jbyteArray input, jint len, float gainDb, jobject result) {
    int n = (*env)->GetArrayLength(env, input);
    n = (len < n ? len : n) & ~1;
    int16_t *pcm = malloc(n + 2);
    (*env)->GetByteArrayRegion(env, input, 0, n, (jbyte *) pcm);
    double factor = pow(10, gainDb / 20), sum = 0;
    for (int i = 0; i < n / 2; i++) {
        double v = fmax(-32768, fmin(32767, pcm[i] * factor));
        pcm[i] = (int16_t) v;
        sum += v * v;
    }
    jbyteArray out = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, out, 0, n, (jbyte *) pcm);
    free(pcm);
    jclass c = (*env)->GetObjectClass(env, result);
    (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, c, "outData", "[B"), out);
    (*env)->SetFloatField(env, result, (*env)->GetFieldID(env, c, "gain", "F"), gainDb);
    (*env)->SetFloatField(env, result, (*env)->GetFieldID(env, c, "volume", "F"), (float) (10 * log10((sum + 1) / (n / 2 + 1)) - 90.3));
    return 0;
}

JNIEXPORT jlong JNICALL A(nativeInitAgc)(JNIEnv *env, jclass c, jobject config) { return (jlong) (intptr_t) calloc(1, 16); }
JNIEXPORT jint JNICALL A(nativeReleaseAgc)(JNIEnv *env, jclass c, jlong h) { free((void *) (intptr_t) h); return 0; }
JNIEXPORT jint JNICALL A(nativeResetAgc)(JNIEnv *env, jclass c, jlong h) { return 0; }

JNIEXPORT jint JNICALL A(nativeDoAgc)(JNIEnv *env, jclass c, jlong h, jint packId, jbyteArray input, jint len, jobject result) {
    return agc(env, input, len, 0, result);
}

/* a gain outside -90..90 dB means automatic, which passes the level through */
JNIEXPORT jint JNICALL A(nativeDoGainAgc)(JNIEnv *env, jclass c, jlong h, jint packId, jbyteArray input, jint len, jfloat gain, jobject result) {
    return agc(env, input, len, gain >= -90 && gain <= 90 ? gain : 0, result);
}

typedef struct { unsigned char *buf[2]; size_t n[2]; pthread_mutex_t lock; pthread_cond_t more; } Front;
#define FR(h) ((Front *) (intptr_t) (h))

JNIEXPORT jlong JNICALL S(nativeInit)(JNIEnv *env, jclass c, jobject config) {
    Front *f = calloc(1, sizeof *f);
    pthread_mutex_init(&f->lock, NULL);
    pthread_cond_init(&f->more, NULL);
    return (jlong) (intptr_t) f;
}

/* the app passes (data, bytes per channel, channels): the whole array is taken */
JNIEXPORT jint JNICALL S(nativeWrite)(JNIEnv *env, jclass c, jlong h, jbyteArray data, jint offset, jint size) {
    Front *f = FR(h);
    offset = 0;
    size = (*env)->GetArrayLength(env, data);
    pthread_mutex_lock(&f->lock);
    for (int i = 0; i < 2; i++) {
        f->buf[i] = realloc(f->buf[i], f->n[i] + size);
        (*env)->GetByteArrayRegion(env, data, offset, size, (jbyte *) f->buf[i] + f->n[i]);
        f->n[i] += size;
    }
    pthread_cond_broadcast(&f->more);
    pthread_mutex_unlock(&f->lock);
    return 0;
}

static jint take(JNIEnv *env, Front *f, int which, jobject result) {
    pthread_mutex_lock(&f->lock);
    if (f->n[which] == 0) {   /* a read waits (up to 1 s) for audio written since */
        struct timespec t;
        clock_gettime(CLOCK_REALTIME, &t);
        t.tv_sec += 1;
        pthread_cond_timedwait(&f->more, &f->lock, &t);
        if (f->n[which] == 0) { pthread_mutex_unlock(&f->lock); return -1; }
    }
    jbyteArray out = (*env)->NewByteArray(env, f->n[which]);
    (*env)->SetByteArrayRegion(env, out, 0, f->n[which], (jbyte *) f->buf[which]);
    f->n[which] = 0;
    pthread_mutex_unlock(&f->lock);
    (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, result), "outAudioData", "[B"), out);
    return 0;
}

JNIEXPORT jint JNICALL S(nativeReadAsr)(JNIEnv *env, jclass c, jlong h, jobject result) { return take(env, FR(h), 0, result); }
JNIEXPORT jint JNICALL S(nativeReadKws)(JNIEnv *env, jclass c, jlong h, jobject result) { return take(env, FR(h), 1, result); }
JNIEXPORT jint JNICALL S(nativeSetAngle)(JNIEnv *env, jclass c, jlong h, jfloat angle) { return 0; }
JNIEXPORT jint JNICALL S(nativeStart)(JNIEnv *env, jclass c, jlong h) { return 0; }
JNIEXPORT jint JNICALL S(nativeStop)(JNIEnv *env, jclass c, jlong h) { return 0; }

JNIEXPORT jint JNICALL S(nativeRelease)(JNIEnv *env, jclass c, jlong h) {
    Front *f = FR(h);
    free(f->buf[0]);
    free(f->buf[1]);
    pthread_mutex_destroy(&f->lock);
    pthread_cond_destroy(&f->more);
    free(f);
    return 0;
}
