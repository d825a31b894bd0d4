package com.garsadex.sdk.sandbox.business.Garsadex_f;

import com.garsadex.sdk.sandbox.Garsadex_c.Garsadex_b;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.config.ShareConfig;

/**
 * The share restriction business: keeps the "share_restriction" config in force and the
 * master-slave and share-log configs.
 */
public class Garsadex_f extends com.garsadex.sdk.sandbox.common.Garsadex_a {

    private static final String TAG = "ShareBusiness";
    private static Garsadex_f sInstance;

    /** Count of share logs written under the current config. */
    public int Garsadex_q;
    /** The master-slave config. */
    public String Garsadex_p;
    /** The share-log config. */
    public String Garsadex_o;

    private ShareConfig config;

    public static synchronized Garsadex_f Garsadex_c() {
        if (sInstance == null) {
            sInstance = new Garsadex_f();
        }
        return sInstance;
    }

    @Override
    public void Garsadex_a() {
        config = (ShareConfig) ConfigManager.getConfig("share_restriction");
        Garsadex_b.Garsadex_c(TAG, "share business init, config " + config);
    }

    @Override
    public void Garsadex_b() {
        Garsadex_b.Garsadex_c(TAG, "share policy updated, config " + config);
    }

    /**
     * @return the holder of the share config in force
     */
    public Garsadex_f Garsadex_d() {
        return this;
    }

    /**
     * Puts the share config in force.
     */
    public void Garsadex_a(ShareConfig config) {
        this.config = config;
        Garsadex_b();
    }
}
