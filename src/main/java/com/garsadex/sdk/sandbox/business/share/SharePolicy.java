package com.garsadex.sdk.sandbox.business.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.garsadex.sdk.appadapter.SFSpecificAppAdapter;
import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.config.ShareConfig;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The share policy: which intents the share restriction covers and which apps may receive the
 * app's content (the app itself, the host app, the sandbox's own apps and its office app), and
 * which URLs a screen of the app may be opened with.
 */
public class SharePolicy {

    /**
     * An intent with a null action is never covered, since the list holds no null.
     */
    private static final List<String> SHARE_ACTIONS = Arrays.asList(Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE,
            Intent.ACTION_VIEW, Intent.ACTION_EDIT, Intent.ACTION_CHOOSER, "miui.intent.action.MIUI_CHOOSER",
            MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE);
    private static final List<String> OPEN_ACTIONS = Arrays.asList(Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE,
            Intent.ACTION_VIEW);

    /**
     * Read on every call, so a new config in ConfigManager takes effect at once. A missing config
     * means no restriction.
     */
    private static boolean enabled() {
        ShareConfig config = (ShareConfig) ConfigManager.getConfig("share_restriction");
        return config != null && config.isEnabled();
    }

    /**
     * @return whether the share restriction covers the intent
     */
    public boolean isCovered(Intent intent) {
        return enabled() && intent != null && SHARE_ACTIONS.contains(intent.getAction());
    }

    /**
     * @return whether the intent carries content of the app
     */
    public boolean carriesContent(Intent intent) {
        // Any one of the four is enough. hasExtra checks only the key, so an empty EXTRA_TEXT
        // still counts as content.
        return intent.getData() != null || intent.getClipData() != null
                || intent.hasExtra(Intent.EXTRA_STREAM) || intent.hasExtra(Intent.EXTRA_TEXT);
    }

    /**
     * @return whether the app may be handed the intent: any app when it carries no content,
     * otherwise an app on the white list
     */
    public boolean isAllowed(String packageName, boolean carriesContent) {
        return !carriesContent || isWhiteListed(packageName);
    }

    /**
     * The same, where an intent of the master-slave launch or the share log counts as carrying
     * content.
     */
    public boolean isAllowed(String packageName, boolean carriesContent, boolean masterSlave, boolean shareLog) {
        // E.g. a VIEW intent with no data but a master-slave extra is treated as carrying content,
        // so only white-listed packages may receive it.
        return isAllowed(packageName, carriesContent || masterSlave || shareLog);
    }

    private static boolean isWhiteListed(String packageName) {
        // The prefix includes the trailing dot, so a package named "com.garsadexother" is not
        // matched.
        return TextUtils.equals(packageName, SandboxManager.getPackageName())
                || packageName != null && packageName.startsWith("com.garsadex.")
                || TextUtils.equals(packageName, SFSpecificAppAdapter.getInstance().getWPSPackageName())
                || SandboxManager.getInstance().getDefaultShareWhiteList().contains(packageName);
    }

    /**
     * @return whether the intent opens a screen with something from outside (a share or a view)
     */
    public boolean isOpenIntent(Intent intent) {
        return intent != null && OPEN_ACTIONS.contains(intent.getAction());
    }

    /**
     * @return whether a screen may be opened with the URL: web pages, the app's own files and the
     * content of apps on the white list
     */
    public boolean isUrlAllowed(String url) {
        // An empty or null URL is allowed.
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        Context context = SandboxManager.getContext();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return true;
        }
        if ("content".equals(scheme)) {
            // The authority is resolved to its provider. An authority with no provider is refused,
            // and so is one whose package is not white-listed.
            ProviderInfo provider = context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
            return provider != null && isWhiteListed(provider.packageName);
        }
        if ("file".equals(scheme) && uri.getPath() != null) {
            // The "/" suffix keeps a sibling directory whose name merely starts with the data
            // directory's name from matching.
            String path = new File(uri.getPath()).getAbsolutePath();
            File external = context.getExternalFilesDir(null);
            // The parent of the external files dir, e.g. Android/data/<package> for
            // Android/data/<package>/files, so the app's other external directories also pass.
            return path.startsWith(context.getApplicationInfo().dataDir + "/")
                    || external != null && path.startsWith(external.getParent() + "/");
        }
        // Every other scheme is refused, including URLs with no scheme.
        return false;
    }
}
