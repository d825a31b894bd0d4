/*
 * Intercepts calls on a hooked clipboard service and serves them from a DefaultClipBusinessV29
 * handler. One shared instance reads the "clipboard" config and its "hook_all" flags in the
 * constructor. initBusiness then registers a method handler under that name on the hooked service.
 * Each call is dispatched by method name in a flat if-else chain: reads come from clipHandler,
 * some writes are stored there first, and bit 0 of hookAllFlags decides whether a write is also
 * forwarded or just returns true.
 */
package com.garsadex.sdk.sandbox.business.clipboard;

import android.content.ClipData;
import android.content.Context;

import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.base.mirror.clip.IClipboardService;
import com.garsadex.sdk.sandbox.base.reflect.RefMethod;
import com.garsadex.sdk.sandbox.business.ConfigManager;

import java.lang.reflect.Method;

/**
 * Clipboard hook like ClipBusinessHookA, but its handler is a DefaultClipBusinessV29 and addClip is intercepted
 * whatever the flags are.
 */
public class ClipBusinessHookB extends com.garsadex.sdk.sandbox.common.BaseBusiness {
    public static ClipBusinessHookB instance = null;
    public com.garsadex.sdk.sandbox.hook.clipboard.SamsungClipboardHook hookedService;
    public Context context;
    public DefaultClipBusinessV29 clipHandler;
    public com.garsadex.sdk.sandbox.config.ModuleConfig config;
    /**
     * Stays 0 without a config or "hook_all" entry, so bit 0 is clear and the flag-gated writes
     * are swallowed.
     */
    public int hookAllFlags = 0;

    public ClipBusinessHookB(DefaultClipBusinessV29 handler, com.garsadex.sdk.sandbox.hook.clipboard.SamsungClipboardHook hookedService) {
        this.hookedService = hookedService;
        this.clipHandler = handler;
        this.config = ConfigManager.getConfig("clipboard");
        if (this.config != null && this.config.getEntry("hook_all") != null) {
            this.hookAllFlags = this.config.getEntry("hook_all").getFlags();
        }
        this.context = SandboxManager.getContext();
    }

    /**
     * The first call creates the instance; later calls return it and ignore the handler and
     * service they are given.
     */
    public static ClipBusinessHookB getInstance(DefaultClipBusinessV29 handler, com.garsadex.sdk.sandbox.hook.clipboard.SamsungClipboardHook hookedService) {
        synchronized (ClipBusinessHookB.class) {
            if (instance == null) {
                instance = new ClipBusinessHookB(handler, hookedService);
            }
        }
        return instance;
    }

    @Override // com.garsadex.sdk.sandbox.common.BaseBusiness
    public void initBusiness() {
        // With no hooked service, no handler is registered and nothing is intercepted.
        if (this.hookedService != null) {
            this.hookedService.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {
                @Override // com.garsadex.sdk.sandbox.hook.handler.MethodHandler
                public String getMethodName() {
                    return "hook_all";
                }

                @Override // com.garsadex.sdk.sandbox.hook.handler.MethodHandler
                public boolean isEnabled() {
                    // The handler is active only when a config exists and enables the "hook_all"
                    // method; the flags play no part here.
                    return ClipBusinessHookB.this.config != null && ClipBusinessHookB.this.config.isMethodEnable(getMethodName());
                }

                @Override // com.garsadex.sdk.sandbox.hook.handler.MethodHandler
                public Object handleCall(Object who, Method method, Object... args) {
                    try {
                        String methodName = method.getName();
                        com.garsadex.sdk.sandbox.log.SandboxLog.debug("SangsunClipBusiness", "invoke " + methodName);
                        // The service's isEnabled query is answered with false without being
                        // forwarded.
                        if (methodName.equals("isEnabled")) {
                            return Boolean.FALSE;
                        }
                        // When bit 0 of the hook_all flags is set, calls are still forwarded to the real service
                        if (methodName.equals("setData")) {
                            // Example: flags 1 give 1 & 1 = 1, so setData is forwarded; flags 0 or
                            // 2 give 0, and the call returns true.
                            if ((ClipBusinessHookB.this.hookAllFlags & 1) == 0) {
                                return true;
                            }
                        } else if (methodName.equals("SetClipboardData")) {
                            // args[1] holds the clip in the service's type; it is converted and
                            // stored before the flag check, so the local copy updates even when
                            // the call is swallowed.
                            ClipData tmp = com.garsadex.sdk.sandbox.common.samsung.SemClipDataConverter.toClipData(ClipBusinessHookB.this.context, args[1]);
                            if (tmp != null) {
                                ClipBusinessHookB.this.clipHandler.setPrimaryClip(tmp, ClipBusinessHookB.this.context.getPackageName());
                            }
                            if ((ClipBusinessHookB.this.hookAllFlags & 1) == 0) {
                                return true;
                            }
                        } else if (methodName.equals("GetClipboardData")) {
                            // Unlike the other handler calls here, getPrimaryClip takes no package
                            // name; the result is converted back to the service's clip type and
                            // the real service is not asked.
                            return com.garsadex.sdk.sandbox.common.samsung.SemClipDataConverter.toSemClipData(ClipBusinessHookB.this.context, ClipBusinessHookB.this.clipHandler.getPrimaryClip());
                        } else if (methodName.equals("SetClipboardDataOriginalToEx")) {
                            if ((ClipBusinessHookB.this.hookAllFlags & 1) == 0) {
                                return true;
                            }
                        } else if (methodName.equals("SetClipboardDataWithoutSendingOrginalClipboard")) {
                            ClipData originalData = com.garsadex.sdk.sandbox.common.samsung.SemClipDataConverter.toClipData(ClipBusinessHookB.this.context, args[1]);
                            if (originalData != null) {
                                ClipBusinessHookB.this.clipHandler.setPrimaryClip(originalData, ClipBusinessHookB.this.context.getPackageName());
                            }
                            if ((ClipBusinessHookB.this.hookAllFlags & 1) == 0) {
                                return true;
                            }
                        } else if (methodName.equals("getDataSize")) {
                            // Reports 1 if the handler holds a clip for this package, else 0.
                            return Integer.valueOf(ClipBusinessHookB.this.clipHandler.hasPrimaryClip(ClipBusinessHookB.this.context.getPackageName()) ? 1 : 0);
                        } else if (methodName.equals("addClip")) {
                            // A null filter result drops the clip and reports true without
                            // contacting the service.
                            ClipData changedData = ClipBusinessHookB.this.clipHandler.filterClipData((ClipData) args[0]);
                            if (changedData != null) {
                                RefMethod<Void> refMethod = IClipboardService.IClipboardServiceA.addClip;
                                // When the reflected addClip is unavailable, the filtered clip
                                // replaces args[0] and the original method is forwarded, so the
                                // service still receives the filtered clip.
                                if (refMethod != null) {
                                    return refMethod.call(ClipBusinessHookB.this.hookedService.getBaseInterface(), changedData, args[1]);
                                }
                                args[0] = changedData;
                                return invoke(ClipBusinessHookB.this.hookedService.getBaseInterface(), method, args);
                            }
                            return true;
                        }
                        // Methods not answered above, and flag-gated writes when bit 0 is set,
                        // reach the base interface with their arguments unchanged.
                        return invoke(ClipBusinessHookB.this.hookedService.getBaseInterface(), method, args);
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
        // The erased cast throws the throwable as-is, checked or not; the method never returns
        // normally.
        throw (T) thrown;
    }
}
