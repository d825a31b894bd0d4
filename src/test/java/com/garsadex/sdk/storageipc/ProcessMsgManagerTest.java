package com.garsadex.sdk.storageipc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.garsadex.atrust.JNIBridge.NativeEventDispatcher;
import com.garsadex.sdk.SFSecuritySDK;
import com.garsadex.sdk.SFSecuritySDKFactory;
import com.garsadex.sdk.base.SFSDKType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProcessMsgManagerTest {

    @Test
    public void messageReachesTheReceiverOfTheSameSdkTypeOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SFSecuritySDK.loadSDK(app, null, 0, null);
        SFSecuritySDK sdp = new SFSecuritySDK();
        sdp.initSDK(app, SFSDKType.SDK_TYPE_SDP, null, 0, null);
        SFSecuritySDK vpn = new SFSecuritySDK();
        vpn.initSDK(app, SFSDKType.SDK_TYPE_VPN, null, 0, null);
        List<String> heard = new ArrayList<>();
        NativeEventDispatcher.Listener listener = (name, data) -> heard.add(name + " " + data);
        NativeEventDispatcher.getInstance().registerListener(listener);
        ProcessMsgManager.registerProcessMsgReceiver();

        SFSecuritySDKFactory.getInstance().updateSecuritySDK(sdp);
        ProcessMsgManager.sendProcessMsg("logout");
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        shadowOf(app.getPackageManager()).installPackage(other);
        // This is sent from another package's context with the same action, category, target
        // package and SDK type as a local message, so only its origin sets it apart from "logout".
        app.createPackageContext("com.other.app", 0).sendBroadcast(new Intent("com_garsadex_process_msg_action")
                .addCategory("com_garsadex_process_msg_catagory").setPackage(app.getPackageName())
                .putExtra("com_garsadex_process_msg_key", "from another app").putExtra("key_sfsdk_type", SFSDKType.SDK_TYPE_SDP.intValue()));
        // Nothing is delivered until the main looper runs, so "logout" and the foreign broadcast
        // both arrive here.
        shadowOf(Looper.getMainLooper()).idle();
        ProcessMsgManager.sendProcessMsg("sdp only");
        // The switch comes before the looper runs, so "sdp only" is delivered while the VPN SDK is
        // current and must not reach the listener.
        SFSecuritySDKFactory.getInstance().updateSecuritySDK(vpn);
        shadowOf(Looper.getMainLooper()).idle();
        ProcessMsgManager.unregisterProcessMsgReceiver();
        ProcessMsgManager.sendProcessMsg("after");
        shadowOf(Looper.getMainLooper()).idle();
        NativeEventDispatcher.getInstance().unregisterListener(listener);
        // Clears the factory's SDK so later tests don't inherit this one.
        SFSecuritySDKFactory.getInstance().updateSecuritySDK(null);

        assertEquals(List.of("onProcessMessage logout"), heard);
    }
}
