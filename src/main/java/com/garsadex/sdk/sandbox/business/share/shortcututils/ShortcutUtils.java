package com.garsadex.sdk.sandbox.business.share.shortcututils;

import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.sdk.sandbox.business.ConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shortcuts to H5 apps: a shortcut's intent carries the app's URL. The policy's "shortcut" part
 * lists the blocked URL prefixes ("blockedUrls") and the OAuth2 apps ("oauth2": URL prefix to
 * sign-in URL).
 */
public class ShortcutUtils {

    public static final String EXTRA_URL = "com.garsadex.shortcut.url";
    private static final ShortcutUtils INSTANCE = new ShortcutUtils();

    public static ShortcutUtils getInstance() {
        return INSTANCE;
    }

    private static JSONObject policy() {
        JSONObject shortcut = ConfigManager.getPolicy().optJSONObject("shortcut");
        // A policy without a "shortcut" part acts as an empty one, with nothing blocked and no
        // OAuth2 apps.
        return shortcut != null ? shortcut : new JSONObject();
    }

    /**
     * @return whether the intent comes from a shortcut
     */
    public boolean isShortcutIntent(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_URL);
    }

    public String getUrl(Intent intent) {
        // The intent must not be null. The result is null when the extra is absent.
        return intent.getStringExtra(EXTRA_URL);
    }

    /**
     * @return whether the policy blocks the URL
     */
    public boolean isUrlBlocked(String url) {
        JSONArray blocked = policy().optJSONArray("blockedUrls");
        for (int i = 0; blocked != null && i < blocked.length(); i++) {
            // Empty entries are skipped, because every URL starts with an empty prefix and would
            // be blocked. The url must not be null.
            if (!TextUtils.isEmpty(blocked.optString(i)) && url.startsWith(blocked.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the OAuth2 entry of the URL's app, or null
     */
    public OAuth2Info getOAuth2Info(String url) {
        JSONObject oauth2 = policy().optJSONObject("oauth2");
        if (oauth2 == null) {
            return null;
        }
        // The first matching prefix in the object's key order wins. With overlapping prefixes this
        // need not be the longest one.
        for (java.util.Iterator<String> it = oauth2.keys(); it.hasNext(); ) {
            String prefix = it.next();
            if (url.startsWith(prefix)) {
                OAuth2Info info = new OAuth2Info();
                info.authUrl = oauth2.optString(prefix);
                // An empty sign-in URL still gives an entry, but marked disabled rather than null.
                info.enable = !TextUtils.isEmpty(info.authUrl);
                return info;
            }
        }
        return null;
    }

    /**
     * Points the shortcut at the app's sign-in URL.
     */
    public void setOAuth2Url(Intent intent, OAuth2Info info) {
        intent.putExtra(EXTRA_URL, info.authUrl);
    }
}
