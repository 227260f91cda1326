/* Stand-in for the native library "snr-lib" behind com.evrovan.snr.SnrUtils: estimates the signal-to-noise ratio
 * of each chunk in dB against a noise floor tracked as the quietest chunk seen (rising by 1% a chunk). */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct { double noise; } Snr;

#define F(name) Java_com_evrovan_snr_SnrUtils_##name
#define S(h) ((Snr *) (intptr_t) (h))

JNIEXPORT jlong JNICALL F(create_1snr_1module)(JNIEnv *env, jobject o, jstring path) { return (jlong) (intptr_t) calloc(1, sizeof(Snr)); }
JNIEXPORT void JNICALL F(reset_1snr_1module)(JNIEnv *env, jobject o, jlong h) { if (h) S(h)->noise = 0; }
JNIEXPORT void JNICALL F(free_1snr_1module)(JNIEnv *env, jobject o, jlong h) { free(S(h)); }

JNIEXPORT jint JNICALL F(do_1snr_1process)(JNIEnv *env, jobject o, jlong h, jshortArray pcm, jint num, jfloatArray snrOut, jint mode) {
    Snr *s = S(h);
    int n = (*env)->GetArrayLength(env, pcm);
    n = num < n ? num : n;
    if (n <= 0) return -1;
    jshort *p = (*env)->GetShortArrayElements(env, pcm, NULL);
    double energy = 0;
    for (int i = 0; i < n; i++) energy += (double) p[i] * p[i];
    (*env)->ReleaseShortArrayElements(env, pcm, p, JNI_ABORT);
    energy = fmax(energy / n, 1); /* a floor of one unit squared keeps silence finite */
    s->noise = s->noise == 0 || energy < s->noise ? energy : fmin(s->noise * 1.01, energy);
    jfloat snr = (jfloat) (10 * log10(energy / s->noise));
    (*env)->SetFloatArrayRegion(env, snrOut, 0, 1, &snr);
    return 0;
}
