/*
 * Changes which activity the app creates, and tells a callback when an activity is created, by
 * adding two handlers to an instrumentation hook. The constructor reads the share_restriction
 * config into fields, and initBusiness then adds a newActivity handler and a callActivityOnCreate
 * handler. On each newActivity call, three steps in turn may replace the class name: shortcut URL
 * blocking, then the share limiter, then activity redirection. The disallow page wins over
 * redirection. onPolicyUpdated reloads the fields from the same config object and reinstalls the
 * hook if it is no longer installed.
 */
package com.garsadex.sdk.sandbox.business.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.business.share.shortcututils.OAuth2Info;
import com.garsadex.sdk.sandbox.config.ShareConfig;
import com.garsadex.sdk.sandbox.ui.DisallowShareActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class InstrumentBusinessProxy extends com.garsadex.sdk.sandbox.common.BaseBusiness {
    private static final String TAG = "InstrumentBusinessProxy";

    /**
     * Both handlers are added to this hook; when it is null, initBusiness adds nothing.
     */
    private com.garsadex.sdk.sandbox.hook.instrumentation.InstrumentationHook mInstrumentationStub;
    private ShareConfig mConfig;
    private SharePolicy mLimiter;

    /**
     * With no config these keep their defaults: redirection off, both activity names null, and an
     * empty exemption list.
     */
    private boolean mActivityRedirectEnabled = false;
    private String mTargetActivity;
    private String mDisallowShareActivity;

    /**
     * Fully qualified names of activity base classes; a called activity assignable to any of them
     * is not redirected.
     */
    private List<String> mNoRedirectActivities = new ArrayList<>();

    private boolean mHasHandleExternalIntent = false;

    public InstrumentBusinessProxy(com.garsadex.sdk.sandbox.hook.instrumentation.InstrumentationHook instrument, SharePolicy limiter) {
        mInstrumentationStub = instrument;
        mLimiter = limiter;

        // The cast assumes the object stored under share_restriction is a ShareConfig.
        mConfig = (ShareConfig) ConfigManager.getConfig("share_restriction");
        if (mConfig != null) {
            mActivityRedirectEnabled = mConfig.isActivityRedirectEnabled();
            mTargetActivity = mConfig.getRedirectActivityName();
            mDisallowShareActivity = mConfig.getDisAllowActivityName();
            mNoRedirectActivities.addAll(mConfig.getNoRedirectActivities());
        }

        // Null or empty names are logged as an empty string rather than as null.
        String targetActivity = TextUtils.isEmpty(mTargetActivity) ? "" : mTargetActivity;

        String disallowActivity = TextUtils.isEmpty(mDisallowShareActivity) ? "" : mDisallowShareActivity;

        com.garsadex.sdk.sandbox.log.SandboxLog.info(TAG, "newActivity method hooked in Instrument class,config {  mActivityRedirectEnabled = " + mActivityRedirectEnabled + " mTargetActivity = " + targetActivity + " mDisallowShareActivity = " + disallowActivity + " }");
    }

    private void hookNewActivity() {
        if (mInstrumentationStub != null) {
            mInstrumentationStub.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {
                @Override
                public Object handleCall(Object receiver, Method method, Object... args) {
                    try {
                        com.garsadex.sdk.sandbox.log.SandboxLog.debug(TAG, getMethodName() + " hooked");
                        // The arguments follow Instrumentation.newActivity(ClassLoader, String,
                        // Intent): index 1 is the requested class name and index 2 the intent.
                        String className = (String) args[1];
                        Intent intent = (Intent) args[2];
                        // once the disallow page is chosen, no later rule may replace it
                        boolean disallowed = false;
                        if (com.garsadex.sdk.sandbox.business.share.shortcututils.ShortcutUtils.getInstance().isShortcutIntent(intent)) {
                            String url = com.garsadex.sdk.sandbox.business.share.shortcututils.ShortcutUtils.getInstance().getUrl(intent);
                            if (!TextUtils.isEmpty(url)) {
                                if (com.garsadex.sdk.sandbox.business.share.shortcututils.ShortcutUtils.getInstance().isUrlBlocked(url)) {
                                    // A blocked shortcut URL sends the launch to the configured
                                    // disallow activity, or to DisallowShareActivity when none is
                                    // configured.
                                    className = TextUtils.isEmpty(mDisallowShareActivity) ? DisallowShareActivity.class.getName() : mDisallowShareActivity;
                                    disallowed = true;
                                } else {
                                    // For an allowed URL whose OAuth2 info is enabled, the intent
                                    // is rewritten in place and the class name is left as it is.
                                    OAuth2Info oAuth2Info = com.garsadex.sdk.sandbox.business.share.shortcututils.ShortcutUtils.getInstance().getOAuth2Info(url);
                                    if (oAuth2Info != null && oAuth2Info.enable) {
                                        com.garsadex.sdk.sandbox.log.SandboxLog.info(TAG, "is oauth2 h5,need modify intent");
                                        com.garsadex.sdk.sandbox.business.share.shortcututils.ShortcutUtils.getInstance().setOAuth2Url(intent, oAuth2Info);
                                    }
                                }
                            }
                        }
                        // The limiter check runs only when no earlier rule chose the disallow
                        // page and a config is there.
                        if (!disallowed && mConfig != null && mConfig.isEnabled() && mLimiter != null) {
                            // Only intents that the limiter treats as open intents are checked
                            // against its URL allow rule.
                            if (mLimiter.isOpenIntent(intent)) {
                                String url = ShareIntentUtils.getUrl(intent);
                                if (!mLimiter.isUrlAllowed(url)) {
                                    className = TextUtils.isEmpty(mDisallowShareActivity) ? DisallowShareActivity.class.getName() : mDisallowShareActivity;
                                    disallowed = true;
                                }
                            }
                        }

                        if (!disallowed && mActivityRedirectEnabled && mTargetActivity != null) {
                            final ClassLoader classLoader = (ClassLoader) args[0];
                            // className still equals args[1] here, because it changes only on the
                            // disallowed paths. A load failure throws, and the outer catch
                            // rethrows it.
                            Class mCalledActivityClass = classLoader.loadClass(className);
                            className = mTargetActivity;

                            // Example: with exemption list [a.BaseAuth] and a call for a.Login,
                            // which extends a.BaseAuth, isAssignableFrom is true, so className
                            // goes back to a.Login instead of the target. A list entry that cannot
                            // be loaded is logged and skipped.
                            for (String cls : mNoRedirectActivities) {
                                try {
                                    if (classLoader.loadClass(cls).isAssignableFrom(mCalledActivityClass)) {
                                        className = (String) args[1];
                                        break;
                                    }
                                } catch (Exception e) {
                                    com.garsadex.sdk.sandbox.log.SandboxLog.error(TAG, "newActivity method mNoRedirectActivities loadClass failed", e);
                                }
                            }
                        }

                        // The intent is passed through setExtrasClassLoader on every path, including
                        // disallowed and redirected ones.
                        ShareIntentUtils.setExtrasClassLoader(intent);

                        com.garsadex.sdk.sandbox.log.SandboxLog.info(TAG, "new activity " + args[1] + " to " + className);

                        // The new name and intent replace the original arguments before the base
                        // handler runs with them.
                        args[1] = com.garsadex.sdk.sandbox.common.Preconditions.checkNotNull(className, "Target class must not be null.");
                        args[2] = intent;
                        return super.handleCall(receiver, method, args);
                    } catch (Throwable t) {
                        // Checked exceptions such as ClassNotFoundException leave through
                        // sneakyThrow without wrapping, so callers see the original type.
                        throw sneakyThrow(t);
                    }
                }

                @Override
                public String getMethodName() {
                    return "newActivity";
                }

                @Override
                public boolean isEnabled() {
                    // This handler is on regardless of config; the config checks happen inside
                    // handleCall.
                    return true;
                }

                // rethrows checked exceptions unchanged without declaring them
                @SuppressWarnings("unchecked")
                private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                    throw (T) thrown;
                }
            });
        }
    }

    private void hookCallActivityOnCreate() {
        if (mInstrumentationStub != null) {
            mInstrumentationStub.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {
                @Override
                public boolean isEnabled() {
                    // Unlike newActivity, this handler is on only when a config exists and enables
                    // callActivityOnCreate by name.
                    return mConfig != null && mConfig.isMethodEnable(getMethodName());
                }

                @Override
                public Object handleCall(Object receiver, Method method, Object... args) {
                    com.garsadex.sdk.sandbox.log.SandboxLog.debug(TAG, getMethodName() + " hooked");
                    // For callActivityOnCreate the first argument is the activity being created;
                    // the callback receives it before the base handler runs.
                    Activity activity = (Activity) args[0];

                    ShareConfig.SaveUserActivityTokenCallback saveUserActivityTokenCallback = mConfig.getSaveUserActivityTokenCallback();
                    if (saveUserActivityTokenCallback != null) {
                        com.garsadex.sdk.sandbox.log.SandboxLog.info(TAG, "call onSaveUserActivityToken: " + activity);
                        saveUserActivityTokenCallback.onSaveUserActivityToken(activity);
                    }
                    return super.handleCall(receiver, method, args);
                }

                @Override
                public String getMethodName() {
                    return "callActivityOnCreate";
                }
            });
        }
    }

    @Override
    public void initBusiness() {
        // The newActivity handler is added first, then the callActivityOnCreate handler.
        hookNewActivity();
        hookCallActivityOnCreate();
    }

    @Override
    public synchronized void onPolicyUpdated() {
        com.garsadex.sdk.sandbox.log.SandboxLog.info(TAG, "onConfigUpdated: " + mConfig);
        if (mConfig != null) {
            mActivityRedirectEnabled = mConfig.isActivityRedirectEnabled();
            mTargetActivity = mConfig.getRedirectActivityName();
            mDisallowShareActivity = mConfig.getDisAllowActivityName();

            // Clearing first makes the list match the current config, so entries do not build up
            // across updates.
            mNoRedirectActivities.clear();
            mNoRedirectActivities.addAll(mConfig.getNoRedirectActivities());

			// If the hook is no longer installed, one reinstall is tried, and a failure is only
			// logged.
			if (!mInstrumentationStub.isInstalled()) {
				com.garsadex.sdk.sandbox.log.SandboxLog.warn(TAG, "mInstrumentationStub need reinject", "maybe our hook of mInstrumentationStub is replaced by user's app");
				if (!mInstrumentationStub.install()) {
					com.garsadex.sdk.sandbox.log.SandboxLog.warn(TAG, "mInstrumentationStub restoreHooker failed", "maybe our hook of mInstrumentationStub is replaced by user's app more than once");
				}
			}

        } else {
            // Without a config, the fields keep their constructor values.
            com.garsadex.sdk.sandbox.log.SandboxLog.debug(TAG, "onConfigUpdated do nothing", "mConfig is null");
        }
    }
}
