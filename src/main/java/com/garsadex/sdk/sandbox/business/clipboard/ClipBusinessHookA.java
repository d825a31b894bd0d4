/*
 * Intercepts calls on a hooked clipboard service and answers them from a DefaultClipBusiness
 * handler, keyed by the sandbox context's package name. getInstance builds one shared instance.
 * Its constructor reads the "clipboard" config and the flags of its "hook_all" entry, and
 * initBusiness then registers a single method handler under that name on the hooked service. The
 * handler dispatches on the called method's name: reads are served from clipHandler, and some
 * writes are copied into it. Bit 0 of hookAllFlags decides whether writes also reach the real
 * service or just return true.
 */
package com.garsadex.sdk.sandbox.business.clipboard;

import android.content.ClipData;
import android.content.Context;

import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.base.mirror.clip.IClipboardService;
import com.garsadex.sdk.sandbox.business.ConfigManager;

import java.lang.reflect.Method;

public class ClipBusinessHookA extends com.garsadex.sdk.sandbox.common.BaseBusiness {
    public static ClipBusinessHookA instance = null;
    public com.garsadex.sdk.sandbox.hook.clipboard.SamsungClipboardHook hookedService;
    public Context context;
    public DefaultClipBusiness clipHandler;
    public com.garsadex.sdk.sandbox.config.ModuleConfig config;
    /**
     * Stays 0 when there is no config or no "hook_all" entry, which leaves bit 0 clear, so the
     * write methods below return true instead of reaching the real service.
     */
    public int hookAllFlags = 0;

    public ClipBusinessHookA(DefaultClipBusiness handler, com.garsadex.sdk.sandbox.hook.clipboard.SamsungClipboardHook hookedService) {
        this.hookedService = hookedService;
        this.clipHandler = handler;
        this.config = ConfigManager.getConfig("clipboard");
        if (this.config != null && this.config.getEntry("hook_all") != null) {
            this.hookAllFlags = this.config.getEntry("hook_all").getFlags();
        }
        // The context is fetched once here, and its package name is the key passed on every read
        // and write to clipHandler.
        this.context = SandboxManager.getContext();
    }

    /**
     * Only the first call constructs the instance; later calls return it and ignore their
     * arguments, so a different handler or service passed afterwards has no effect.
     */
    public static ClipBusinessHookA getInstance(DefaultClipBusiness handler, com.garsadex.sdk.sandbox.hook.clipboard.SamsungClipboardHook hookedService) {
        synchronized (ClipBusinessHookA.class) {
            if (instance == null) {
                instance = new ClipBusinessHookA(handler, hookedService);
            }
        }
        return instance;
    }

    @Override // com.garsadex.sdk.sandbox.common.BaseBusiness
    public void initBusiness() {
        // Without a hooked service nothing is registered, and this class intercepts no calls.
        if (this.hookedService != null) {
            this.hookedService.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {
                @Override // com.garsadex.sdk.sandbox.hook.handler.MethodHandler
                public String getMethodName() {
                    return "hook_all";
                }

                @Override // com.garsadex.sdk.sandbox.hook.handler.MethodHandler
                public boolean isEnabled() {
                    // Whether this interceptor is active is decided by the config under the same
                    // "hook_all" name, separate from the bit flags; without a config it is off.
                    return ClipBusinessHookA.this.config != null && ClipBusinessHookA.this.config.isMethodEnable(getMethodName());
                }

                @Override // com.garsadex.sdk.sandbox.hook.handler.MethodHandler
                public Object handleCall(Object who, Method method, Object... args) {
                    try {
                        String methodName = method.getName();
                        com.garsadex.sdk.sandbox.log.SandboxLog.debug("SangsunClipBusiness", "invoke " + methodName);
                        // The service's own isEnabled method is answered with false and never
                        // forwarded.
                        if (methodName.equals("isEnabled")) {
                            return Boolean.FALSE;
                        }
                        // When bit 0 of the hook_all flags is set, calls are still forwarded to the real service
                        if (methodName.equals("setData")) {
                            // Example: flags 3 give 3 & 1 = 1, so setData falls through to the
                            // forward at the end; flags 2 give 2 & 1 = 0, and the call just
                            // returns true.
                            if ((ClipBusinessHookA.this.hookAllFlags & 1) == 0) {
                                return true;
                            }
                        } else if (!methodName.equals("SetClipboardData")) {
                            if (methodName.equals("GetClipboardData")) {
                                // Served only from clipHandler for this package and converted back
                                // to the service's clip type; the real service is not asked.
                                return com.garsadex.sdk.sandbox.common.samsung.SemClipDataConverter.toSemClipData(ClipBusinessHookA.this.context, ClipBusinessHookA.this.clipHandler.getPrimaryClip(ClipBusinessHookA.this.context.getPackageName()));
                            } else if (methodName.equals("SetClipboardDataOriginalToEx")) {
                                if ((ClipBusinessHookA.this.hookAllFlags & 1) == 0) {
                                    return true;
                                }
                            } else if (methodName.equals("SetClipboardDataWithoutSendingOrginalClipboard")) {
                                // The clip in args[1] is converted and stored locally before the
                                // flag check, so the local copy changes even when the call is
                                // swallowed; a null conversion skips the store.
                                ClipData originalData = com.garsadex.sdk.sandbox.common.samsung.SemClipDataConverter.toClipData(ClipBusinessHookA.this.context, args[1]);
                                if (originalData != null) {
                                    ClipBusinessHookA.this.clipHandler.setPrimaryClip(originalData, ClipBusinessHookA.this.context.getPackageName());
                                }
                                if ((ClipBusinessHookA.this.hookAllFlags & 1) == 0) {
                                    return true;
                                }
                            } else if (methodName.equals("getDataSize")) {
                                // Reports 1 when the handler holds a clip for this package and 0
                                // otherwise, never a larger count.
                                return Integer.valueOf(ClipBusinessHookA.this.clipHandler.hasPrimaryClip(ClipBusinessHookA.this.context.getPackageName()) ? 1 : 0);
                            } else if (methodName.equals("addClip") && (ClipBusinessHookA.this.hookAllFlags & 1) == 0) {
                                ClipData extClipData = ClipBusinessHookA.this.clipHandler.filterClipData((ClipData) args[0]);
                                if (extClipData != null) {
                                    return IClipboardService.IClipboardServiceA.addClip.call(ClipBusinessHookA.this.hookedService.getBaseInterface(), extClipData, args[1]);
                                }
                                return true;
                            }
                        } else {
                            // Only SetClipboardData reaches this else, because the condition above
                            // excludes that name.
                            ClipData actualData = com.garsadex.sdk.sandbox.common.samsung.SemClipDataConverter.toClipData(ClipBusinessHookA.this.context, args[1]);
                            if (actualData != null) {
                                ClipBusinessHookA.this.clipHandler.setPrimaryClip(actualData, ClipBusinessHookA.this.context.getPackageName());
                            }
                            if ((ClipBusinessHookA.this.hookAllFlags & 1) == 0) {
                                return true;
                            }
                        }
                        // Any method not answered above ends here, including writes when bit 0 is
                        // set, with the original arguments.
                        return invoke(ClipBusinessHookA.this.hookedService.getBaseInterface(), method, args);
                    } catch (Throwable thrown) {
                        throw rethrow(thrown);
                    }
                }
            });
        }
    }

    // Rethrows any throwable without wrapping it or declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the throwable leaves unchanged; the RuntimeException
        // return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
