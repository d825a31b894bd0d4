/*
 * Stand-in for the sandbox's native encrypted-file manager (in the product a native library that
 * hooks the app's file calls, keeps the sandbox's files encrypted and migrates them to the
 * Android 11 layout). Here no migration is ever pending, the file hook only takes the file
 * config, and a file counts as encrypted when it begins with the engine's header.
 */
package com.garsadex.sdk.sandbox.business.file.jni;

import android.content.Context;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class CryptoFilesManager {

    /** the header that the engine writes at the start of each file it encrypts */
    public static final byte[] HEADER = "GSDXCRYPT1".getBytes(StandardCharsets.US_ASCII);

    private static final CryptoFilesManager INSTANCE = new CryptoFilesManager();

    private com.garsadex.sdk.sandbox.config.FileConfig fileConfig;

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

    public void installFileHook(Context context, com.garsadex.sdk.sandbox.config.FileConfig config) {
        fileConfig = config;
    }

    public void onPolicyUpdated(com.garsadex.sdk.sandbox.config.FileConfig config) {
        fileConfig = config;
    }

    /**
     * @return whether the file hook is installed with isolation on
     */
    public boolean isFileIsolateEnabled() {
        return fileConfig != null && fileConfig.isEnabled();
    }

    /**
     * @return whether the open file begins with the engine's header (read without moving the
     * file's position)
     */
    public static boolean nativeIsRemoteFileEncrypted(FileDescriptor fd, boolean fileIsolateEnabled) {
        try {
            ByteBuffer head = ByteBuffer.allocate(HEADER.length);
            new FileInputStream(fd).getChannel().read(head, 0);
            return Arrays.equals(head.array(), HEADER);
        } catch (Exception e) {
            return false;
        }
    }
}
