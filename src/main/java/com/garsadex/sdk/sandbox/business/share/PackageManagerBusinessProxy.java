/*
 * Hooks the PackageManager methods queryIntentActivities and resolveIntent so that intents covered
 * by the share policy only reach packages that SharePolicy allows. The constructor loads the
 * "share_restriction" ShareConfig and the system PackageManager, and initBusiness must then be
 * called to attach the handlers; each PackageManager handler acts only while the config enables
 * its method name. For covered intents, the query handler first runs the original call. It then
 * appends missing capture, browser or document-viewer entries and removes disallowed packages. The
 * resolve handler keeps an allowed direct answer, or else falls back to a fresh query or the
 * sandbox chooser. When a vendor hook exists, it answers checkGetInstalledAppsPermission with 0.
 */
package com.garsadex.sdk.sandbox.business.share;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.garsadex.sdk.appadapter.SFSpecificAppAdapter;
import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.common.utils.VendorIdentifyUtils;
import com.garsadex.sdk.sandbox.config.ShareConfig;
import com.garsadex.sdk.sandbox.ui.ChooserActivity;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class PackageManagerBusinessProxy extends com.garsadex.sdk.sandbox.common.BaseBusiness {
    /**
     * System PackageManager from the sandbox context, used only for the fallback query in the
     * resolveIntent handler.
     */
    public PackageManager packageManager;
    /**
     * Null unless VendorIdentifyUtils.isHonor() returned true in initialize; initBusiness checks
     * for null before adding a handler.
     */
    public com.garsadex.sdk.sandbox.hook.pm.HwPackageManagerHook hwPackageManagerHook;
    /**
     * Looked up by name in ConfigManager; its isMethodEnable answer for each method name switches
     * the matching PackageManager handler on or off.
     */
    public ShareConfig shareConfig;
    public com.garsadex.sdk.sandbox.hook.pm.PackageManagerHook packageManagerHook;
    /**
     * Decides which intents are covered at all and which package names may receive a covered
     * intent, given the content and intent-kind flags.
     */
    public SharePolicy policy;
    /**
     * Supplies the chooser and resolver components, the chooser ResolveInfo, and whether list
     * results arrive wrapped in a ParceledListSlice.
     */
    public ShareHandler shareHandler;

    /**
     * Hooks are registered later in initBusiness, not here; the constructor only stores the
     * collaborators and loads configuration.
     */
    public PackageManagerBusinessProxy(com.garsadex.sdk.sandbox.hook.pm.PackageManagerHook packageManagerHook, SharePolicy policy, ShareHandler shareHandler) {
        this.packageManagerHook = packageManagerHook;
        this.policy = policy;
        this.shareHandler = shareHandler;
        initialize();
    }

    /**
     * On Honor devices the extra hook is created and its state logged; on any other device
     * hwPackageManagerHook stays null and initBusiness skips it.
     */
    private void initialize() {
        this.shareConfig = (ShareConfig) ConfigManager.getConfig("share_restriction");
        this.packageManager = SandboxManager.getContext().getPackageManager();
        if (VendorIdentifyUtils.isHonor()) {
            com.garsadex.sdk.sandbox.log.SandboxLog.info("PackageManagerBusinessProxy", "is honor device.");
            this.hwPackageManagerHook = com.garsadex.sdk.sandbox.hook.pm.HwPackageManagerHook.getInstance();
            // The result of installHook is only logged; initBusiness still adds the handler
            // whenever the hook object is non-null.
            com.garsadex.sdk.sandbox.log.SandboxLog.info("PackageManagerBusinessProxy", "is honor device. isHooked:" + installHook(this.hwPackageManagerHook));
            return;
        }
        com.garsadex.sdk.sandbox.log.SandboxLog.info("PackageManagerBusinessProxy", "not honor device.");
    }

    /**
     * The Honor hook is added only when initialize created one; the two PackageManager hooks are
     * added only when packageManagerHook is non-null.
     */
    @Override
    public void initBusiness() {
        com.garsadex.sdk.sandbox.hook.Hook hwHook = this.hwPackageManagerHook;
        if (hwHook != null) {
            // This handler never calls the original method, so every
            // checkGetInstalledAppsPermission call gets 0 in place of the real check.
            hwHook.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {
                @Override
                public String getMethodName() {
                    return "checkGetInstalledAppsPermission";
                }

                @Override
                public boolean isEnabled() {
                    return true;
                }

                @Override
                public Object handleCall(Object target, Method method, Object... args) {
                    com.garsadex.sdk.sandbox.log.SandboxLog.debug("PackageManagerBusinessProxy", "Honor HwPackageManager invoke method:" + method.getName());
                    return 0;
                }
            });
        }
        com.garsadex.sdk.sandbox.hook.Hook hook = this.packageManagerHook;
        if (hook != null) {
            hook.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {
                @Override
                public Object handleCall(Object target, Method method, Object... args) {
                    // Intents the policy does not cover go to the superclass handleCall unchanged,
                    // so their result skips both the fixes and the filtering.
                    if (!PackageManagerBusinessProxy.this.policy.isCovered((Intent) args[0])) {
                        return super.handleCall(target, method, args);
                    }
                    Intent intent = (Intent) args[0];
                    com.garsadex.sdk.sandbox.log.SandboxLog.info("PackageManagerBusinessProxy", "queryIntentActivities: " + intent);
                    // The three flags are taken from the intent before any fix runs and are later
                    // applied to every entry, including those added by the fixes.
                    boolean carriesContent = PackageManagerBusinessProxy.this.policy.carriesContent(intent);
                    boolean masterSlave = ShareBusiness.getInstance().isMasterSlaveIntent(intent);
                    boolean shareLog = ShareBusiness.getInstance().isShareLogIntent(intent);
                    // The fixes below append to this list and the loop removes from it in place,
                    // so this same list object is the one returned.
                    List<ResolveInfo> queryOriginal = queryOriginal(target, method, args);
                    // Extra entries are only sought for intents with no selector and no target
                    // package; an intent aimed at a package keeps the original result.
                    if (isSafeIntent(intent)) {
                        fixImageCapture(target, method, intent, queryOriginal, args);
                        fixSecureBrowser(target, method, intent, queryOriginal, args);
                        fixWpsView(target, method, intent, queryOriginal, args);
                    }
                    // Each entry stays only if policy.isAllowed accepts its package with the four
                    // flags; an entry just added by fixSecureBrowser is still dropped when the
                    // policy rejects the browser package.
                    Iterator<ResolveInfo> it = queryOriginal.iterator();
                    while (it.hasNext()) {
                        ResolveInfo next = it.next();
                        com.garsadex.sdk.sandbox.log.SandboxLog.info("PackageManagerBusinessProxy", "queryIntentActivities ResolveInfo info: " + next.activityInfo.packageName);
                        if (!PackageManagerBusinessProxy.this.policy.isAllowed(next.activityInfo.packageName, carriesContent, masterSlave, shareLog)) {
                            it.remove();
                            com.garsadex.sdk.sandbox.log.SandboxLog.info("PackageManagerBusinessProxy", "queryIntentActivities ResolveInfo remove: " + next.activityInfo.packageName);
                        }
                    }
                    // When isParceledListSliceUsed is set, the filtered list is wrapped back into the
                    // ParceledListSlice that queryOriginal unwrapped, as the caller expects.
                    if (PackageManagerBusinessProxy.this.shareHandler.isParceledListSliceUsed()) {
                        return com.garsadex.sdk.sandbox.business.share.compat.ParceledListSliceCompat.toSlice(queryOriginal);
                    }
                    return queryOriginal;
                }

                // Only intents without a selector and without an explicit target package are extended
                private boolean isSafeIntent(Intent intent) {
                    if (intent == null) {
                        return false;
                    }
                    if (intent.getSelector() != null) {
                        com.garsadex.sdk.sandbox.log.SandboxLog.info("PackageManagerBusinessProxy", "isIntentDealSafeApp, intent has selector:" + intent.getSelector());
                        return false;
                    }
                    String targetPackage = getTargetPackage(intent);
                    if (!TextUtils.isEmpty(targetPackage)) {
                        com.garsadex.sdk.sandbox.log.SandboxLog.info("PackageManagerBusinessProxy", "isIntentDealSafeApp, intent has target package:" + targetPackage);
                        return false;
                    }
                    return true;
                }

                // For VIEW intents whose result lacks the fixed browser package, queries again
                // with a copy pinned to that package and appends that package's entries.
                private void fixSecureBrowser(Object target, Method method, Intent intent, List<ResolveInfo> list, Object[] args) {
                    if (!"android.intent.action.VIEW".equals(intent.getAction())) {
                        return;
                    }
                    boolean found = false;
                    Iterator<ResolveInfo> it = list.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        } else if (it.next().activityInfo.packageName.equals("com.garsadex.chrome")) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        // A copy is pinned so the caller's intent is never given a package;
                        // args[0] is swapped only for this extra query and restored afterwards, so
                        // the caller and later fixes see the original intent.
                        Intent browserIntent = new Intent(intent);
                        com.garsadex.sdk.sandbox.log.SandboxLog.info("PackageManagerBusinessProxy", "dealSecureBrowser intent:" + intent);
                        browserIntent.setPackage("com.garsadex.chrome");
                        com.garsadex.sdk.sandbox.log.SandboxLog.info("PackageManagerBusinessProxy", "dealSecureBrowser setPackage after newIntent:" + browserIntent);
                        args[0] = browserIntent;
                        List<ResolveInfo> queryOriginal = queryOriginal(target, method, args);
                        if (queryOriginal != null && !queryOriginal.isEmpty()) {
                            for (ResolveInfo resolveInfo : queryOriginal) {
                                // Only entries from the pinned package are appended, so nothing
                                // else the second query returns is added.
                                if (resolveInfo.activityInfo.packageName.equals("com.garsadex.chrome")) {
                                    com.garsadex.sdk.sandbox.log.SandboxLog.info("PackageManagerBusinessProxy", "dealSecureBrowser, add info:" + resolveInfo);
                                    list.add(resolveInfo);
                                }
                            }
                        }
                        args[0] = intent;
                    }
                }

                // On Android 11 and later, for image or video capture intents whose result has no
                // entry from the media package, queries the sandbox capture action and component
                // and appends all of that query's results.
                private void fixImageCapture(Object target, Method method, Intent intent, List<ResolveInfo> list, Object[] args) {
                    String action = intent.getAction();
                    ComponentName component = intent.getComponent();
                    if (!"android.media.action.IMAGE_CAPTURE".equals(action) && !"android.media.action.VIDEO_CAPTURE".equals(action)) {
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        boolean found = false;
                        Iterator<ResolveInfo> it = list.iterator();
                        while (true) {
                            if (it.hasNext()) {
                                if (it.next().activityInfo.packageName.equals("com.garsadex.emm.media")) {
                                    found = true;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (!found) {
                            // The final else branch is not reached, because the action was already
                            // checked to be one of the two capture actions.
                            ComponentName componentName = null;
                            String captureAction;
                            if (action.equals("android.media.action.IMAGE_CAPTURE")) {
                                componentName = com.garsadex.sdk.sandbox.common.media.MediaCapture.getImageCaptureComponent();
                                captureAction = "android.media.action.GARSADEX_CAPTURE";
                            } else if (action.equals("android.media.action.VIDEO_CAPTURE")) {
                                componentName = com.garsadex.sdk.sandbox.common.media.MediaCapture.getVideoCaptureComponent();
                                captureAction = "android.media.action.GARSADEX_VIDEO_CAPTURE";
                            } else {
                                captureAction = "";
                            }
                            // Temporarily retarget the intent to query the sandbox capture activity
                            intent.setAction(captureAction);
                            intent.setComponent(componentName);
                            List<ResolveInfo> queryOriginal = queryOriginal(target, method, args);
                            if (queryOriginal != null && !queryOriginal.isEmpty()) {
                                list.addAll(queryOriginal);
                            }
                            // This fix changes the caller's intent itself rather than a copy, so
                            // the saved action and component must be restored here or the intent
                            // would stay retargeted.
                            intent.setAction(action);
                            intent.setComponent(component);
                            return;
                        }
                        return;
                    }
                    return;
                }

                // Follows the fixSecureBrowser pattern for the package from getWPSPackageName, but
                // only for VIEW intents on Android 12 and later.
                private void fixWpsView(Object target, Method method, Intent intent, List<ResolveInfo> list, Object[] args) {
                    if (!"android.intent.action.VIEW".equals(intent.getAction()) || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        return;
                    }
                    String wpsPackageName = SFSpecificAppAdapter.getInstance().getWPSPackageName();
                    boolean found = false;
                    Iterator<ResolveInfo> it = list.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        } else if (TextUtils.equals(it.next().activityInfo.packageName, wpsPackageName)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        Intent wpsIntent = new Intent(intent);
                        wpsIntent.setPackage(wpsPackageName);
                        args[0] = wpsIntent;
                        List<ResolveInfo> queryOriginal = queryOriginal(target, method, args);
                        if (queryOriginal != null && !queryOriginal.isEmpty()) {
                            for (ResolveInfo resolveInfo : queryOriginal) {
                                if (TextUtils.equals(resolveInfo.activityInfo.packageName, wpsPackageName)) {
                                    com.garsadex.sdk.sandbox.log.SandboxLog.info("PackageManagerBusinessProxy", "dealSecureWPS, add info:" + resolveInfo);
                                    list.add(resolveInfo);
                                }
                            }
                        }
                        args[0] = intent;
                    }
                }

                // Prefers the explicit package, then the component's package, else null; for
                // example, an intent with only a component com.example/.Main yields com.example.
                private String getTargetPackage(Intent intent) {
                    if (intent == null) {
                        return null;
                    }
                    String packageName = intent.getPackage();
                    if (TextUtils.isEmpty(packageName)) {
                        ComponentName component = intent.getComponent();
                        if (component != null && !TextUtils.isEmpty(component.getPackageName())) {
                            com.garsadex.sdk.sandbox.log.SandboxLog.info("PackageManagerBusinessProxy", "intent component:" + component);
                            return component.getPackageName();
                        }
                        return null;
                    }
                    return packageName;
                }

                // Calls through the superclass handler and hands back a List; when results arrive
                // as a ParceledListSlice they are first unwrapped with
                // ParceledListSliceCompat.toList.
                private List<ResolveInfo> queryOriginal(Object target, Method method, Object[] args) {
                    if (PackageManagerBusinessProxy.this.shareHandler.isParceledListSliceUsed()) {
                        return com.garsadex.sdk.sandbox.business.share.compat.ParceledListSliceCompat.toList(super.handleCall(target, method, args));
                    }
                    return (List) super.handleCall(target, method, args);
                }

                @Override
                public boolean isEnabled() {
                    // The hook runs only while the share configuration enables the method named by
                    // getMethodName.
                    return PackageManagerBusinessProxy.this.shareConfig.isMethodEnable(getMethodName());
                }

                @Override
                public String getMethodName() {
                    return "queryIntentActivities";
                }
            });
            // The resolveIntent handler returns the system's direct answer only when it is neither
            // the chooser nor the resolver and its package is allowed; otherwise it picks from a
            // fresh query.
            this.packageManagerHook.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {
                private void fixChooserIntent(Intent intent) {
                    // Only when the adapter reports isVerseApp is the vendor chooser action turned
                    // into the standard CHOOSER action and the intent aimed at the sandbox
                    // ChooserActivity.
                    if (!SFSpecificAppAdapter.getInstance().isVerseApp()) {
                        return;
                    }
                    if (TextUtils.equals(intent.getAction(), "miui.intent.action.MIUI_CHOOSER")) {
                        intent.setAction("android.intent.action.CHOOSER");
                        com.garsadex.sdk.sandbox.log.SandboxLog.info("PackageManagerBusinessProxy", "fixIntentIfNeeded, resolveIntent: " + intent);
                        // setClass replaces any component, so the original resolve call lands on
                        // the sandbox ChooserActivity.
                        intent.setClass(SandboxManager.getContext(), ChooserActivity.class);
                    }
                }

                @Override
                public String getMethodName() {
                    return "resolveIntent";
                }

                @Override
                public boolean isEnabled() {
                    return PackageManagerBusinessProxy.this.shareConfig.isMethodEnable(getMethodName());
                }

                @Override
                public Object handleCall(Object target, Method method, Object... args) {
                    if (!PackageManagerBusinessProxy.this.policy.isCovered((Intent) args[0])) {
                        return super.handleCall(target, method, args);
                    }
                    Intent intent = (Intent) args[0];
                    com.garsadex.sdk.sandbox.log.SandboxLog.info("PackageManagerBusinessProxy", "resolveIntent: " + intent);
                    // The chooser fix runs before the content check and the original call, so both
                    // see the rewritten action and class.
                    fixChooserIntent(intent);
                    boolean carriesContent = PackageManagerBusinessProxy.this.policy.carriesContent(intent);
                    // The original call reads args[0], which is the same intent object that
                    // fixChooserIntent may have just changed.
                    ResolveInfo resolveInfo = (ResolveInfo) super.handleCall(target, method, args);
                    if (resolveInfo != null && resolveInfo.activityInfo != null) {
                        ComponentName componentName = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                        // A system chooser or resolver answer would let the user pick any target,
                        // so it is never returned as is and the code falls through to its own
                        // choice.
                        boolean isResolverComponent = componentName.equals(PackageManagerBusinessProxy.this.shareHandler.getChooserComponent()) || componentName.equals(PackageManagerBusinessProxy.this.shareHandler.getResolverComponent());
                        // This check passes only the package and the content flag, unlike the
                        // four-argument check in the query handler.
                        if (!isResolverComponent && PackageManagerBusinessProxy.this.policy.isAllowed(resolveInfo.activityInfo.packageName, carriesContent)) {
                            return resolveInfo;
                        }
                        // With MATCH_DEFAULT_ONLY, zero candidates gives null and exactly one is
                        // returned directly; two or more give the sandbox chooser, so three
                        // candidates lead to the chooser.
                        List<ResolveInfo> queryIntentActivities = PackageManagerBusinessProxy.this.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (queryIntentActivities.size() <= 0) {
                            return null;
                        }
                        if (queryIntentActivities.size() == 1) {
                            return queryIntentActivities.get(0);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            // On API 17 and later the ResolveInfo copy constructor gives the
                            // caller a separate object; before that the instance held by
                            // shareHandler itself is returned.
                            return new ResolveInfo(PackageManagerBusinessProxy.this.shareHandler.getChooserResolveInfo());
                        }
                        return PackageManagerBusinessProxy.this.shareHandler.getChooserResolveInfo();
                    }
                    // A null answer, or one without activityInfo, is passed back unchanged.
                    return resolveInfo;
                }
            });
        }
    }
}
