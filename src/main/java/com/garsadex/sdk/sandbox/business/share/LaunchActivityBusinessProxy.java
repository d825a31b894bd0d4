/*
 * Intercepts activity launches inside the sandbox and, when a launched intent could be opened by
 * one specific package, tags it with extras describing the file it carries. initBusiness registers
 * five handlers on hookTarget for the startActivity family and, from API 29, one on
 * instrumentationHook for execStartActivity. Each handler takes the Intent from the call's
 * arguments and passes it to handleLaunchAppEvent before calling super.handleCall with the same
 * arguments. isFileBrowserIntent filters the intent; handleFileBrowserIntent then opens the data
 * or stream Uri read-only, asks CryptoFilesManager whether the content is encrypted, and writes
 * that result, a version, the host package name and the display name into the intent.
 */
package com.garsadex.sdk.sandbox.business.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.sandbox.business.file.jni.CryptoFilesManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;

public class LaunchActivityBusinessProxy extends com.garsadex.sdk.sandbox.common.BaseBusiness {
    /**
     * Receives the five startActivity-family handlers; when it is null, initBusiness registers
     * only the execStartActivity handler.
     */
    public com.garsadex.sdk.sandbox.hook.am.ActivityManagerHook hookTarget;
    public PackageManager packageManager;
    /**
     * Receives the execStartActivity handler, which is registered only on API 29 and above.
     */
    public com.garsadex.sdk.sandbox.hook.instrumentation.InstrumentationHook instrumentationHook;
    /**
     * May be null. Only the execStartActivity handler calls it, for every call that handler
     * receives and before the method name is checked.
     */
    public HookCallback callback;

    public LaunchActivityBusinessProxy(com.garsadex.sdk.sandbox.hook.instrumentation.InstrumentationHook instrumentationHook,
                                       com.garsadex.sdk.sandbox.hook.am.ActivityManagerHook service,
                                       PackageManager packageManager,
                                       LaunchActivityBusinessProxy.HookCallback callback) {
        this.hookTarget = service;
        this.packageManager = packageManager;
        this.instrumentationHook = instrumentationHook;
        this.callback = callback;
    }

    /**
     * Does nothing below API level 29. From 29 on, execStartActivity is also routed through
     * instrumentationHook, because the hooks on hookTarget are not the only launch path there.
     */
    private void hookExecStartActivity() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        } else {
            this.instrumentationHook.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {
                public String getMethodName() {
                    return "execStartActivity";
                }

                @Override
                public boolean isEnabled() {
                    return LaunchActivityBusinessProxy.this.isHookEnabled();
                }

                @Override
                public Object handleCall(Object proxy, Method method, Object... args) {
                    com.garsadex.sdk.sandbox.log.SandboxLog.info("LaunchActivityBusinessProxy", "android 10 execStartActivity");
                    String methodName = method.getName();

                    // The callback sees the raw arguments before the intent has any extras added.
                    if (callback != null) {
                        callback.invoke(proxy, method, args);
                    }

                    // Only tags the intent when the intercepted method really is
                    // execStartActivity; any other method reaches super.handleCall untouched.
                    if (methodName.equals(getMethodName())) {
                        // The intent is the fifth argument of execStartActivity
                        Intent intent = (Intent) args[4];
                        LaunchActivityBusinessProxy.this.handleLaunchAppEvent(intent);
                        com.garsadex.sdk.sandbox.log.SandboxLog.info("LaunchActivityBusinessProxy", "hook execStartActivity success");
                    }
                    // args still holds the same Intent object that was just tagged, so the extras
                    // are present when super.handleCall receives the arguments.
                    return super.handleCall(proxy, method, args);
                }

            });
        }
    }

    private void hookStartActivity() {
        if (this.hookTarget == null) {
            return;
        }

        this.hookTarget.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {
            public String getMethodName() {
                return "startActivity";
            }

            @Override
            public boolean isEnabled() {
                return LaunchActivityBusinessProxy.this.isHookEnabled();
            }

            @Override
            public Object handleCall(Object proxy, Method method, Object... args) {
                // Runs before super.handleCall so that extras added to the intent are already in
                // args when that call receives them. The other four startActivity variants below
                // follow the same pattern.
                LaunchActivityBusinessProxy.this.handleStartActivityEvent(args);
                return super.handleCall(proxy, method, args);
            }
        });
    }

    private void hookStartActivityAndWait() {
        if (this.hookTarget == null) {
            return;
        }

        this.hookTarget.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {
            public String getMethodName() {
                return "startActivityAndWait";
            }

            @Override
            public boolean isEnabled() {
                return LaunchActivityBusinessProxy.this.isHookEnabled();
            }

            @Override
            public Object handleCall(Object proxy, Method method, Object... args) {
                LaunchActivityBusinessProxy.this.handleStartActivityEvent(args);
                return super.handleCall(proxy, method, args);
            }
        });
    }

    private void hookStartActivityAsCaller() {
        if (this.hookTarget == null) {
            return;
        }

        this.hookTarget.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {
            public String getMethodName() {
                return "startActivityAsCaller";
            }

            @Override
            public boolean isEnabled() {
                return LaunchActivityBusinessProxy.this.isHookEnabled();
            }

            @Override
            public Object handleCall(Object proxy, Method method, Object... args) {
                LaunchActivityBusinessProxy.this.handleStartActivityEvent(args);
                return super.handleCall(proxy, method, args);
            }
        });
    }

    private void hookStartActivityAsUser() {
        if (this.hookTarget == null) {
            return;
        }

        this.hookTarget.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {
            public String getMethodName() {
                return "startActivityAsUser";
            }

            @Override
            public boolean isEnabled() {
                return LaunchActivityBusinessProxy.this.isHookEnabled();
            }

            @Override
            public Object handleCall(Object proxy, Method method, Object... args) {
                LaunchActivityBusinessProxy.this.handleStartActivityEvent(args);
                return super.handleCall(proxy, method, args);
            }
        });
    }

    private void hookStartActivityWithConfig() {
        if (this.hookTarget == null) {
            return;
        }

        this.hookTarget.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {
            public String getMethodName() {
                return "startActivityWithConfig";
            }

            @Override
            public boolean isEnabled() {
                return LaunchActivityBusinessProxy.this.isHookEnabled();
            }

            @Override
            public Object handleCall(Object proxy, Method method, Object... args) {
                LaunchActivityBusinessProxy.this.handleStartActivityEvent(args);
                return super.handleCall(proxy, method, args);
            }
        });
    }

    private void handleLaunchAppEvent(Intent intent) {
        if (intent == null) {
            com.garsadex.sdk.sandbox.log.SandboxLog.warn("LaunchActivityBusinessProxy",
                    "handleLaunchAppEvent do nothing", "intent is null");
            return;
        }

        com.garsadex.sdk.sandbox.log.SandboxLog.info("LaunchActivityBusinessProxy",
                "handleLaunchAppEvent called, intent: " + intent);

        if (isFileBrowserIntent(intent)) {
            this.handleFileBrowserIntent(intent);
        } else {
            com.garsadex.sdk.sandbox.log.SandboxLog.info("LaunchActivityBusinessProxy", "not target file intent, ignored");
        }
    }

    // An intent is handled when the aTrust app can resolve it
    private boolean isFileBrowserIntent(Intent intent) {
        if (intent == null) {
            return false;
        }

        try {
            PackageManager packageManager = GarsadexCore.getContext().getPackageManager();
            // Works on a copy so that setPackage does not restrict the intent that is actually
            // launched.
            Intent intentForTest = new Intent(intent);
            intentForTest.setPackage("com.garsadex.atrust");

            // resolveActivity returns null when no activity in that package matches the intent's
            // action, data and type, so intents bound for other apps are left alone.
            if (intentForTest.resolveActivity(packageManager) != null) {
                com.garsadex.sdk.sandbox.log.SandboxLog.info("LaunchActivityBusinessProxy", "isFileBrowserIntent, need handle");
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            com.garsadex.sdk.sandbox.log.SandboxLog.warn("LaunchActivityBusinessProxy",
                    "isFileBrowserIntent failed", "exception happens", e);
            return false;
        }
    }

    private void handleFileBrowserIntent(Intent intent) {
        com.garsadex.sdk.sandbox.log.SandboxLog.info("LaunchActivityBusinessProxy", "handleFileBrowserIntent called");

        // The data Uri takes priority. EXTRA_STREAM, as used by share intents, is consulted only
        // when there is no data Uri.
        Uri fileUri = intent.getData();
        if (fileUri == null && intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            try {
                fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            } catch (Exception e) {
                com.garsadex.sdk.sandbox.log.SandboxLog.warn("LaunchActivityBusinessProxy",
                        "getParcelableExtra failed", "exception happens, ignored", e);
            }
        }

        // With neither source present there is no file to inspect, and the intent is left
        // unchanged.
        if (fileUri == null) {
            com.garsadex.sdk.sandbox.log.SandboxLog.debug("LaunchActivityBusinessProxy",
                    "intent getData failed", "intent not contain uri");
            return;
        }

        ParcelFileDescriptor pfd = null;
        try {
            String fileName = getFileName(GarsadexCore.getContext(), fileUri);
            // The descriptor is opened read-only and only to inspect the content; the finally
            // block closes it whatever happens.
            pfd = GarsadexCore.getContext().getContentResolver().openFileDescriptor(fileUri, "r");
            long fileSize = pfd.getStatSize();

            com.garsadex.sdk.sandbox.log.SandboxLog.info("LaunchActivityBusinessProxy",
                    "handleFileBrowserIntent fileSize: " + fileSize + ", fileName: " + fileName);

            FileDescriptor fd = pfd.getFileDescriptor();

            // The isolation flag is passed to the native check together with the descriptor, so
            // the encryption verdict depends on both.
            boolean isFileIsolateEnabled = CryptoFilesManager.getInstance().isFileIsolateEnabled();

            com.garsadex.sdk.sandbox.log.SandboxLog.info("LaunchActivityBusinessProxy",
                    "Current App isFileIsolateEnabled: " + isFileIsolateEnabled);

            boolean isEncrypted = CryptoFilesManager.nativeIsRemoteFileEncrypted(fd, isFileIsolateEnabled);

            com.garsadex.sdk.sandbox.log.SandboxLog.info("LaunchActivityBusinessProxy",
                    "file: " + fileUri.getPath() + " is Encrypted: " + isEncrypted);

            // These four puts are the last steps of the block. An exception anywhere earlier
            // leaves the intent with none of the extras, while the launch itself still goes on.
            intent.putExtra("key_com.garsadex.file.encrypted", isEncrypted);
            intent.putExtra("key_com.garsadex.file.intent.version", 1);
            intent.putExtra("key_com.garsadex.file.intent.package.name", GarsadexCore.getPackageName());
            intent.putExtra("key_com.garsadex.file.intent.file.name", fileName);
        } catch (Exception e) {
            com.garsadex.sdk.sandbox.log.SandboxLog.warn("LaunchActivityBusinessProxy",
                    "openFileDescriptor failed", "exception happens", e);
        } finally {
            // Close failures are ignored because by then the extras are either written or the
            // attempt has already failed.
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Prefers the provider's display name for content Uris and falls back to the last segment of
     * the Uri path. For example, a path of /docs/report.pdf gives report.pdf, because the cut
     * falls after the last separator at index 5.
     */
    public static String getFileName(Context context, Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            // Fall back to the last path segment
            result = uri.getPath();
            int cut = result.lastIndexOf(File.separator);
            // A path without any separator is returned whole.
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    @Override
    public void initBusiness() {
        com.garsadex.sdk.sandbox.log.SandboxLog.info("LaunchActivityBusinessProxy", "initBusiness");
        this.hookStartActivity();
        this.hookStartActivityAsCaller();
        this.hookStartActivityAsUser();
        this.hookStartActivityAndWait();
        this.hookStartActivityWithConfig();
        // Registered last. It is a no-op below API 29, so older devices rely only on the five
        // hooks above.
        this.hookExecStartActivity();
    }

    private void handleStartActivityEvent(Object... objArr) {
        Intent intent;

        // A null argument array leaves nothing to inspect.
        if (objArr == null) {
            com.garsadex.sdk.sandbox.log.SandboxLog.warn("LaunchActivityBusinessProxy",
                    "handleStartActivityEvent donothing", "objArr is null");
            return;
        }

        // The position of the intent argument depends on the platform
        if (com.garsadex.sdk.sandbox.common.utils.VersionUtils.hasCallingPackageInStartActivity()) {
            // The length check guards the index read below. For example, a two-element array is
            // rejected here instead of throwing.
            if (objArr.length < 3) {
                com.garsadex.sdk.sandbox.log.SandboxLog.warn("LaunchActivityBusinessProxy",
                        "handleStartActivityEvent donothing", "objArr length is invalid: " + objArr.length);
                return;
            }

            // When the calling package is passed, the intent shifts one slot to index 2; otherwise
            // it sits at index 1.
            intent = (Intent) objArr[2];
        } else {
            if (objArr.length < 2) {
                com.garsadex.sdk.sandbox.log.SandboxLog.warn("LaunchActivityBusinessProxy",
                        "handleStartActivityEvent donothing", "objArr length is invalid: " + objArr.length);
                return;
            }

            intent = (Intent) objArr[1];
        }

        handleLaunchAppEvent(intent);
    }

    public boolean isHookEnabled() {
        // Every handler consults this method, so returning true keeps all six hooks active
        // whenever they are registered.
        return true;
    }

    /**
     * Lets the creator observe execStartActivity calls, receiving the proxy, the method and the
     * raw arguments.
     */
    public interface HookCallback {
        void invoke(Object proxy, Method method, Object... args);
    }

}
