/* Stand-in for the native library "ssasr" behind com.evrovan.speech.ssasr.Engine (the offline ASR/TTS engine; no
 * Debian library stands for it): a plain engine that accepts everything and recognises and speaks nothing. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define F(name) Java_com_evrovan_speech_ssasr_Engine_##name

JNIEXPORT jint JNICALL F(init)(JNIEnv *env, jclass c, jstring initData) { return 0; }
JNIEXPORT void JNICALL F(cleanup)(JNIEnv *env, jclass c) { }
JNIEXPORT jlong JNICALL F(createEngine)(JNIEnv *env, jclass c) { return (jlong) (intptr_t) calloc(1, 16); }
JNIEXPORT void JNICALL F(releaseEngine)(JNIEnv *env, jclass c, jlong h) { free((void *) (intptr_t) h); }
JNIEXPORT void JNICALL F(asrClose)(JNIEnv *env, jclass c, jlong h) { }
JNIEXPORT void JNICALL F(asrStop)(JNIEnv *env, jclass c, jlong h) { }
JNIEXPORT jint JNICALL F(doIdle)(JNIEnv *env, jclass c, jlong h) { return 0; }
JNIEXPORT void JNICALL F(ttsClose)(JNIEnv *env, jclass c, jlong h) { }
JNIEXPORT void JNICALL F(ttsStop)(JNIEnv *env, jclass c, jlong h) { }
JNIEXPORT jint JNICALL F(ttsInit)(JNIEnv *env, jclass c, jlong h, jstring text) { return 0; }
JNIEXPORT jint JNICALL F(processSoundData)(JNIEnv *env, jclass c, jlong h, jshortArray data, jint size) { return 0; }
