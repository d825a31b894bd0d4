/*
 * Stand-in for the security SDK's native engine (libsfsdk, loaded by the stand-in
 * SFSecuritySDK.loadSDK). Each JNI function only hands its arguments to the stand-in's Java class
 * com.garsadex.sdk.SFCoreNative and returns its answer; the Java side does the work.
 */
#include <jni.h>
#include <stdarg.h>

static void call_void(JNIEnv *env, const char *name, const char *sig, ...)
{
    jclass cls = (*env)->FindClass(env, "com/garsadex/sdk/SFCoreNative");
    if (cls == NULL) {
        return;
    }
    jmethodID method = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (method == NULL) {
        return;
    }
    va_list args;
    va_start(args, sig);
    (*env)->CallStaticVoidMethodV(env, cls, method, args);
    va_end(args);
}

JNIEXPORT void JNICALL
Java_com_garsadex_sdk_entry_SFLineEntry_startSelectLineNative(JNIEnv *env, jobject thiz, jlong ptr, jstring url)
{
    call_void(env, "lineStartSelect", "(JLjava/lang/String;)V", ptr, url);
}

JNIEXPORT void JNICALL
Java_com_garsadex_sdk_entry_SFLineEntry_cancelNative(JNIEnv *env, jobject thiz, jlong ptr)
{
    call_void(env, "lineCancel", "(J)V", ptr);
}
