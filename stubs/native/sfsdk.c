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

/*
 * Bridge, file download, push, cross-process and enhanced-auth parts: handed to the stand-in's
 * Java class com.garsadex.sdk.SFNativeParts.
 */
static jmethodID parts_method(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
    *cls = (*env)->FindClass(env, "com/garsadex/sdk/SFNativeParts");
    return *cls == NULL ? NULL : (*env)->GetStaticMethodID(env, *cls, name, sig);
}

#define PARTS_CALL(TYPE, KIND, FAIL) \
    jclass cls; \
    jmethodID method = parts_method(env, &cls, name, sig); \
    if (method == NULL) { \
        return FAIL; \
    } \
    va_list args; \
    va_start(args, sig); \
    TYPE result = (*env)->CallStatic##KIND##MethodV(env, cls, method, args); \
    va_end(args); \
    return result;

static void parts_void(JNIEnv *env, const char *name, const char *sig, ...)
{
    jclass cls;
    jmethodID method = parts_method(env, &cls, name, sig);
    if (method == NULL) {
        return;
    }
    va_list args;
    va_start(args, sig);
    (*env)->CallStaticVoidMethodV(env, cls, method, args);
    va_end(args);
}

static jboolean parts_bool(JNIEnv *env, const char *name, const char *sig, ...) { PARTS_CALL(jboolean, Boolean, JNI_FALSE) }
static jlong parts_long(JNIEnv *env, const char *name, const char *sig, ...) { PARTS_CALL(jlong, Long, 0) }
static jobject parts_object(JNIEnv *env, const char *name, const char *sig, ...) { PARTS_CALL(jobject, Object, NULL) }

#define STR "Ljava/lang/String;"
#define OBJ "Ljava/lang/Object;"

/* com.garsadex.sdk.atrust.SFBridge */
JNIEXPORT void JNICALL
Java_com_garsadex_sdk_atrust_SFBridge_initBridgeNative(JNIEnv *env, jobject thiz, jlong ptr)
{
    parts_void(env, "bridgeInit", "(" OBJ "J)V", thiz, ptr);
}

JNIEXPORT void JNICALL
Java_com_garsadex_sdk_atrust_SFBridge_enableSubscribeMessageNative(JNIEnv *env, jobject thiz)
{
    parts_void(env, "bridgeEnableSubscribe", "(" OBJ ")V", thiz);
}

JNIEXPORT void JNICALL
Java_com_garsadex_sdk_atrust_SFBridge_dispatchNative(JNIEnv *env, jobject thiz, jstring module, jstring method,
                                                     jstring params, jobject callback)
{
    parts_void(env, "bridgeDispatch", "(" OBJ STR STR STR OBJ ")V", thiz, module, method, params, callback);
}

/* com.garsadex.sdk.atrust.nativeFileDownload.DownloadRequest */
JNIEXPORT jlong JNICALL
Java_com_garsadex_sdk_atrust_nativeFileDownload_DownloadRequest_download(JNIEnv *env, jobject thiz, jobject params,
                                                                         jobject callback, jobject progress)
{
    return parts_long(env, "download", "(Lcom/garsadex/sdk/atrust/nativeFileDownload/DownloadParams;" OBJ OBJ ")J",
                      params, callback, progress);
}

JNIEXPORT void JNICALL
Java_com_garsadex_sdk_atrust_nativeFileDownload_DownloadRequest_cancel(JNIEnv *env, jobject thiz, jlong request)
{
    parts_void(env, "downloadCancel", "(J)V", request);
}

JNIEXPORT void JNICALL
Java_com_garsadex_sdk_atrust_nativeFileDownload_DownloadRequest_destroy(JNIEnv *env, jobject thiz, jlong request)
{
    parts_void(env, "downloadDestroy", "(J)V", request);
}

/* com.garsadex.atrust.JNIBridge.NativeNotificationDispatcher */
JNIEXPORT void JNICALL
Java_com_garsadex_atrust_JNIBridge_NativeNotificationDispatcher_notifyClickedEvent(JNIEnv *env, jobject thiz,
        jstring title, jstring content, jstring customContent, jint badgeNumber, jstring selfContent)
{
    parts_void(env, "pushClicked", "(" STR STR STR "I" STR ")V", title, content, customContent, badgeNumber, selfContent);
}

JNIEXPORT void JNICALL
Java_com_garsadex_atrust_JNIBridge_NativeNotificationDispatcher_notifyPushEnableEvent(JNIEnv *env, jobject thiz,
        jboolean channelPermission, jboolean notificationPermission)
{
    parts_void(env, "pushEnable", "(ZZ)V", channelPermission, notificationPermission);
}

JNIEXPORT void JNICALL
Java_com_garsadex_atrust_JNIBridge_NativeNotificationDispatcher_notifyReceivedEvent(JNIEnv *env, jobject thiz,
        jstring title, jstring content, jint badgeNumber)
{
    parts_void(env, "pushReceived", "(" STR STR "I)V", title, content, badgeNumber);
}

JNIEXPORT void JNICALL
Java_com_garsadex_atrust_JNIBridge_NativeNotificationDispatcher_setPushToken(JNIEnv *env, jobject thiz, jstring token)
{
    parts_void(env, "pushToken", "(" STR ")V", token);
}

/* com.garsadex.sdk.entry.SFEnhanceAuthEntry */
JNIEXPORT void JNICALL
Java_com_garsadex_sdk_entry_SFEnhanceAuthEntry_destoryInstanceNative(JNIEnv *env, jobject thiz, jlong ptr)
{
    parts_void(env, "enhanceDestroy", "(J)V", ptr);
}

JNIEXPORT void JNICALL
Java_com_garsadex_sdk_entry_SFEnhanceAuthEntry_cancelNative(JNIEnv *env, jobject thiz, jlong ptr)
{
    parts_void(env, "enhanceCancel", "(J)V", ptr);
}

JNIEXPORT void JNICALL
Java_com_garsadex_sdk_entry_SFEnhanceAuthEntry_setAuthResultListenerNative(JNIEnv *env, jobject thiz, jlong ptr,
                                                                           jobject listener)
{
    parts_void(env, "enhanceSetAuthResultListener", "(J" OBJ ")V", ptr, listener);
}

JNIEXPORT jboolean JNICALL
Java_com_garsadex_sdk_entry_SFEnhanceAuthEntry_doSecondaryAuthNative(JNIEnv *env, jobject thiz, jlong ptr,
                                                                     jint authType, jobject authInfo)
{
    return parts_bool(env, "enhanceDoSecondaryAuth", "(JILjava/util/HashMap;)Z", ptr, authType, authInfo);
}

JNIEXPORT void JNICALL
Java_com_garsadex_sdk_entry_SFEnhanceAuthEntry_reGetRandCodeNative(JNIEnv *env, jobject thiz, jlong ptr, jobject listener)
{
    parts_void(env, "enhanceReGetRandCode", "(J" OBJ ")V", ptr, listener);
}

JNIEXPORT void JNICALL
Java_com_garsadex_sdk_entry_SFEnhanceAuthEntry_reGetSmsCodeNative(JNIEnv *env, jobject thiz, jlong ptr, jobject listener)
{
    parts_void(env, "enhanceReGetSmsCode", "(J" OBJ ")V", ptr, listener);
}

/* com.garsadex.sdk.entry.SFMultiProcessesEntry */
JNIEXPORT void JNICALL
Java_com_garsadex_sdk_entry_SFMultiProcessesEntry_initNative(JNIEnv *env, jobject thiz, jlong ptr)
{
    parts_void(env, "multiProcessesInit", "(" OBJ "J)V", thiz, ptr);
}

JNIEXPORT void JNICALL
Java_com_garsadex_sdk_entry_SFMultiProcessesEntry_doMultiProcessesActionNative(JNIEnv *env, jobject thiz, jlong ptr,
                                                                               jstring topic, jstring content)
{
    parts_void(env, "multiProcessesAction", "(J" STR STR ")V", ptr, topic, content);
}

JNIEXPORT jboolean JNICALL
Java_com_garsadex_sdk_entry_SFMultiProcessesEntry_isBroadcastFlag(JNIEnv *env, jobject thiz, jlong ptr, jstring flag)
{
    return parts_bool(env, "multiProcessesIsFlag", "(J" STR ")Z", ptr, flag);
}

JNIEXPORT jstring JNICALL
Java_com_garsadex_sdk_entry_SFMultiProcessesEntry_getBroadcastEncodeFlag(JNIEnv *env, jobject thiz, jlong ptr)
{
    return (jstring) parts_object(env, "multiProcessesFlag", "(J)" STR, ptr);
}

/* com.garsadex.sdk.storageipc.ProcessMsgManager */
JNIEXPORT void JNICALL
Java_com_garsadex_sdk_storageipc_ProcessMsgManager_notifyNativeProcessListener(JNIEnv *env, jclass clazz, jstring msg)
{
    parts_void(env, "processMsg", "(" STR ")V", msg);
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

static void app_state(JNIEnv *env, const char *state)
{
    call_void(env, "appState", "(Ljava/lang/String;)V", (*env)->NewStringUTF(env, state));
}

JNIEXPORT void JNICALL
Java_com_garsadex_sdk_lifecyclemonitor_ActivityLifeManager_becomeFront(JNIEnv *env, jclass cls)
{
    app_state(env, "becomeFront");
}

JNIEXPORT void JNICALL
Java_com_garsadex_sdk_lifecyclemonitor_ActivityLifeManager_becomeBack(JNIEnv *env, jclass cls)
{
    app_state(env, "becomeBack");
}

JNIEXPORT void JNICALL
Java_com_garsadex_sdk_lifecyclemonitor_ActivityLifeManager_didBecomeFront(JNIEnv *env, jclass cls)
{
    app_state(env, "didBecomeFront");
}

JNIEXPORT void JNICALL
Java_com_garsadex_sdk_lifecyclemonitor_ActivityLifeManager_willBecomeBack(JNIEnv *env, jclass cls)
{
    app_state(env, "willBecomeBack");
}
