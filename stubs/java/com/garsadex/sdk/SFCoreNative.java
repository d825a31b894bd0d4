/*
 * Stand-in: the Java side of the SDK's native engine. The stand-in native library
 * (stubs/native/sfsdk.c) hands the arguments of the project's native methods to these methods.
 * A native pointer is the id of an initialised stand-in SFSecuritySDK.
 */
package com.garsadex.sdk;

import com.garsadex.sdk.utils.SFLogN;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class SFCoreNative {

    private static final String TAG = "SFCoreNative";
    private static final Map<Long, SFSecuritySDK> sInstances = new ConcurrentHashMap<>();
    private static final AtomicLong sNextPtr = new AtomicLong(1);

    static long attach(SFSecuritySDK sdk) {
        long ptr = sNextPtr.getAndIncrement();
        sInstances.put(ptr, sdk);
        return ptr;
    }

    static void detach(long ptr) {
        sInstances.remove(ptr);
    }

    static SFSecuritySDK get(long ptr) {
        SFSecuritySDK sdk = sInstances.get(ptr);
        if (sdk == null) {
            SFLogN.warn2(TAG, "native call ignored", "no sdk for ptr " + ptr);
        }
        return sdk;
    }

    static void lineStartSelect(long ptr, String url) {
        SFSecuritySDK sdk = get(ptr);
        if (sdk != null) {
            sdk.selectLine(url);
        }
    }

    static void lineCancel(long ptr) {
        SFLogN.info(TAG, "line select cancelled, ptr: " + ptr);
    }

    /** The app's last foreground change that the engine heard of. */
    private static volatile String sAppState = "";

    static void appState(String state) {
        SFLogN.info(TAG, "app state: " + state);
        sAppState = state;
    }

    public static String getAppState() {
        return sAppState;
    }
}
