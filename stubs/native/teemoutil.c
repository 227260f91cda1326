/* Stand-in for the native library "teemoutil" behind com.evrovan.upd.x1.utils.NativeUtils (request signing and
 * the app's own encryption; the real key and scheme are not public): a plain pass-through. e() returns the url
 * with its parameters, sorted by name and percent-encoded, and no signature; encrypt and decrypt return their input. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define F(name) Java_com_evrovan_upd_x1_utils_NativeUtils_##name

typedef struct { char *key, *value; int len; } Param;

static int by_key(const void *a, const void *b) { return strcmp(((const Param *) a)->key, ((const Param *) b)->key); }

static char *grow(char *s, size_t *n, size_t *cap, const char *add, size_t len) {
    if (*n + len + 1 > *cap) { *cap = (*n + len + 1) * 2; s = realloc(s, *cap); }
    memcpy(s + *n, add, len);
    *n += len;
    s[*n] = 0;
    return s;
}

static char *encoded(char *s, size_t *n, size_t *cap, const char *v, int len) {
    char esc[4];
    for (int i = 0; i < len; i++) {
        unsigned char ch = v[i];
        if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9') || strchr("-_.~", ch)) {
            s = grow(s, n, cap, (const char *) &ch, 1);
        } else {
            snprintf(esc, sizeof esc, "%%%02X", ch);
            s = grow(s, n, cap, esc, 3);
        }
    }
    return s;
}

JNIEXPORT jstring JNICALL F(e)(JNIEnv *env, jclass c, jstring url, jobject headers, jint environment) {
    jclass mapClass = (*env)->GetObjectClass(env, headers);
    jobject keySet = (*env)->CallObjectMethod(env, headers, (*env)->GetMethodID(env, mapClass, "keySet", "()Ljava/util/Set;"));
    jobjectArray keys = (*env)->CallObjectMethod(env, keySet, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, keySet), "toArray", "()[Ljava/lang/Object;"));
    jmethodID get = (*env)->GetMethodID(env, mapClass, "get", "(Ljava/lang/Object;)Ljava/lang/Object;");
    int count = (*env)->GetArrayLength(env, keys);
    Param *params = calloc(count + 1, sizeof *params);
    for (int i = 0; i < count; i++) {
        jstring key = (*env)->GetObjectArrayElement(env, keys, i);
        jbyteArray value = (*env)->CallObjectMethod(env, headers, get, key);
        const char *k = (*env)->GetStringUTFChars(env, key, NULL);
        params[i].key = strdup(k);
        (*env)->ReleaseStringUTFChars(env, key, k);
        params[i].len = value ? (*env)->GetArrayLength(env, value) : 0;
        params[i].value = malloc(params[i].len + 1);
        if (value) (*env)->GetByteArrayRegion(env, value, 0, params[i].len, (jbyte *) params[i].value);
    }
    qsort(params, count, sizeof *params, by_key);

    size_t qn = 0, qcap = 64;
    char *query = calloc(qcap, 1);
    const char *u = (*env)->GetStringUTFChars(env, url, NULL);
    if (*u) query = grow(query, &qn, &qcap, u, strlen(u)), query = grow(query, &qn, &qcap, strchr(u, '?') ? "&" : "?", 1);
    (*env)->ReleaseStringUTFChars(env, url, u);
    for (int i = 0; i < count; i++) {
        if (i) query = grow(query, &qn, &qcap, "&", 1);
        query = encoded(query, &qn, &qcap, params[i].key, strlen(params[i].key));
        query = grow(query, &qn, &qcap, "=", 1);
        query = encoded(query, &qn, &qcap, params[i].value, params[i].len);
        free(params[i].key);
        free(params[i].value);
    }
    free(params);

    jstring result = (*env)->NewStringUTF(env, query);
    free(query);
    return result;
}

JNIEXPORT jstring JNICALL F(encrypt)(JNIEnv *env, jclass c, jstring data, jint type) { return data; }
JNIEXPORT jstring JNICALL F(decrypt)(JNIEnv *env, jclass c, jstring data, jint type) { return data; }
JNIEXPORT jbyteArray JNICALL F(encryptByte)(JNIEnv *env, jclass c, jbyteArray data, jint type) { return data; }
JNIEXPORT jbyteArray JNICALL F(decryptByte)(JNIEnv *env, jclass c, jbyteArray data, jint type) { return data; }
