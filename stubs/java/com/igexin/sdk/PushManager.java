// Stand-in for the Getui push SDK's PushManager: keeps the alias and tags it was given.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager instance = new PushManager();
    String alias;
    Tag[] tags;

    public static PushManager getInstance() {
        return instance;
    }

    public boolean bindAlias(Context context, String alias) {
        this.alias = alias;
        return true;
    }

    /** 0: tags accepted. */
    public int setTag(Context context, Tag[] tags, String sn) {
        this.tags = tags;
        return 0;
    }
}
