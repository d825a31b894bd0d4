package com.garsadex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garsadex.atrust.JNIBridge.NativeEventDispatcher;
import com.garsadex.atrust.JNIBridge.NativeNotificationDispatcher;
import com.garsadex.sdk.atrust.SFBridge;
import com.garsadex.sdk.atrust.nativeFileDownload.proxy.SdpDownloadFileProxy;
import com.garsadex.sdk.base.SFAuthMode;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.sdk.entry.SFEnhanceAuthEntry;
import com.garsadex.sdk.entry.SFMultiProcessesEntry;
import com.garsadex.sdk.storageipc.ProcessMsgManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs the SDK's native-backed parts by hand in the host and prints what they report:
 * MAVEN_OPTS=-Djava.library.path=target/native mvn -q -B test-compile exec:java
 * -Dexec.mainClass=com.garsadex.sdk.NativePartsRun [-Durl=URL] [-Dcode=RANDCODE]
 */
public class NativePartsRun {
    /**
     * Exits with 0 only when the run passes, so a script can check the result.
     */
    public static void main(String[] args) {
        // This is set before JUnit starts, since Robolectric reads it when it first builds its
        // environment.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.exit(JUnitCore.runClasses(Run.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            SFSecuritySDK.loadSDK(app, null, 0, null);
            SFSecuritySDK sdk = new SFSecuritySDK();
            sdk.initSDK(app, SFSDKType.SDK_TYPE_SDP, null, 0, null);
            // The factory is given this instance, so code that asks the factory uses the SDK
            // started here.
            SFSecuritySDKFactory.getInstance().updateSecuritySDK(sdk);
            NativeEventDispatcher.getInstance().registerListener((name, data) -> System.out.println("event " + name + " " + data));
            NativeNotificationDispatcher<?> push = NativeNotificationDispatcher.getInstance();
            push.registerListener((title, content, custom, allowed) -> System.out.println("notify " + title + " " + content + " " + custom + " " + allowed));

            // The bridge is built on this SDK's session pointer, so it must come after initSDK.
            SFBridge bridge = new SFBridge(sdk.getSessionNativePtr());
            bridge.init();
            bridge.setSFSubscribleMessageListener((topic, data) -> System.out.println("subscribed " + topic + " " + data));
            sdk.getMultiProcessesEntry();
            // Three calls are made: a subscribe, a publish on the same topic, and one to a service
            // that does not exist, so its reply can be printed.
            for (String[] call : new String[][]{{"MessageService", "subscribe", "vpn"},
                    {"MessageService", "publish", "{\"topic\":\"vpn\",\"data\":\"up\"}"}, {"NoService", "run", ""}}) {
                bridge.dispatch(call[0], call[1], call[2], a -> System.out.println("dispatch " + Arrays.toString(call) + " -> " + a[0]));
            }
            // Runs the work posted to the main looper so far; without it the replies and
            // broadcasts would not be delivered.
            idle();
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // Takes the latest broadcast this process sent, to resend it below as if from another
            // process.
            Intent own = sent.get(sent.size() - 1);
            System.out.println("broadcast from another process:");
            app.sendBroadcast(new Intent(own).putExtra(SFMultiProcessesEntry.INTENT_KEY_PROCESS_ID, 1));
            idle();
            System.out.println("broadcast with a wrong flag:");
            // Sent once more with the encode flag replaced, to print how a broadcast carrying a
            // wrong flag is received.
            app.sendBroadcast(new Intent(own).putExtra(SFMultiProcessesEntry.INTENT_KEY_PROCESS_ID, 1)
                    .putExtra(SFMultiProcessesEntry.INTENT_KEY_SEND_ENCODE_FLAG, "forged"));
            idle();

            push.notifyReceivedEvent("title", "content", 2);
            push.notifyClickedEvent("title", "content", "{}", 2, "open:mail");
            // Printed while no push agent is configured.
            System.out.println("no agent: badge " + push.getBadgeNum() + ", token '" + push.getPushToken() + "'");
            ProcessMsgManager.registerProcessMsgReceiver();
            ProcessMsgManager.sendProcessMsg("hello");
            idle();

            SFEnhanceAuthEntry entry = sdk.getEnhanceAuthEntry();
            entry.setAuthResultListener(new SFAuthResultListener() {
                public void onAuthFailed(SFBaseMessage m) { System.out.println("auth failed " + m.mErrCode + " " + m.mErrStr); }
                public void onAuthProgress(SFAuthType t, SFBaseMessage m) { System.out.println("auth next " + t); }
                public void onAuthSuccess(SFBaseMessage m) { System.out.println("auth ok"); }
            });
            sdk.getAuthEntry().startPrimaryAuth("https://gw.example.test", SFAuthType.AUTH_TYPE_PASSWORD,
                    Map.of("svpn_name", "bob", "svpn_password", "bob123"), SFAuthMode.LoginAuth);
            // -Dcode overrides the code. By default the challenge the SDK reports is used.
            String code = System.getProperty("code", sdk.getAuthEntry().getChallengeCode());
            System.out.println("doSecondaryAuth " + code + ": " + entry.doSecondaryAuth(SFAuthType.AUTH_TYPE_RAND, new HashMap<>(Map.of("svpn_rand_code", code))));

            String url = System.getProperty("url");
            if (url != null) {
                CountDownLatch done = new CountDownLatch(1);
                // The file is named after the URL's last path segment and saved under the cache
                // directory.
                File file = new File(app.getCacheDir(), "download/" + new File(url).getName());
                new SdpDownloadFileProxy(url, file.getPath(), a -> { System.out.println("download " + Arrays.toString(a)); done.countDown(); },
                        a -> System.out.println("progress " + a[0] + "/" + a[1])).startDownload();
                // Waits at most 30 seconds for the finish callback. The size is printed either
                // way, and reads 0 if the file was never written.
                done.await(30, TimeUnit.SECONDS);
                System.out.println("file " + file.length() + " bytes");
            }
        }

        static void idle() {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
