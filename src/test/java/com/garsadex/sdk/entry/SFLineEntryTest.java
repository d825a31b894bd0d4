package com.garsadex.sdk.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.garsadex.sdk.SFSecuritySDK;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFLineResultListener;
import com.garsadex.sdk.base.SFSDKType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test here runs against a Robolectric application, so the SDK is loaded into that
 * application before an instance is initialised.
 */
@RunWith(RobolectricTestRunner.class)
public class SFLineEntryTest {

    @Test
    public void startSelectLineReachesTheCoreAndItsListenerHearsTheResult() {
        // The process-wide load runs before initSDK on the instance, and the line entry is taken
        // from that initialised instance.
        SFSecuritySDK.loadSDK(RuntimeEnvironment.getApplication(), null, 0, null);
        SFSecuritySDK sdk = new SFSecuritySDK();
        sdk.initSDK(RuntimeEnvironment.getApplication(), SFSDKType.SDK_TYPE_SDP, null, 0, null);
        StringBuilder heard = new StringBuilder();
        sdk.registerLineResultListener(new SFLineResultListener() {
            public void onSelectLineFailed(SFBaseMessage error) { heard.append("failed ").append(error.mErrCode); }
            public void onSelectLineSuccess(String url) { heard.append("ok ").append(url).append(", "); }
        });

        // Only the full URL with scheme and port is reported as a success; after cancel, the bare
        // "gw" reaches the listener as a failure with code 2010.
        sdk.getLineEntry().startSelectLine("https://gw.example.test:443");
        sdk.getLineEntry().cancel();
        sdk.getLineEntry().startSelectLine("gw");
        assertEquals("ok https://gw.example.test:443, failed 2010", heard.toString());
    }

    @Test
    public void anEntryWithoutNativeReferenceRefusesCalls() {
        // An entry built with native reference 0 throws instead of calling into the core.
        assertThrows(RuntimeException.class, () -> new SFLineEntry(0).startSelectLine("https://gw.example.test"));
    }
}
