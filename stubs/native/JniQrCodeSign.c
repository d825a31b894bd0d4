/*
 * Stand-in for the payment QR signing library libJniQrCodeSign.so: keeps the parameters it is
 * given and makes codes "qid|token|package|appId|mode|type|timers|timeMs|param|hmac", where hmac is
 * the hex HMAC-SHA256 of everything before it under the kept key.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>

static char *qid, *qkey, *qtoken, *package;
static int qmode;

static const uint32_t K[64] = {
    0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
    0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
    0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
    0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
    0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
    0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
    0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
    0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2};

#define ROR(x, n) (((x) >> (n)) | ((x) << (32 - (n))))

static void block(uint32_t h[8], const uint8_t *p) {
    uint32_t w[64], s[8];
    for (int i = 0; i < 16; i++) w[i] = (uint32_t) p[4 * i] << 24 | p[4 * i + 1] << 16 | p[4 * i + 2] << 8 | p[4 * i + 3];
    for (int i = 16; i < 64; i++)
        w[i] = w[i - 16] + (ROR(w[i - 15], 7) ^ ROR(w[i - 15], 18) ^ (w[i - 15] >> 3)) + w[i - 7]
             + (ROR(w[i - 2], 17) ^ ROR(w[i - 2], 19) ^ (w[i - 2] >> 10));
    memcpy(s, h, sizeof s);
    for (int i = 0; i < 64; i++) {
        uint32_t t1 = s[7] + (ROR(s[4], 6) ^ ROR(s[4], 11) ^ ROR(s[4], 25)) + ((s[4] & s[5]) ^ (~s[4] & s[6])) + K[i] + w[i];
        uint32_t t2 = (ROR(s[0], 2) ^ ROR(s[0], 13) ^ ROR(s[0], 22)) + ((s[0] & s[1]) ^ (s[0] & s[2]) ^ (s[1] & s[2]));
        memmove(s + 1, s, 7 * sizeof(uint32_t));
        s[4] += t1;
        s[0] = t1 + t2;
    }
    for (int i = 0; i < 8; i++) h[i] += s[i];
}

/* SHA-256 of a followed by b. */
static void sha256(const uint8_t *a, size_t alen, const uint8_t *b, size_t blen, uint8_t out[32]) {
    uint32_t h[8] = {0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a, 0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19};
    size_t len = alen + blen, n = (len + 9 + 63) / 64 * 64;
    uint8_t *m = calloc(n, 1);
    memcpy(m, a, alen);
    memcpy(m + alen, b, blen);
    m[len] = 0x80;
    for (int i = 0; i < 8; i++) m[n - 1 - i] = (uint8_t) ((uint64_t) len * 8 >> (8 * i));
    for (size_t i = 0; i < n; i += 64) block(h, m + i);
    free(m);
    for (int i = 0; i < 32; i++) out[i] = h[i / 4] >> (24 - 8 * (i % 4));
}

static void hmac_hex(const char *key, const char *msg, char hex[65]) {
    uint8_t k[64] = {0}, ipad[64], opad[64], inner[32], mac[32];
    size_t klen = strlen(key);
    if (klen > 64) sha256((const uint8_t *) key, klen, NULL, 0, k);
    else memcpy(k, key, klen);
    for (int i = 0; i < 64; i++) {
        ipad[i] = k[i] ^ 0x36;
        opad[i] = k[i] ^ 0x5c;
    }
    sha256(ipad, 64, (const uint8_t *) msg, strlen(msg), inner);
    sha256(opad, 64, inner, 32, mac);
    for (int i = 0; i < 32; i++) sprintf(hex + 2 * i, "%02x", mac[i]);
}

static void keep(JNIEnv *env, char **slot, jstring value) {
    free(*slot);
    *slot = NULL;
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        *slot = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

#define OR_EMPTY(s) ((s) != NULL ? (s) : "")

JNIEXPORT jstring JNICALL Java_brameza_commerce_utils_JniQrCodeSign_QqrInitParam(
        JNIEnv *env, jobject self, jstring id, jstring key, jint mode, jstring token) {
    keep(env, &qid, id);
    keep(env, &qkey, key);
    keep(env, &qtoken, token);
    qmode = mode;
    return (*env)->NewStringUTF(env, "0");
}

JNIEXPORT jstring JNICALL Java_brameza_commerce_utils_JniQrCodeSign_OqrSetPackageName(
        JNIEnv *env, jobject self, jstring appId, jstring name, jstring packageName) {
    keep(env, &package, packageName);
    return (*env)->NewStringUTF(env, "0");
}

JNIEXPORT jstring JNICALL Java_brameza_commerce_utils_JniQrCodeSign_OqrGetQrcode(
        JNIEnv *env, jobject self, jint type, jint timers, jstring appId, jstring param) {
    if (qkey == NULL) return NULL;
    char *app = NULL, *par = NULL;
    keep(env, &app, appId);
    keep(env, &par, param);
    struct timeval now;
    gettimeofday(&now, NULL);
    long long nowMs = (long long) now.tv_sec * 1000 + now.tv_usec / 1000;
    const char *fmt = "%s|%s|%s|%s|%d|%d|%d|%lld|%s";
    int len = snprintf(NULL, 0, fmt, OR_EMPTY(qid), OR_EMPTY(qtoken), OR_EMPTY(package), OR_EMPTY(app), qmode, type, timers, nowMs, OR_EMPTY(par));
    char *code = malloc(len + 66);
    snprintf(code, len + 1, fmt, OR_EMPTY(qid), OR_EMPTY(qtoken), OR_EMPTY(package), OR_EMPTY(app), qmode, type, timers, nowMs, OR_EMPTY(par));
    hmac_hex(qkey, code, code + len + 1);
    code[len] = '|';
    free(app);
    free(par);
    jstring result = (*env)->NewStringUTF(env, code);
    free(code);
    return result;
}
