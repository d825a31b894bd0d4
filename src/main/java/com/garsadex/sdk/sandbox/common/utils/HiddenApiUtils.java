package com.garsadex.sdk.sandbox.common.utils;

import com.garsadex.sdk.sandbox.log.SandboxLog;

import java.lang.reflect.Method;

/**
 * Lifts the hidden-API restrictions of Android P and later for this process.
 */
public class HiddenApiUtils {

    public static void setHiddenApiExemptions() {
        try {
            // through reflection on reflection, so the call itself is not refused
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Class<?> vmRuntime = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            // getRuntime and setHiddenApiExemptions are looked up through the reflected
            // getDeclaredMethod rather than called directly.
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntime, "getRuntime", null);
            Method setExemptions = (Method) getDeclaredMethod.invoke(vmRuntime, "setHiddenApiExemptions",
                    new Class[]{String[].class});
            // "L" begins every class descriptor, so this one prefix exempts every hidden member.
            setExemptions.invoke(getRuntime.invoke(null), new Object[]{new String[]{"L"}});
        } catch (Throwable e) {
            // A failure is only logged. Later hidden-API calls may then be refused.
            SandboxLog.warning("HiddenApi", "setHiddenApiExemptions failed: " + e);
        }
    }
}
