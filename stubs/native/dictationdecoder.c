/* Stand-in for the native library "dictationdecoder" behind com.evrovan.dictation.decoder.OpusStreamDecoder and
 * AudioResample: Opus decoding through Debian's libopus (one packet per call; more than two channels are taken as
 * one uncoupled stream per channel) and resampling through Debian's libsoxr. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <opus_multistream.h>
#include <soxr.h>

typedef struct { OpusMSDecoder *dec; int channels; } Dec;

#define D(name) Java_com_evrovan_dictation_decoder_OpusStreamDecoder_##name
#define R(name) Java_com_evrovan_dictation_decoder_AudioResample_##name

JNIEXPORT jlong JNICALL D(createDecoder)(JNIEnv *env, jclass c, jint channels, jint rate) {
    unsigned char mapping[255];
    int err, streams = channels > 2 ? channels : 1, coupled = channels == 2;
    if (channels < 1 || channels > 255) return 0;
    for (int i = 0; i < channels; i++) mapping[i] = i;
    OpusMSDecoder *dec = opus_multistream_decoder_create(rate, channels, streams, coupled, mapping, &err);
    if (!dec) return 0;
    Dec *d = malloc(sizeof *d);
    d->dec = dec;
    d->channels = channels;
    return (jlong) (intptr_t) d;
}

/* adds the decoded frame to out; returns the number of arrays added, or a negative Opus error */
JNIEXPORT jint JNICALL D(decode)(JNIEnv *env, jclass c, jlong h, jbyteArray data, jobject out) {
    Dec *d = (Dec *) (intptr_t) h;
    opus_int16 *pcm = malloc(5760 * d->channels * sizeof *pcm);
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    int n = opus_multistream_decode(d->dec, (const unsigned char *) in, (*env)->GetArrayLength(env, data), pcm, 5760, 0);
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    if (n > 0) {
        jshortArray frame = (*env)->NewShortArray(env, n * d->channels);
        (*env)->SetShortArrayRegion(env, frame, 0, n * d->channels, pcm);
        jmethodID add = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "add", "(Ljava/lang/Object;)Z");
        (*env)->CallBooleanMethod(env, out, add, frame);
        (*env)->DeleteLocalRef(env, frame);
    }
    free(pcm);
    return n > 0 ? 1 : n;
}

JNIEXPORT void JNICALL D(destroyDecoder)(JNIEnv *env, jclass c, jlong h) {
    Dec *d = (Dec *) (intptr_t) h;
    opus_multistream_decoder_destroy(d->dec);
    free(d);
}

typedef struct { soxr_t soxr; int channels; } Res;

JNIEXPORT jlong JNICALL R(createResample)(JNIEnv *env, jclass c, jint inRate, jint outRate, jint channels) {
    soxr_error_t err;
    soxr_io_spec_t io = soxr_io_spec(SOXR_INT16_I, SOXR_INT16_I);
    soxr_t s = soxr_create(inRate, outRate, channels, &err, &io, NULL, NULL);
    if (!s) return 0;
    Res *r = malloc(sizeof *r);
    r->soxr = s;
    r->channels = channels;
    return (jlong) (intptr_t) r;
}

/* streams input through the resampler; returns the samples written to output */
JNIEXPORT jint JNICALL R(process)(JNIEnv *env, jclass c, jlong h, jshortArray input, jshortArray output) {
    Res *r = (Res *) (intptr_t) h;
    size_t done_in, done_out;
    jshort *in = (*env)->GetShortArrayElements(env, input, NULL), *out = (*env)->GetShortArrayElements(env, output, NULL);
    soxr_error_t err = soxr_process(r->soxr, in, (*env)->GetArrayLength(env, input) / r->channels, &done_in,
                                    out, (*env)->GetArrayLength(env, output) / r->channels, &done_out);
    (*env)->ReleaseShortArrayElements(env, input, in, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, output, out, 0);
    return err ? -1 : (jint) (done_out * r->channels);
}

JNIEXPORT void JNICALL R(closeResample)(JNIEnv *env, jclass c, jlong h) {
    Res *r = (Res *) (intptr_t) h;
    soxr_delete(r->soxr);
    free(r);
}
