/* Stand-in for the native library "speexcodec" behind com.evrovan.speech.longasr.speex.SpeexCodec: Speex through
 * Debian's libspeex, constant bit rate, frame after frame (mode 0 narrowband, 1 wideband, 2 ultra-wideband). */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <speex/speex.h>

typedef struct { void *st; SpeexBits bits; int frame, bytes; } Codec;

#define F(name) Java_com_evrovan_speech_longasr_speex_SpeexCodec_##name
#define C(h) ((Codec *) (intptr_t) (h))

/* bytes of one encoded frame: constant for a mode and quality, learnt by encoding silence */
static int frame_bytes(const SpeexMode *m, int quality) {
    void *st = speex_encoder_init(m);
    int frame;
    SpeexBits bits;
    speex_encoder_ctl(st, SPEEX_SET_QUALITY, &quality);
    speex_encoder_ctl(st, SPEEX_GET_FRAME_SIZE, &frame);
    spx_int16_t *pcm = calloc(frame, sizeof *pcm);
    speex_bits_init(&bits);
    speex_encode_int(st, pcm, &bits);
    int n = speex_bits_nbytes(&bits);
    speex_bits_destroy(&bits);
    speex_encoder_destroy(st);
    free(pcm);
    return n;
}

static jlong create(int mode, int quality, int encoder) {
    const SpeexMode *m = speex_lib_get_mode(mode);
    if (!m) return 0;
    Codec *c = calloc(1, sizeof *c);
    c->st = encoder ? speex_encoder_init(m) : speex_decoder_init(m);
    if (encoder) {
        speex_encoder_ctl(c->st, SPEEX_SET_QUALITY, &quality);
        speex_encoder_ctl(c->st, SPEEX_GET_FRAME_SIZE, &c->frame);
    } else {
        speex_decoder_ctl(c->st, SPEEX_GET_FRAME_SIZE, &c->frame);
    }
    c->bytes = frame_bytes(m, quality);
    speex_bits_init(&c->bits);
    return (jlong) (intptr_t) c;
}

JNIEXPORT jlong JNICALL F(createEncoder)(JNIEnv *env, jobject o, jint mode, jint quality) { return create(mode, quality, 1); }

JNIEXPORT jlong JNICALL F(createDecoder)(JNIEnv *env, jobject o, jint mode, jint quality) { return create(mode, quality, 0); }

JNIEXPORT jint JNICALL F(encode)(JNIEnv *env, jobject o, jlong h, jshortArray decoded, jbyteArray encoded) {
    Codec *c = C(h);
    int frames = (*env)->GetArrayLength(env, decoded) / c->frame, cap = (*env)->GetArrayLength(env, encoded), pos = 0;
    jshort *in = (*env)->GetShortArrayElements(env, decoded, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, encoded, NULL);
    for (int i = 0; i < frames && pos + c->bytes <= cap; i++) {
        speex_bits_reset(&c->bits);
        speex_encode_int(c->st, in + i * c->frame, &c->bits);
        pos += speex_bits_write(&c->bits, (char *) out + pos, cap - pos);
    }
    (*env)->ReleaseShortArrayElements(env, decoded, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, encoded, out, 0);
    return pos;
}

JNIEXPORT jint JNICALL F(decode)(JNIEnv *env, jobject o, jlong h, jbyteArray encoded, jshortArray decoded) {
    Codec *c = C(h);
    int frames = (*env)->GetArrayLength(env, encoded) / c->bytes, cap = (*env)->GetArrayLength(env, decoded), n = 0;
    jbyte *in = (*env)->GetByteArrayElements(env, encoded, NULL);
    jshort *out = (*env)->GetShortArrayElements(env, decoded, NULL);
    for (int i = 0; i < frames && n + c->frame <= cap; i++, n += c->frame) {
        speex_bits_read_from(&c->bits, (char *) in + i * c->bytes, c->bytes);
        if (speex_decode_int(c->st, &c->bits, out + n) != 0) break;
    }
    (*env)->ReleaseByteArrayElements(env, encoded, in, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, decoded, out, 0);
    return n;
}

JNIEXPORT jint JNICALL F(encodedSizeInBytes)(JNIEnv *env, jobject o, jlong h, jint samples) { return h ? samples / C(h)->frame * C(h)->bytes : -1; }

JNIEXPORT jint JNICALL F(decodedSizeInSamples)(JNIEnv *env, jobject o, jlong h, jint bytes) { return h ? bytes / C(h)->bytes * C(h)->frame : -1; }

JNIEXPORT void JNICALL F(destroyEncoder)(JNIEnv *env, jobject o, jlong h) { speex_encoder_destroy(C(h)->st); speex_bits_destroy(&C(h)->bits); free(C(h)); }

JNIEXPORT void JNICALL F(destroyDecoder)(JNIEnv *env, jobject o, jlong h) { speex_decoder_destroy(C(h)->st); speex_bits_destroy(&C(h)->bits); free(C(h)); }
