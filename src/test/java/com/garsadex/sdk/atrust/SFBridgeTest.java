package com.garsadex.sdk.atrust;

import static org.junit.Assert.assertEquals;

import com.garsadex.sdk.SFSecuritySDK;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.sdk.entry.SFLaunchInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SFBridgeTest {

    @Test
    public void dispatchAnswersThroughItsCallbackAndSubscribedTopicsReachTheListener() {
        // Static loading comes before the instance is created and initialised, the same order
        // every test in this suite follows.
        SFSecuritySDK.loadSDK(RuntimeEnvironment.getApplication(), null, 0, null);
        SFSecuritySDK sdk = new SFSecuritySDK();
        sdk.initSDK(RuntimeEnvironment.getApplication(), SFSDKType.SDK_TYPE_SDP, null, 0, null);
        List<Object> heard = Collections.synchronizedList(new ArrayList<>());
        sdk.getLaunchEntry().setAppLaunchListener((SFLaunchInfo info) -> heard.add("launched"));
        SFBridge bridge = new SFBridge(sdk.getSessionNativePtr());
        bridge.init();
        bridge.setSFSubscribleMessageListener((topic, data) -> heard.add(topic + "=" + data));

        // The launch listener fires before this dispatch's own callback, so "launched" comes first
        // in the expected list.
        bridge.dispatch(SFBridge.LAUNCH_MODULE, SFBridge.LAUNCH_ON_APP_LAUNCHED, "{}", args -> heard.add(args[0]));
        bridge.dispatch("MessageService", "subscribe", "vpn", args -> heard.add(args[0]));
        bridge.dispatch("MessageService", "publish", "{\"topic\":\"vpn\",\"data\":\"up\"}", args -> {});
        // Nobody subscribed to "other", so the listener hears nothing for it.
        bridge.dispatch("MessageService", "publish", "{\"topic\":\"other\",\"data\":\"x\"}", args -> {});
        // An unknown module still answers through its callback, with code 2 and the module name in
        // the message.
        bridge.dispatch("NoService", "run", "", args -> heard.add(args[0]));

        assertEquals(List.of("launched", "{\"code\":0,\"message\":\"\"}", "{\"code\":0,\"message\":\"\"}", "vpn=up",
                "{\"code\":2,\"message\":\"unknown module: NoService\"}"), heard);
    }
}
