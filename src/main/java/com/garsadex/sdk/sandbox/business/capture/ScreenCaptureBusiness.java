/*
 * Forces the secure-window flag onto app windows, blocking screenshots and screen capture when the
 * capture_screen policy enables it. The constructor, reached once through getInstance, reads that
 * module's config and, if hooking is allowed, installs the window session hook. initBusiness then
 * registers a handler on that hook. The handler sets the flag on the LayoutParams argument of
 * intercepted session calls before forwarding them. Separately, onPolicyUpdated applies or clears
 * the flag on the current top activity's window.
 */
package com.garsadex.sdk.sandbox.business.capture;

import android.app.Activity;
import android.view.WindowManager;

import com.garsadex.sdk.lifecyclemonitor.Foreground;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.config.ModuleConfig;

import java.lang.reflect.Method;

public class ScreenCaptureBusiness extends com.garsadex.sdk.sandbox.common.BaseBusiness {

    /**
     * Created lazily under the class lock in getInstance and returned to every later caller.
     */
    private static ScreenCaptureBusiness instance;

    /**
     * Read once in the constructor. The session handler consults this same object on each call,
     * while onPolicyUpdated fetches its own copy.
     */
    private ModuleConfig config;
    /**
     * Stays null when the config disables hooking, and initBusiness relies on that null to skip
     * registration.
     */
    private com.garsadex.sdk.sandbox.hook.window.WindowSessionHook windowSession;

    public ScreenCaptureBusiness() {
        config = ConfigManager.getConfig("capture_screen");
        assert config != null; //assert 需要jvm启动的时候指定参数-enableassertions
        if (!config.isHookEnabled()) {
            com.garsadex.sdk.sandbox.log.SandboxLog.warning("ScreenCaptureBusiness", "screenCapture hook invalid by config");
            // windowSession stays null here, so initBusiness later registers no window session
            // handler.
            return;
        }
        com.garsadex.sdk.sandbox.log.SandboxLog.info("ScreenCaptureBusiness", "screenCapture hook valid, config " + config.toString());
        windowSession = com.garsadex.sdk.sandbox.hook.window.WindowSessionHook.getInstance();
        // The boolean from installHook only picks which line is logged; windowSession is kept
        // either way, so initBusiness still registers its handler after a failed install.
        if (installHook(windowSession)) {
            com.garsadex.sdk.sandbox.log.SandboxLog.info("ScreenCaptureBusiness", "hook window session screenCapture success");
        } else {
            com.garsadex.sdk.sandbox.log.SandboxLog.warn("ScreenCaptureBusiness", "hook window session screenCapture failed");
        }
    }

    public static ScreenCaptureBusiness getInstance() {
        // The check and the creation share one lock, so concurrent first callers build only one
        // instance.
        synchronized (ScreenCaptureBusiness.class) {
            if (instance == null) {
                instance = new ScreenCaptureBusiness();
            }
        }
        return instance;
    }

    /**
     * 策略更新回调
     */
    @Override
    public void onPolicyUpdated() {
        // Looked up again rather than using the field, so the config current at the time of the
        // update decides the flag.
        ModuleConfig config = ConfigManager.getConfig("capture_screen");
        Activity activity = Foreground.get().getTopActivity();
        // With no activity in the foreground there is no window to change, so the update is
        // dropped.
        if (activity == null) {
            return;
        }
        com.garsadex.sdk.sandbox.log.SandboxLog.info("ScreenCaptureBusiness", "ScreenCapture onConfigUpdated to response Emmpolicy");
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        if (layoutParams != null) {
            // The Window calls change the live window, and the bit edits below mirror the change
            // on the attributes object fetched above.
            if (config.isEnabled()) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                com.garsadex.sdk.sandbox.log.SandboxLog.info("ScreenCaptureBusiness", "ScreenCapture onConfigUpdated to set screen forbidden valid");
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_SECURE;
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                com.garsadex.sdk.sandbox.log.SandboxLog.info("ScreenCaptureBusiness", "ScreenCapture onConfigUpdated to set screen forbidden invalid");
                layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_SECURE;
            }
        }
    }

    @Override
    public void initBusiness() {
        if (windowSession != null) {
            windowSession.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {

                @Override
                public boolean isEnabled() {
                    // The key returned by getMethodName is what the config looks up, so one config
                    // entry turns this handler on or off.
                    return ScreenCaptureBusiness.this.config.isMethodEnable(getMethodName());
                }

                /**
                 * window session 截屏拦截方式
                 *  {@link android.view.IWindowSession}
                 * @param proxy
                 * @param method
                 * @param args
                 */
                @Override
                public Object handleCall(Object proxy, Method method, Object... args) {
                    com.garsadex.sdk.sandbox.log.SandboxLog.warn("ScreenCaptureBusiness", "WindowSession method called:%s config: %s", method.getName(), ScreenCaptureBusiness.this.config);
                    // The flag is added only while capture blocking is enabled; otherwise the
                    // arguments pass through untouched.
                    if ((ScreenCaptureBusiness.this.config != null) && ScreenCaptureBusiness.this.config.isEnabled()) {
                        addFlagSecure(args);
                    }

                    // The flag is set on the argument object itself before delegating, so the
                    // forwarded session call sees the modified LayoutParams.
                    return super.handleCall(proxy, method, args);
                }

                /**
                 * method name
                 */
                @Override
                public String getMethodName() {
                    return "hook_all";
                }
            });
        }
    }

    /**
     * 添加flag secure敏感符
     */
    private void addFlagSecure(Object[] args) {
        com.garsadex.sdk.sandbox.log.SandboxLog.debug("ScreenCaptureBusiness", "addFlagSecure called");
        // A call with no arguments has nothing to mark.
        if (args == null) {
            return;
        }
        for (Object arg : args) {
            if (arg instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) arg;
                com.garsadex.sdk.sandbox.log.SandboxLog.debug("ScreenCaptureBusiness", "addFlagSecure  WindowManager.LayoutParams.FLAG_SECURE");
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_SECURE;
                // Only the first LayoutParams found is changed. The OR keeps existing bits, so
                // flags holding FLAG_FULLSCREEN become FLAG_FULLSCREEN | FLAG_SECURE.
                break;
            }
        }
    }
}
