/*
 * Passes the Intents given to activity manager calls through a ShareHandler, so launches and
 * pending-intent creation follow the share_restriction policy. initBusiness registers six handlers
 * on the supplied ActivityManagerHook, one per method name, and each is gated by
 * config.isMethodEnable with that name. Five start-activity variants share modifyArgs, which
 * replaces the Intent argument at a version-dependent index. getIntentSenderWithFeature instead
 * rewrites the elements of its first Intent array argument. In every case the arguments are
 * changed in place before the call is forwarded through super.handleCall.
 */
package com.garsadex.sdk.sandbox.business.share;

import android.content.Intent;

import com.garsadex.sdk.sandbox.business.ConfigManager;

import java.lang.reflect.Method;

public class ActivityManagerBusinessProxy extends com.garsadex.sdk.sandbox.common.BaseBusiness {

    /**
     * Decides how each Intent is rewritten; whatever it returns replaces the original argument or
     * array element.
     */
    private ShareHandler shareHandler;
    /**
     * May be null, in which case every hook method returns without registering anything.
     */
    private com.garsadex.sdk.sandbox.hook.am.ActivityManagerHook hooker;
    /**
     * Read once at construction. Every handler's isEnabled queries this one object, so the
     * per-method switches come from the share_restriction module.
     */
    private com.garsadex.sdk.sandbox.config.ModuleConfig config;

    /**
     * Both collaborators are stored exactly as given; nothing is hooked until initBusiness runs.
     */
    public ActivityManagerBusinessProxy(com.garsadex.sdk.sandbox.hook.am.ActivityManagerHook hooker, ShareHandler shareHandler) {
        this.hooker = hooker;
        this.shareHandler = shareHandler;
        config = ConfigManager.getConfig("share_restriction");
    }

    @Override
    public void initBusiness() {
        // Each helper below adds at most one handler, and skips silently when no hooker was
        // supplied.
        hookStartActivity();
        hookStartActivityAsCaller();
        hookStartActivityAsUser();
        hookStartActivityAndWait();
        hookStartActivityWithConfig();
        hookGetIntentSenderWithFeature();
    }

    /**
     * startActivity hook 方式
     */
    private void hookStartActivity() {
        if (hooker != null) {
            hooker.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {

                @Override
                public boolean isEnabled() {
                    // Turns this handler on or off by the name returned from getMethodName.
                    return ActivityManagerBusinessProxy.this.config.isMethodEnable(getMethodName());
                }

                @Override
                public Object handleCall(Object proxy, Method method, Object... args) {
                    // The rewrite runs before delegation, so the forwarded startActivity call
                    // receives the filtered Intent.
                    modifyArgs(args);
                    return super.handleCall(proxy, method, args);
                }

                @Override
                public String getMethodName() {
                    return "startActivity";
                }
            });
        }
    }

    /**
     * 修改启动参数
     *
     * @param args
     */
    private void modifyArgs(Object... args) {
        // A call without arguments is left as it is.
        if (args == null) {
            return;
        }
        com.garsadex.sdk.sandbox.log.SandboxLog.info("ActivityManagerBusinessProxy", "share busyness modifyArgs");
        // The Intent position depends on hasCallingPackageInStartActivity: index 2 when it is
        // true, index 1 when it is false. Whatever sits at that index is cast to Intent, so a
        // different signature there throws ClassCastException. The slot is replaced with whatever shareHandler returns.
        if (com.garsadex.sdk.sandbox.common.utils.VersionUtils.hasCallingPackageInStartActivity()) {
            args[2] = shareHandler.filterIntent((Intent) args[2]);
        } else {
            args[1] = shareHandler.filterIntent((Intent) args[1]);
        }
    }

    /**
     * Follows the same pattern as hookStartActivity under the key startActivityAsCaller. It relies
     * on modifyArgs finding the Intent at that same version-dependent index.
     */
    private void hookStartActivityAsCaller() {

        if (hooker != null) {
            hooker.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {

                @Override
                public boolean isEnabled() {
                    return ActivityManagerBusinessProxy.this.config.isMethodEnable(getMethodName());
                }

                @Override
                public Object handleCall(Object proxy, Method method, Object... args) {
                    modifyArgs(args);
                    return super.handleCall(proxy, method, args);
                }

                @Override
                public String getMethodName() {
                    return "startActivityAsCaller";
                }
            });
        }
    }

    /**
     * Keyed by startActivityAsUser; the Intent position again comes from the index rule in
     * modifyArgs.
     */
    private void hookStartActivityAsUser() {
        if (hooker != null) {
            hooker.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {

                @Override
                public boolean isEnabled() {
                    return ActivityManagerBusinessProxy.this.config.isMethodEnable(getMethodName());
                }

                @Override
                public Object handleCall(Object proxy, Method method, Object... args) {
                    modifyArgs(args);
                    return super.handleCall(proxy, method, args);
                }

                @Override
                public String getMethodName() {
                    return "startActivityAsUser";
                }
            });
        }
    }

    /**
     * Keyed by startActivityAndWait, and it shares the index rule in modifyArgs with the other
     * start variants.
     */
    private void hookStartActivityAndWait() {
        if (hooker != null) {
            hooker.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {

                @Override
                public boolean isEnabled() {
                    return ActivityManagerBusinessProxy.this.config.isMethodEnable(getMethodName());
                }

                @Override
                public Object handleCall(Object proxy, Method method, Object... args) {
                    modifyArgs(args);
                    return super.handleCall(proxy, method, args);
                }

                @Override
                public String getMethodName() {
                    return "startActivityAndWait";
                }
            });
        }
    }

    /**
     * Keyed by startActivityWithConfig, and it uses the same modifyArgs rewrite before forwarding.
     */
    private void hookStartActivityWithConfig() {
        if (hooker != null) {
            hooker.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {

                @Override
                public boolean isEnabled() {
                    return ActivityManagerBusinessProxy.this.config.isMethodEnable(getMethodName());
                }

                @Override
                public Object handleCall(Object proxy, Method method, Object... args) {
                    modifyArgs(args);
                    return super.handleCall(proxy, method, args);
                }

                @Override
                public String getMethodName() {
                    return "startActivityWithConfig";
                }
            });
        }
    }

    /**
     * Unlike the start hooks, this handler finds its Intents by type rather than by a fixed index.
     */
    private void hookGetIntentSenderWithFeature() {
        if (hooker != null) {
            hooker.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {

                @Override
                public boolean isEnabled() {
                    return ActivityManagerBusinessProxy.this.config.isMethodEnable(getMethodName());
                }

                @Override
                public Object handleCall(Object proxy, Method method, Object... args) {
                    com.garsadex.sdk.sandbox.log.SandboxLog.info("ActivityManagerBusinessProxy", "hookGetIntentSenderwithFeature called");
                    // Arguments are scanned in order and only the first Intent[] is filtered. For
                    // example, with arguments (token, Intent[2], Intent[1]) only the two-element
                    // array is rewritten.
                    for (int i = 0; i < args.length; i++) {
                        Object argObj = args[i];
                        if (argObj instanceof Intent[]) {
                            // Each Intent of the array is passed through shareHandler.
                            for (int j = 0; j < ((Intent[]) argObj).length; j++) {
                                com.garsadex.sdk.sandbox.log.SandboxLog.info("ActivityManagerBusinessProxy", "share busyness modifyArgs");
                                ((Intent[]) argObj)[j] = shareHandler.filterIntent(((Intent[]) argObj)[j]);
                            }
                            break;
                        }
                    }
                    // The array is the same object held in args, so replacing its elements reaches
                    // the forwarded call without reassigning args[i].
                    return super.handleCall(proxy, method, args);
                }

                @Override
                public String getMethodName() {
                    return "getIntentSenderWithFeature";
                }
            });
        }
    }

}
