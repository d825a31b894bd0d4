package com.garsadex.sdk.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.garsadex.sdk.SFSecuritySDK;
import com.garsadex.sdk.atrust.SFBridge;
import com.garsadex.sdk.base.SFAuthMode;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.sdk.base.receiver.SFCommonReceiverManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NativeEntriesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SFSecuritySDK sdk() {
        SFCommonReceiverManager.getInstance().mInit = false; // the singleton outlives the previous test's application
        SFSecuritySDK.loadSDK(app, null, 0, null);
        SFSecuritySDK sdk = new SFSecuritySDK();
        sdk.initSDK(app, SFSDKType.SDK_TYPE_SDP, null, 0, null);
        return sdk;
    }

    @Test
    public void messageFromAnotherProcessRunsItsActionAndWrongFlagOrOwnProcessIsIgnored() throws Exception {
        SFSecuritySDK sdk = sdk();
        // Called only for its effect: with this entry created, a publish also goes out as the
        // multi-process broadcast checked below.
        sdk.getMultiProcessesEntry();
        List<String> heard = new ArrayList<>();
        SFBridge bridge = new SFBridge(sdk.getSessionNativePtr());
        bridge.init();
        bridge.setSFSubscribleMessageListener((topic, data) -> heard.add(data));
        bridge.dispatch("MessageService", "subscribe", "vpn", args -> {});
        bridge.dispatch("MessageService", "publish", "{\"topic\":\"vpn\",\"data\":\"here\"}", args -> {});
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast is the one this process sent. It serves as the template for the
        // messages below.
        Intent own = sent.get(sent.size() - 1);
        assertEquals(SFMultiProcessesEntry.ACTION_MULTI_PROCESS_PRO, own.getAction());

        // Process id 1 counts as another process, so its content reaches the listener.
        app.sendBroadcast(new Intent(own).putExtra(SFMultiProcessesEntry.INTENT_KEY_PROCESS_ID, 1)
                .putExtra(SFMultiProcessesEntry.INTENT_KEY_CONTENT, "other"));
        // A send-encode flag that does not check out drops the message, so "forged" is never
        // heard.
        app.sendBroadcast(new Intent(own).putExtra(SFMultiProcessesEntry.INTENT_KEY_PROCESS_ID, 1)
                .putExtra(SFMultiProcessesEntry.INTENT_KEY_CONTENT, "forged")
                .putExtra(SFMultiProcessesEntry.INTENT_KEY_SEND_ENCODE_FLAG, "00." + "0".repeat(64)));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        shadowOf(app.getPackageManager()).installPackage(other);
        List<Intent> taken = new ArrayList<>();
        // This second receiver counts every broadcast with this action that the manager lets
        // through.
        SFCommonReceiverManager.getInstance().registerReceiver(new IntentFilter(own.getAction()), (context, intent) -> taken.add(intent));
        // This content-less broadcast comes from another package and must reach neither receiver.
        app.createPackageContext("com.other.app", 0).sendBroadcast(new Intent(own).putExtra(SFMultiProcessesEntry.INTENT_KEY_PROCESS_ID, 1));
        shadowOf(Looper.getMainLooper()).idle();
        // From here this process counts as a child process. Only messages marked as sent from the
        // main process are taken.
        ShadowApplication.setProcessName(app.getPackageName() + ":remote");
        Intent child = new Intent(own).putExtra(SFMultiProcessesEntry.INTENT_KEY_PROCESS_ID, 1);
        app.sendBroadcast(new Intent(child).putExtra(SFMultiProcessesEntry.INTENT_KEY_CONTENT, "from main"));
        // The copy above has already been sent. This putExtra changes child itself.
        app.sendBroadcast(child.putExtra(SFMultiProcessesEntry.INTENT_KEY_SEND_FROM_MAIN_PROCESS, false)
                .putExtra(SFMultiProcessesEntry.INTENT_KEY_CONTENT, "from child"));
        shadowOf(Looper.getMainLooper()).idle();

        // The broadcast of this process's own publish is not delivered again, so "here" appears
        // only once.
        assertEquals(List.of("here", "other", "from main"), heard);
        assertEquals(2, taken.size()); // the two sent from this app, not the one from another app
    }

    @Test
    public void doSecondaryAuthReachesTheCoreAndItsListenerHearsTheResult() {
        SFSecuritySDK sdk = sdk();
        List<String> heard = new ArrayList<>();
        SFEnhanceAuthEntry entry = sdk.getEnhanceAuthEntry();
        entry.setAuthResultListener(new SFAuthResultListener() {
            public void onAuthFailed(SFBaseMessage message) { heard.add("failed " + message.mErrCode); }
            public void onAuthProgress(SFAuthType type, SFBaseMessage message) { heard.add("next " + type); }
            public void onAuthSuccess(SFBaseMessage message) { heard.add("ok"); }
        });
        // Primary auth with these credentials leads to a random-code step, heard as progress with
        // AUTH_TYPE_RAND.
        sdk.getAuthEntry().startPrimaryAuth("https://gw.example.test", SFAuthType.AUTH_TYPE_PASSWORD,
                Map.of("svpn_name", "bob", "svpn_password", "bob123"), SFAuthMode.LoginAuth);
        HashMap<String, String> code = new HashMap<>(Map.of("svpn_rand_code", "wrong"));
        // A wrong code still returns true. The failure arrives through the listener with code
        // 75500308.
        assertTrue(entry.doSecondaryAuth(SFAuthType.AUTH_TYPE_RAND, code));
        // The correct code is the challenge code the auth entry exposes.
        code.put("svpn_rand_code", sdk.getAuthEntry().getChallengeCode());
        entry.doSecondaryAuth(SFAuthType.AUTH_TYPE_RAND, code);

        assertEquals(List.of("next AUTH_TYPE_RAND", "failed 75500308", "ok"), heard);
        // After destory the native reference is gone, and later calls throw instead of reaching
        // the core.
        entry.destory();
        RuntimeException error = assertThrows(RuntimeException.class, () -> entry.doSecondaryAuth(SFAuthType.AUTH_TYPE_RAND, code));
        assertTrue(error.getMessage().startsWith("native引用为空!"));
    }
}
