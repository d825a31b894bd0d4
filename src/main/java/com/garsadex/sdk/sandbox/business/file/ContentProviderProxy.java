/*
 * Registers three method handlers on the activity-manager hook that rewrite outgoing calls while
 * file isolation is configured. Media-scan broadcasts are re-aimed at a sandbox receiver. Content
 * provider lookups for the media store and downloads authorities are repeated under sandbox
 * authorities, and the returned holder's provider is swapped for a dynamic proxy. Pending-intent
 * data URIs get their prefix rewritten. Each handler is active only when the file config enables
 * its method name, and each reaches the real call through super.handleCall. The process type is
 * fixed once in the constructor from the host package name and decides which redirections apply.
 */
package com.garsadex.sdk.sandbox.business.file;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.log.SandboxLog;
import com.garsadex.sdk.sandbox.base.mirror.ContentProviderHolder;
import com.garsadex.sdk.sandbox.base.mirror.IContentProvider;
import com.garsadex.sdk.sandbox.business.ConfigManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ContentProviderProxy extends com.garsadex.sdk.sandbox.common.BaseBusiness {
    public String packageName;
    /**
     * Set once by initProcessType during construction. Read by the getContentProvider handler to
     * skip media redirection inside the media-service and reader processes, and downloads
     * redirection inside the downloads process.
     */
    public com.garsadex.sdk.sandbox.common.process.ProcessType processType;
    public com.garsadex.sdk.sandbox.hook.am.ActivityManagerHook
            hookManager;
    public com.garsadex.sdk.sandbox.config.FileConfig fileConfig;

    public ContentProviderProxy(com.garsadex.sdk.sandbox.hook.am.ActivityManagerHook
                                         manager) {
        this.hookManager = manager;
        this.fileConfig = (com.garsadex.sdk.sandbox.config.FileConfig) ConfigManager.getConfig("file_operation");
        // Must run here so processType is set before any registered handler can fire.
        initProcessType();
    }

    @Override
    public void initBusiness() {
        // Each of the three handlers answers a different method name, so they never compete for
        // the same call.
        hookGetContentProvider();
        registerBroadcastHook();
        hookGetIntentSender();
    }

    // 将文件扫描广播转发给沙盒内的媒体扫描接收者
    private void registerBroadcastHook() {
        // Captured once so the method name picked at registration matches the argument layout read
        // in handleCall.
        final int sdkInt = Build.VERSION.SDK_INT;
        if (hookManager != null) {
            hookManager.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {

                // From API 30 the call is broadcastIntentWithFeature, which has an extra
                // feature-id argument before the intent. This shifts the intent from index 1 to
                // index 2.
                private boolean isBeforeApi30() {
                    return sdkInt < Build.VERSION_CODES.R;
                }

                @Override
                public String getMethodName() {
                    if (isBeforeApi30()) {
                        return "broadcastIntent";
                    } else {
                        return "broadcastIntentWithFeature";
                    }
                }


                @Override
                public boolean isEnabled() {
                    return fileConfig.isMethodEnable(getMethodName());
                }

                @Override
                public Object handleCall(Object proxy, Method method,
                                           Object... args) {
                    final boolean isolationEnabled = fileConfig.isEnabled();
                    // Example: on API 29 the intent is args[1]; on API 30 and later it is args[2].
                    int paramIndex = 2;
                    if (isBeforeApi30()) {
                        paramIndex = 1;
                    }
                    Intent intent = (Intent) args[paramIndex];
                    String intentAction = intent != null ? intent.getAction() : null;
                    // Only with file isolation on, and for a file outside the white-listed folders.
                    if (isolationEnabled && Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intentAction)
                            && TextUtils.equals("file", intent.getData().getScheme())
                            && !fileConfig.isWhiteListed(intent.getData().getPath())) {
                        // 尝试启动一次service 防止没有启动
                        startMediaScanService(SandboxManager.getContext());
                        SandboxLog.info("ContentProviderProxy", "hook sendBroadcastIntent, "
                                + "use action " + "garsadex.intent.action.MEDIA_SCAN"
                                + " replace " + Intent.ACTION_MEDIA_SCANNER_SCAN_FILE + ".");
                        // 替换action为沙盒mediaprovider监听的广播
                        intent.setAction("garsadex.intent.action.MEDIA_SCAN");
                        // FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12. The explicit component
                        // restricts delivery to that single receiver, so the platform scanner
                        // never sees the request.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                            // 包含已停止的应用
                            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                            // 指定广播接收者
                            ComponentName componentName = new ComponentName(
                                    "com.garsadex.emm.media",
                                    "com.garsadex.emm.providers.media.MediaScannerReceiver");
                            intent.setComponent(componentName);
                        }
                        // The intent was changed in place. This store keeps args pointing at it
                        // before the real broadcast is sent.
                        args[paramIndex] = intent;
                    }
                    // Intents that did not match, or any intent when isolation is off, pass
                    // through unchanged.
                    return super.handleCall(proxy, method, args);
                }

            });
        }
    }

    private void hookGetContentProvider() {
        if (hookManager != null) {
            hookManager.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {

                @Override
                public String getMethodName() {
                    return "getContentProvider";
                }

                @Override
                public boolean isEnabled() {
                    return fileConfig.isMethodEnable(getMethodName());
                }

                @Override
                public Object handleCall(Object proxy, Method method,
                                           Object... args) {
                    // The authority's index depends on whether this platform's getContentProvider
                    // takes a calling-package argument: index 2 if it does, otherwise index 1.
                    String auth = "";
                    if (com.garsadex.sdk.sandbox.common.utils.VersionUtils.hasCallingPackageInGetContentProvider()) {
                        auth = (String) args[2];
                    } else {
                        auth = (String) args[1];
                    }
                    Object contentProviderHolder = null;
                    boolean needWrap = fileConfig.isEnabled();

                    // The original lookup always runs first with the untouched authority. A null
                    // holder means no provider was found, and it is returned without further work.
                    contentProviderHolder = super.handleCall(proxy,
                            method, args);
                    Object redirectHolder = null;

                    if (contentProviderHolder == null) {
                        return null;
                    }

                    // Documents provider under scoped storage with isolation on: it is wrapped
                    // with DocumentsProviderProxy and returned at once, skipping the generic wrap
                    // below.
                    if ("com.android.externalstorage.documents".equals(auth) && needWrap
                            && com.garsadex.sdk.sandbox.common.storage.StorageUtils.isScopedStorage(SandboxManager.getContext())) {
                        replaceContentProvider(auth,
                                contentProviderHolder);
                        return contentProviderHolder;
                    } else if (MediaStore.AUTHORITY.equals(auth)) { // media provider
                        // For the media store, needWrap keeps the isolation flag. Inside the
                        // media-service and reader processes, neither the redirect lookup nor the
                        // wrap happens.
                        boolean needRedirect = true;
                        if (processType == com.garsadex.sdk.sandbox.common.process.ProcessType.SAFE_MEDIA_SERVICE
                                || processType == com.garsadex.sdk.sandbox.common.process.ProcessType.SECURE_READER) {
                            SandboxLog.info("ContentProviderProxy", "no need redirect mediaProvider for safe media!");
                            needRedirect = false;
                            needWrap = false;
                        }
                        if (needRedirect) {
                            // args is overwritten and the real call runs a second time, so
                            // redirectHolder holds the sandbox media provider.
                            if (com.garsadex.sdk.sandbox.common.utils.VersionUtils.hasCallingPackageInGetContentProvider()) {
                                args[2] = "com.garsadex.emm.providers.media"; // 安全媒体库
                            } else {
                                args[1] = "com.garsadex.emm.providers.media"; // 安全媒体库
                            }
                            redirectHolder = super.handleCall(proxy, method, args);
                            SandboxLog.info("ContentProviderProxy",
                                    "redirectHolder " + redirectHolder);
                        }
                    } else if (processType != com.garsadex.sdk.sandbox.common.process.ProcessType.SAFE_DOWNLOADS
                            && "downloads".equals(auth)) {
                        SandboxLog.info("ContentProviderProxy",
                                "DownloadProvider detected");
                        if (com.garsadex.sdk.sandbox.common.utils.VersionUtils.hasCallingPackageInGetContentProvider()) {
                            args[2] = "garsadex_downloads";
                        } else {
                            args[1] = "garsadex_downloads";
                        }
                        redirectHolder = super.handleCall(proxy, method, args);
                        SandboxLog.info("ContentProviderProxy",
                                "redirectHolder " + redirectHolder);
                        needWrap = true;
                    }
                    // Example: authority "media" in an ordinary process with isolation on yields
                    // the original holder plus a redirect holder, and the original's provider
                    // becomes a ProviderProxy. An unmatched authority with isolation on is wrapped
                    // with a null redirect.
                    if (needWrap) {
                        replaceContentProviderWithRedirect(auth, contentProviderHolder, redirectHolder);
                    }

                    // The original holder object is returned. Only its provider field was swapped,
                    // so the caller receives the proxy.
                    return contentProviderHolder;
                }
            });
        }
    }

    /**
     * Swaps the holder's provider field for a proxy implementing IContentProvider whose calls go
     * to DocumentsProviderProxy. A null provider leaves the holder as it is. Reflection failures
     * are logged and swallowed, so the caller still gets the unwrapped holder.
     */
    public static void replaceContentProvider(String name, Object contentProviderHolder) {
        try {
            Object provider = ContentProviderHolder.provider.get(contentProviderHolder);
            if (provider == null) {
                return;
            }
            Class<?>[] proxyInterfaces = {IContentProvider.TYPE};
            InvocationHandler handler = new com.garsadex.sdk.sandbox.business.file.provider.DocumentsProviderProxy(name, provider);
            Object proxyProvider = Proxy.newProxyInstance(IContentProvider.TYPE.getClassLoader(), proxyInterfaces, handler);
            ContentProviderHolder.provider.set(contentProviderHolder, proxyProvider);
        } catch (Exception e) {
            SandboxLog.error("ContentProviderProxy", "replaceContentProvider failed...", e);
        }
    }

    /**
     * Any package not listed yields NONE. In that case both the media and downloads redirects
     * apply.
     */
    private void initProcessType() {
        packageName = SandboxManager.getPackageName();
        if ("com.garsadex.emm.media".equals(packageName)) {
            processType = com.garsadex.sdk.sandbox.common.process.ProcessType.SAFE_MEDIA_SERVICE;
        } else if ("com.garsadex.providers.downloads".equals(packageName)) {
            processType = com.garsadex.sdk.sandbox.common.process.ProcessType.SAFE_DOWNLOADS;
        } else if ("com.garsadex.securereader".equals(packageName)) {
            processType = com.garsadex.sdk.sandbox.common.process.ProcessType.SECURE_READER;
        } else {
            processType = com.garsadex.sdk.sandbox.common.process.ProcessType.NONE;
        }
    }

    /**
     * 用代理替换 holder 中的 provider，并带上重定向的 provider
     */
    private void replaceContentProviderWithRedirect(String name,
                                                    Object contentProviderHolder,
                                                    Object redirectProviderHolder) {
        try {
            // get原contentProvider
            Object originProvider = ContentProviderHolder.provider
                    .get(contentProviderHolder);
            if (originProvider == null) {
                return;
            }

            //获取重定向的provider
            Object redirectProvider = null;

            // redirectProvider stays null when no redirect lookup ran or it returned null.
            // ProviderProxy receives that null as is.
            if (redirectProviderHolder != null) {
                redirectProvider = ContentProviderHolder.provider
                        .get(redirectProviderHolder);
            }

            // set 代理provider
            Class<?>[] proxyInterfaces = new Class[]{IContentProvider.TYPE};
            InvocationHandler handler = new com.garsadex.sdk.sandbox.business.file.provider.ProviderProxy(name, originProvider, redirectProvider);
            Object proxyProvider = Proxy.newProxyInstance(
                    IContentProvider.TYPE.getClassLoader(), proxyInterfaces,
                    handler);

            // Written back into the same holder that the getContentProvider handler returns.
            ContentProviderHolder.provider.set(contentProviderHolder, proxyProvider);
        } catch (Exception e) {
            SandboxLog.error("ContentProviderProxy", "replaceContentProvider failed...", e);
        }
    }

    /**
     * Called before each rerouted scan broadcast. It targets the sandbox scanner service by
     * explicit component. Only IllegalStateException is caught; other exceptions from startService
     * propagate into the broadcast handler.
     */
    public static void startMediaScanService(Context context) {
        String packageName = "com.garsadex.emm.media";
        String scanServiceClassName = "com.garsadex.emm.providers.media.MediaScannerService";
        Intent scanIntent = new Intent();
        scanIntent.setComponent(new ComponentName(packageName, scanServiceClassName));
        try {
            context.startService(scanIntent); // 启动 MediaScannerService
        } catch (IllegalStateException e) {
            // From Android 8 a service can't be started while its app is idle in the background;
            // the rerouted broadcast still goes out.
            SandboxLog.error("ContentProviderProxy", "startMediaScanService failed", e);
        }
    }

    private void hookGetIntentSender() {
        if (hookManager != null) {
            hookManager.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {
                @Override
                public String getMethodName() {
                    return "getIntentSender";
                }

                @Override
                public boolean isEnabled() {
                    return fileConfig.isMethodEnable(getMethodName());
                }

                @Override
                public Object handleCall(Object proxy, Method method, Object... args) {
                    SandboxLog.debug("ContentProviderProxy", "hookGetIntentSender called");
                    // args[5] is read as the Intent array. With fewer than six arguments or a null
                    // array, the call passes through untouched.
                    if (args.length < 6 || args[5] == null) {
                        SandboxLog.warn("ContentProviderProxy", "hookGetIntentSender do nothing", "getIntentSender intent[] of args[5] is null");
                        return super.handleCall(proxy, method, args);
                    }

                    Intent[] intents = (Intent[]) args[5];
                    // Only the first intent is rewritten; later intents in the array keep their
                    // URIs.
                    if (intents.length > 0) {
                        SandboxLog.debug("ContentProviderProxy", "hookGetIntentSender " + intents[0]);
                        modifyIntentUri(intents[0]);
                        SandboxLog.info("ContentProviderProxy", "Final Intent:" + intents[0]);
                    } else {
                        SandboxLog.warn("ContentProviderProxy", "hookGetIntentSender do nothing", "getIntentSender intent[] is empty");
                    }
                    return super.handleCall(proxy, method, args);
                }
            });
        }
    }

    private void modifyIntentUri(Intent intent) {
        if (intent == null) {
            SandboxLog.info("ContentProviderProxy", "intent is null, no need modifyIntentURI");
            return;
        }
        Uri uri = intent.getData();
        if (uri == null || TextUtils.isEmpty(uri.getAuthority())) {
            SandboxLog.info("ContentProviderProxy", "uri or authority is null, no need modifyIntentURI: " + uri);
            return;
        }
        String from = uri.toString();
        SandboxLog.debug("ContentProviderProxy",
                "Authority = " + uri.getAuthority() + ", uri = " + from);
        String to;
        // 替换第一个匹配的 uri 前缀
        for (int i = 0; i < com.garsadex.sdk.sandbox.business.file.provider.ProviderProxy.ORIGIN_PREFIXES.length; ++i) {
            if (from.startsWith(com.garsadex.sdk.sandbox.business.file.provider.ProviderProxy.ORIGIN_PREFIXES[i])) {
                to = from.replaceFirst(com.garsadex.sdk.sandbox.business.file.provider.ProviderProxy.ORIGIN_PREFIXES[i],
                        com.garsadex.sdk.sandbox.business.file.provider.ProviderProxy.REDIRECT_PREFIXES[i]);
                // setDataAndType is used because setData clears the MIME type; passing the current
                // type keeps it.
                intent.setDataAndType(Uri.parse(to), intent.getType());
                break;
            }
        }

    }
}
