package com.garsadex.sdk.sandbox.common.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

/**
 * Checks of the app's storage.
 */
public class StorageUtils {

    /**
     * @return whether the app sees shared storage through the documents provider rather than as
     * plain files (scoped storage: Android 10 on, unless the app is a legacy storage app)
     */
    public static boolean isScopedStorage(Context context) {
        // A null context gives false. The && stops before isExternalStorageLegacy on releases
        // below Q, which lack it.
        return context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy();
    }
}
