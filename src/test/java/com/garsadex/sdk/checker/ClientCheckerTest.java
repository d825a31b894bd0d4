package com.garsadex.sdk.checker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.SFSecuritySDK;
import com.garsadex.sdk.appadapter.SFSpecificAppAdapter;
import com.garsadex.sdk.device.StoreInfoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ClientCheckerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The cache is cleared so answers computed in an earlier test are not reused.
     */
    @Before
    public void loadSdk() {
        SFSecuritySDK.loadSDK(app, null, 0, null);
        StoreInfoManager.getInstance().clearCache();
    }

    /**
     * Installs a package with empty meta-data, adding metaKey with value "1" when one is given.
     */
    private void install(String pkg, String metaKey) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = new Bundle();
        if (metaKey != null) {
            info.applicationInfo.metaData.putString(metaKey, "1");
        }
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Reinstalls this app's own package with host_data naming the host package.
     */
    private void setHostData(String host) throws Exception {
        PackageInfo own = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        own.applicationInfo.metaData = new Bundle();
        own.applicationInfo.metaData.putString("host_data", host);
        shadowOf(app.getPackageManager()).installPackage(own);
    }

    @Test
    public void atrustStrategiesAnswerFromTheInstalledAtrustPackage() {
        // There is no strategy until the atrust package is installed. Its applock key alone gives
        // no rebuild strategy.
        assertFalse(ClientChecker.isATrustHasStrategy());
        install("com.garsadex.atrust", "SFAbility.applock");
        assertTrue(ClientChecker.isATrustHasStrategy());
        assertFalse(ClientChecker.isATrustHasRebuildStrategy());
    }

    @Test
    public void hostDataNamesTheHostAppForBothStrategies() throws Exception {
        install("com.garsadex.atrust", null);
        install("com.example.host", "SFAbility.rebuild");
        // With host_data set, both checks read the host package instead: rebuild is found there,
        // applock is not.
        setHostData("com.example.host");
        assertTrue(ClientChecker.isATrustHasRebuildStrategy());
        assertFalse(ClientChecker.isATrustHasStrategy());
    }

    /**
     * Re-initialises the core with a context that reports pkg as its package name. It also returns
     * itself as the application context, so the override is not bypassed.
     */
    private void runAs(String pkg) {
        GarsadexCore.init(new ContextWrapper(app) {
            @Override public Context getApplicationContext() { return this; }
            @Override public String getPackageName() { return pkg; }
        });
    }

    @Test
    public void specificAppAdapterMatchesTheCurrentPackage() {
        SFSpecificAppAdapter adapter = SFSpecificAppAdapter.getInstance();
        // Before runAs the current package is the test app, so the match fails.
        assertFalse(adapter.isSpecificApp("com.huawei.ybsit"));
        runAs("com.huawei.ybsit");
        assertTrue(adapter.isYbsitApp());
        assertTrue(adapter.isSpecificApp("com.huawei.ybsit"));
        assertFalse(adapter.isSpecificApp("com.android.chrome"));

        // The second adapter check also depends on this model and manufacturer. Changing the
        // manufacturer makes it fail even for the matching package.
        ShadowBuild.setModel("15");
        ShadowBuild.setManufacturer("Meizu");
        assertFalse(adapter.isJnhbApp());
        runAs("com.jdee.jnhb");
        assertTrue(adapter.isJnhbApp());
        ShadowBuild.setManufacturer("Other");
        assertFalse(adapter.isJnhbApp());
    }
}
