package com.garsadex.sdk.sandbox.business.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.config.ShareConfig;
import com.garsadex.sdk.sandbox.ui.ChooserActivity;
import com.garsadex.sdk.sandbox.ui.DisallowShareActivity;

/**
 * Applies the share policy to the intents that the app starts and to the system's choices of app.
 */
public class ShareHandler {

    private final SharePolicy policy;

    public ShareHandler(SharePolicy policy) {
        this.policy = policy;
    }

    /**
     * @return the intent, or, for a share to an app that may not receive it, an intent of the
     * disallow screen (the configured one, else the sandbox's)
     */
    public Intent filterIntent(Intent intent) {
        // Uncovered intents, including null ones, are returned as they are.
        if (!policy.isCovered(intent)) {
            return intent;
        }
        // The explicit package wins over the component's package, the same order as
        // getTargetPackage in the PackageManager proxy.
        String target = intent.getPackage();
        if (TextUtils.isEmpty(target) && intent.getComponent() != null) {
            target = intent.getComponent().getPackageName();
        }
        // An intent with no target app passes here; choosing among apps is left to the
        // queryIntentActivities and resolveIntent hooks.
        if (TextUtils.isEmpty(target) || policy.isAllowed(target, policy.carriesContent(intent),
                ShareBusiness.getInstance().isMasterSlaveIntent(intent), ShareBusiness.getInstance().isShareLogIntent(intent))) {
            return intent;
        }
        ShareConfig config = (ShareConfig) ConfigManager.getConfig("share_restriction");
        String disallow = config == null || TextUtils.isEmpty(config.getDisAllowActivityName())
                ? DisallowShareActivity.class.getName() : config.getDisAllowActivityName();
        com.garsadex.sdk.sandbox.log.SandboxLog.info("ShareHandler", "share to " + target + " refused, to " + disallow);
        // The replacement keeps only the caller's flags. Action, data, clip data and extras are
        // not copied, so the content is not forwarded.
        Intent refused = new Intent();
        // Resolved against the sandbox context's package, so a configured disallow activity name
        // must be a class in this app.
        refused.setClassName(SandboxManager.getContext(), disallow);
        refused.addFlags(intent.getFlags());
        return refused;
    }

    /**
     * @return the system's resolver screen
     */
    public ComponentName getResolverComponent() {
        // Compared in resolveIntent against a component built from the answer's application
        // package and activity name.
        return new ComponentName("android", "com.android.internal.app.ResolverActivity");
    }

    /**
     * @return the system's chooser screen
     */
    public ComponentName getChooserComponent() {
        return new ComponentName("android", "com.android.internal.app.ChooserActivity");
    }

    /**
     * @return the sandbox's chooser, which offers only the apps that may receive the share
     */
    public ResolveInfo getChooserResolveInfo() {
        // A new ResolveInfo is built on each call from the app's own ApplicationInfo.
        Context context = SandboxManager.getContext();
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.applicationInfo = context.getApplicationInfo();
        info.activityInfo.packageName = context.getPackageName();
        info.activityInfo.name = ChooserActivity.class.getName();
        return info;
    }

    /**
     * @return whether the package manager answers queries in a ParceledListSlice (N on)
     */
    public boolean isParceledListSliceUsed() {
        // VERSION_CODES.N is API 24; from there the proxy unwraps and rewraps query results
        // through ParceledListSliceCompat.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
