package com.garsadex.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.sdk.auth.trustterminal.activity.AddTerminalActivity;
import com.garsadex.sdk.auth.trustterminal.activity.OverloadTerminalActivity;
import com.garsadex.sdk.auth.trustterminal.activity.TerminalInfoActivity;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFLogoutType;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSDKOptions;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.sdk.base.SFUploadLogListener;
import com.garsadex.sdk.entry.SFServerSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SFSecuritySDKWrapperTest {

    private static final String URL = "https://127.0.0.1";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SFSecuritySDKWrapper sdk = SFSecuritySDKWrapper.getInstance();
    private final List<String> heard = new ArrayList<>();
    private final List<Intent> started = new ArrayList<>();
    private Activity top;

    /** Each test is a fresh process for the SDK, whose initSDK otherwise runs once per JVM. */
    private void init(int flags) throws Exception {
        // Resets the one-time-init flag and both managers by reflection so initSDK runs in full
        // again. The strings must match the wrapper's private field names.
        for (String name : new String[]{"bHasInit", "randCodeManager", "trustTerminalManager"}) {
            Field field = SFSecuritySDKWrapper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(sdk, name.equals("bHasInit") ? false : null);
        }
        // Every test compares what this listener records in heard, as text.
        sdk.setAuthResultListener(new SFAuthResultListener() {
            public void onAuthFailed(SFBaseMessage msg) { heard.add("failed " + msg.mErrCode + " " + msg.mErrStr); }
            public void onAuthProgress(SFAuthType type, SFBaseMessage msg) { heard.add("progress " + type); }
            public void onAuthSuccess(SFBaseMessage msg) { heard.add("success"); }
        });
        sdk.initSDK(app, SFSDKMode.MODE_DEFAULT, flags, null);
        // A running activity to act as the top screen. Dialogs are expected to be built on it.
        top = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Before
    public void setUp() throws Exception {
        // the SDK's Instrumentation hook hides activity starts from the host's record: read them on the hook
        com.garsadex.sdk.sandbox.hook.instrumentation.InstrumentationHook.getInstance().addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {
            public String getMethodName() { return "execStartActivity"; }
            public Object afterCall(Object who, Method method, Object[] args, Object result) {
                // args[4] is the Intent argument of Instrumentation.execStartActivity.
                started.add((Intent) args[4]);
                return result;
            }
        });
        // The hook handler is added before init, so starts made from then on are recorded.
        init(0);
    }

    /**
     * Dialogs and page starts show up only after main-looper work has run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SFSecuritySDK core() {
        return SFSecuritySDKFactory.getInstance().getSecuritySDK();
    }

    @Test
    public void passwordLoginGoesOnlineAndItsSessionLogsInAgain() {
        sdk.startPasswordAuth(URL, "alice", "alice123");
        assertEquals(SFAuthStatus.AuthStatusAuthOk, sdk.getAuthStatus());
        // The session from the first login is passed back, so both logins succeed and give two
        // success events.
        sdk.startSessionAuth(URL, sdk.getSession());
        assertEquals("[success, success]", heard.toString());
    }

    @Test
    public void failuresReachTheAppWithTheirCodes() {
        sdk.startPasswordAuth(URL, "alice", "wrong");
        // An address with a non-numeric port is reported as malformed (2007), and an empty session
        // gives 2008.
        sdk.startPasswordAuth("127.0.0.1:port", "alice", "alice123");
        sdk.startSessionAuth(URL, "");
        assertEquals("[failed 75500301 用户名或密码错误, failed 2007 接入地址格式有误, failed 2008 session错误！]", heard.toString());
        // Every failure leaves the status at none.
        assertEquals(SFAuthStatus.AuthStatusNone, sdk.getAuthStatus());
    }

    @Test
    public void captchaDialogTakesOnlyTheCodeOfItsImage() {
        sdk.startPasswordAuth(URL, "bob", "bob123");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertSame(top, ((ContextWrapper) dialog.getContext()).getBaseContext());
        ImageView image = dialog.findViewById(R.id.rand_code_image);
        Object firstImage = image.getDrawable();
        EditText input = dialog.findViewById(R.id.rand_code_input);

        // An empty submit shows an alert and keeps the dialog open.
        dialog.findViewById(R.id.rand_code_submit).performClick();
        assertEquals(app.getString(R.string.rand_code_null_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // A wrong code keeps the dialog open, clears the input and loads a new image.
        input.setText("wrong");
        dialog.findViewById(R.id.rand_code_submit).performClick();
        idle();
        assertTrue(dialog.isShowing());
        assertEquals("", input.getText().toString());
        assertNotSame(firstImage, image.getDrawable());

        // The code the core reports as its challenge is the one accepted.
        input.setText(core().getAuthEntry().getChallengeCode());
        dialog.findViewById(R.id.rand_code_submit).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("[success]", heard.toString());
    }

    @Test
    public void cancellingTheCaptchaFailsTheLogin() {
        sdk.startPasswordAuth(URL, "bob", "bob123");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rand_code_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancelling reports -1 with the cancel text as the message.
        assertEquals("[failed -1 " + app.getString(R.string.rand_code_cancel) + "]", heard.toString());
    }

    @Test
    public void certificateLogsInItsCommonNamesAccountWithThatAccountsSecondStep() throws Exception {
        String store = app.getCacheDir() + "/bob.p12";
        // Makes a PKCS12 keystore for CN=bob with the JDK's keytool. A non-zero exit fails the
        // test before any login.
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "bob",
                "-keyalg", "RSA", "-dname", "CN=bob", "-storetype", "PKCS12", "-keystore", store, "-storepass", "bob-cert")
                .inheritIO().start().waitFor());
        // The wrong password fails first. The right one then leads to the captcha dialog for bob's
        // account.
        sdk.startCertAuth(URL, store, "wrong");
        sdk.startCertAuth(URL, store, "bob-cert");
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        sdk.doSecondaryAuth(SFAuthType.AUTH_TYPE_RAND, Map.of("svpn_rand_code", core().getAuthEntry().getChallengeCode()));
        assertEquals("[failed 75500301 证书密码错误, success]", heard.toString());
    }

    @Test
    public void dingTalkCodeListedAtTheGatewayLogsItsAccountIn() {
        // Only a code listed at the gateway succeeds. An unknown code fails through
        // startThirdAuth.
        sdk.startExclusiveDingTalkAuth(URL, Map.of("authCode", "dd-code-alice"));
        sdk.startThirdAuth(URL, Map.of("authCode", "unknown"));
        assertEquals("[success, failed 75500301 钉钉授权码无效]", heard.toString());
    }

    @Test
    public void unboundTerminalAppliesAndThenSeesItsApprovalState() {
        sdk.startPasswordAuth(URL, "dave", "dave123");
        idle();
        // started holds Intents in start order, so remove(0) takes the oldest.
        Intent add = started.remove(0);
        assertEquals(AddTerminalActivity.class.getName(), add.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(AddTerminalActivity.class, add).setup().get();
        assertTrue(((TextView) page.findViewById(R.id.terminal_device_info)).getText().toString().contains(Build.MODEL));

        page.findViewById(R.id.terminal_action).performClick();
        idle();
        Intent info = started.remove(0);
        assertEquals(TerminalInfoActivity.class.getName(), info.getComponent().getClassName());
        page = Robolectric.buildActivity(TerminalInfoActivity.class, info).setup().get();
        assertEquals(app.getString(R.string.terminal_approvaling),
                ((TextView) page.findViewById(R.id.terminal_title)).getText().toString());

        // Applying again from a fresh page goes straight to the info page. This flow raises no
        // auth event at all.
        Robolectric.buildActivity(AddTerminalActivity.class, add).setup().get().findViewById(R.id.terminal_action).performClick();
        idle();
        assertEquals(TerminalInfoActivity.class.getName(), started.remove(0).getComponent().getClassName());
        assertEquals("[]", heard.toString());
    }

    @Test
    public void unbindLogsInOnSdpAndIsUnsupportedElsewhere() throws Exception {
        sdk.startPasswordAuth(URL, "erin", "erin123");
        idle();
        Intent overload = started.remove(0);
        assertEquals(OverloadTerminalActivity.class.getName(), overload.getComponent().getClassName());
        Robolectric.buildActivity(OverloadTerminalActivity.class, overload).setup().get().findViewById(R.id.terminal_action).performClick();
        assertEquals("[success]", heard.toString());

        heard.clear();
        // With flags 0x10000 the same login fails with 75500321 instead of opening the unbind
        // page.
        init(0x10000);
        sdk.startPasswordAuth(URL, "erin", "erin123");
        idle();
        assertEquals("[failed 75500321 " + app.getString(R.string.terminal_unbind_unspport) + "]", heard.toString());
    }

    @Test
    public void logoutReachesEveryRegisteredListenerOnTheMainThread() throws Exception {
        sdk.startPasswordAuth(URL, "alice", "alice123");
        SFLogoutListener gone = (type, msg) -> heard.add("gone");
        for (SFLogoutListener listener : new SFLogoutListener[]{
                (type, msg) -> heard.add("a " + type + " " + (Looper.myLooper() == Looper.getMainLooper())),
                (type, msg) -> heard.add("b " + type + " " + (Looper.myLooper() == Looper.getMainLooper())), gone}) {
            sdk.registerLogoutListener(listener);
        }
        sdk.unregisterLogoutListener(gone);
        // logout runs off the main thread, yet the listeners must see the main looper, so their
        // calls are posted and idle delivers them.
        Thread thread = new Thread(sdk::logout);
        thread.start();
        thread.join();
        idle();
        // Sorted because the order of listener calls and the auth event is not fixed.
        heard.sort(null);
        assertEquals("[a LOGOUT_TYPE_USER true, b LOGOUT_TYPE_USER true, success]", heard.toString());
        assertEquals(SFAuthStatus.AuthStatusNone, sdk.getAuthStatus());
        // Clears the listeners so the shared instance carries none into later tests.
        sdk.clearLogoutListeners();
    }

    @Test
    public void commonHttpsRequestAnswersOnlyThroughItsOwnListener() {
        // These requests answer only their own listener and leave the auth status at none.
        sdk.commonHttpsRequest(URL, "alice", "alice123", msg -> heard.add("https " + msg.mErrCode + " '" + msg.mErrStr + "'"));
        sdk.commonHttpsRequest(URL, "alice", "wrong", msg -> heard.add("https " + msg.mErrCode + " '" + msg.mErrStr + "'"));
        assertEquals("[https 0 '', https 75500301 '用户名或密码错误']", heard.toString());
        assertEquals(SFAuthStatus.AuthStatusNone, sdk.getAuthStatus());
    }

    @Test
    public void uploadLogCallsReachTheAppOnTheMainThread() throws Exception {
        sdk.setUploadLogListener(new SFUploadLogListener() {
            void add(String s) { heard.add(s + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main")); }
            public void onUploadLog(String uuid, String title, String content, String pkg) { add("ask " + title + " " + pkg); }
            public void onUploadLogFail(String uuid, int code, String msg) { add("fail " + code); }
            public void onUploadLogProgress(String uuid, int current, int total) { if (current == total) add("done"); }
            public void onUploadLogStart(String uuid) { add("start"); }
            public void onUploadLogSuccess(String uuid) { add("success"); }
        });
        String uuid = core().requestUploadLog("title", "content");
        assertTrue(sdk.needProcess(uuid));
        Thread thread = new Thread(() -> sdk.uploadLog(uuid));
        thread.start();
        thread.join();
        // uploadLog from a worker thread only posts work, so nothing is heard until the main
        // looper runs, here advanced by 5 seconds.
        assertEquals("[]", heard.toString());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // Re-uploading the same uuid ends in fail 75500402 after the first upload's success.
        thread = new Thread(() -> sdk.reUploadLog(uuid));
        thread.start();
        thread.join();
        idle();
        assertEquals("[ask title " + app.getPackageName() + ", start, done, success, fail 75500402]", heard.toString());
    }

    @Test
    public void aServerTypeSwitchRebuildsTheCoreAndIsKeptForTheNextStart() {
        SFSecuritySDK sdp = core();
        // Checking against the current SDP type returns false and changes nothing. VPN returns
        // true, rebuilds the core and stores VPN as the last server type.
        assertFalse(sdp.getOnlineEntry().mInitCheckListener.checkToReInitSDKAndOnline(SFSDKType.SDK_TYPE_SDP));
        assertTrue(sdp.getOnlineEntry().mInitCheckListener.checkToReInitSDKAndOnline(SFSDKType.SDK_TYPE_VPN));
        assertEquals(SFSDKType.SDK_TYPE_VPN, core().getSdkType());
        assertEquals(SFSDKType.SDK_TYPE_VPN, SFServerSelector.getLastServerType());
    }

    @Test
    public void optionsAndWhiteListsReachTheCoreAndARebuiltCore() throws Exception {
        sdk.setSDKOptions(SFSDKOptions.OPTIONS_KEY_RAND_SDK, "0");
        sdk.setWhiteAppList(new String[]{"com.example.app"}, new String[]{"sig"});
        assertTrue(sdk.setNetworkWhitelist("*.example.test"));
        assertTrue(sdk.updateConfig("config"));
        assertTrue(sdk.updatePolicy("policy"));
        assertEquals("config", core().getSandboxEntry().getConfig());
        assertEquals("policy", core().getSandboxEntry().getPolicy());

        // Settings made above are expected to reach the core rebuilt here. Both options then read
        // "1", whatever was set before.
        init(0x10000);
        assertEquals("*.example.test", core().getNetworkWhitelist());
        assertArrayEquals(new String[]{"sig"}, core().getWhiteSignatureList());
        assertEquals("1", core().getOption(SFSDKOptions.OPTIONS_KEY_RAND_SDK));
        assertEquals("1", core().getOption(SFSDKOptions.OPTIONS_KEY_TRUST_TERMINAL_SDK));
    }
}
