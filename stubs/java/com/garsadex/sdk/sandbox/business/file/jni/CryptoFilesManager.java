/*
 * Stand-in for the sandbox's native encrypted-file manager (in the product a native library that
 * migrates the sandbox's files to the Android 11 layout). Here no migration is ever pending.
 */
package com.garsadex.sdk.sandbox.business.file.jni;

import android.content.Context;

public class CryptoFilesManager {

    private static final CryptoFilesManager INSTANCE = new CryptoFilesManager();

    public static CryptoFilesManager getInstance() {
        return INSTANCE;
    }

    public boolean isNeedConversionDataOnAndroid11(Context context) {
        return false;
    }

    /**
     * @return true once no migration is running
     */
    public boolean waitingMigratingIfNeed(boolean wait) {
        return true;
    }

    public void doConVersionDataAndMigrate(Context context) {
    }
}
