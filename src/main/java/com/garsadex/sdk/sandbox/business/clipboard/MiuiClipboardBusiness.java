/*
 * Attaches one catch-all method handler to the MIUI clipboard hook. The handler drops addData
 * calls, answers getData with an empty list and forwards every other call unchanged. It is active
 * only while the clipboard config enables the method name hook_all, and it is registered when
 * initBusiness runs, not at construction.
 */
package com.garsadex.sdk.sandbox.business.clipboard;

import com.garsadex.sdk.sandbox.business.ConfigManager;

import java.lang.reflect.Method;
import java.util.Collections;

public class MiuiClipboardBusiness extends com.garsadex.sdk.sandbox.common.BaseBusiness {

    public static MiuiClipboardBusiness instance;
    public com.garsadex.sdk.sandbox.hook.clipboard.MiuiClipboardHook miuiClipboard;
    public com.garsadex.sdk.sandbox.config.ModuleConfig config;

    public MiuiClipboardBusiness(com.garsadex.sdk.sandbox.hook.clipboard.MiuiClipboardHook miuiClipboard) {
        this.miuiClipboard = miuiClipboard;
        config = ConfigManager.getConfig("clipboard");
    }

    /**
     * Only the first call's argument is used; later calls return the existing instance whatever
     * hook they pass.
     */
    public static MiuiClipboardBusiness getInstance(com.garsadex.sdk.sandbox.hook.clipboard.MiuiClipboardHook miuiClipboard) {
        synchronized (MiuiClipboardBusiness.class) {
            if (instance == null) {
                instance = new MiuiClipboardBusiness(miuiClipboard);
            }
        }
        return instance;
    }


    @Override
    public void initBusiness() {
        com.garsadex.sdk.sandbox.hook.Hook clipboard = miuiClipboard;
        if (clipboard != null) {
            clipboard.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {
                @Override
                public boolean isEnabled() {
                    // The key is the fixed name hook_all, not the intercepted method's name, so
                    // one config switch turns interception on or off for every method.
                    return config.isMethodEnable(getMethodName());
                }

                @Override
                public Object handleCall(Object proxy, Method method, Object... args) {
                    com.garsadex.sdk.sandbox.log.SandboxLog.debug("MiuiCLipBusiness", "minu clip...");
                    return invokeMethod(proxy, method, args);
                }

                @Override
                public String getMethodName() {
                    return "hook_all";
                }
            });
        }
    }


    private Object invokeMethod(Object proxy, Method method, Object... args) {
        try {
            String name = method.getName();
            // 拦截敏感方法，直接返回
            if ("addData".equals(name)) {
                return null;
            }
            // 对敏感方法可以针对性的返回特定值
            if ("getData".equals(name)) {
                return Collections.emptyList();
            }
            // 正常调用方法
            return com.garsadex.sdk.sandbox.hook.handler.MethodHandler.invoke(proxy, method, args);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}
