/*
 * Stand-in for the scale vendor's native protocol library libSocProtocol, which can't be had.
 * Only the members that the app calls: getDataCrc and packageScaleCmd of
 * com.android.bt.scale.protocol.ProtocolNative.
 * getDataCrc gives a CRC-16 (polynomial 0xA001 reflected, start 0xFFFF) of the bytes that the
 * hex string spells, as 4 upper-case hex digits; packageScaleCmd gives "504D" + hex + crc, or
 * "packageCmdError" for text that isn't hex.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>

static int hex_value(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

/* Writes the CRC of hex into out (5 chars); returns 0, or -1 when hex isn't whole bytes of hex. */
static int crc_of_hex(const char *hex, char *out) {
    size_t len = strlen(hex);
    unsigned int crc = 0xFFFF;
    if (len % 2 != 0) return -1;
    for (size_t i = 0; i < len; i += 2) {
        int hi = hex_value(hex[i]), lo = hex_value(hex[i + 1]);
        if (hi < 0 || lo < 0) return -1;
        crc ^= (unsigned int) (hi << 4 | lo);
        for (int bit = 0; bit < 8; bit++) {
            crc = (crc & 1) ? (crc >> 1) ^ 0xA001 : crc >> 1;
        }
    }
    snprintf(out, 5, "%04X", crc & 0xFFFF);
    return 0;
}

JNIEXPORT jstring JNICALL
Java_com_android_bt_scale_protocol_ProtocolNative_getDataCrc(JNIEnv *env, jclass cls, jstring in) {
    char crc[5];
    const char *hex;
    int result;
    if (in == NULL) return NULL;
    hex = (*env)->GetStringUTFChars(env, in, NULL);
    result = crc_of_hex(hex, crc);
    (*env)->ReleaseStringUTFChars(env, in, hex);
    return result == 0 ? (*env)->NewStringUTF(env, crc) : NULL;
}

JNIEXPORT jstring JNICALL
Java_com_android_bt_scale_protocol_ProtocolNative_packageScaleCmd(JNIEnv *env, jclass cls, jstring in) {
    char crc[5];
    const char *hex;
    char *frame;
    jstring out;
    if (in == NULL) return (*env)->NewStringUTF(env, "packageCmdError");
    hex = (*env)->GetStringUTFChars(env, in, NULL);
    if (crc_of_hex(hex, crc) != 0) {
        (*env)->ReleaseStringUTFChars(env, in, hex);
        return (*env)->NewStringUTF(env, "packageCmdError");
    }
    frame = malloc(strlen(hex) + 9);
    sprintf(frame, "504D%s%s", hex, crc);
    (*env)->ReleaseStringUTFChars(env, in, hex);
    out = (*env)->NewStringUTF(env, frame);
    free(frame);
    return out;
}
