package com.garsadex.sdk.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.IClipboard;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.IWindowSession;
import android.view.WindowManager;

import com.garsadex.sdk.SFCoreNative;
import com.garsadex.sdk.SFSecuritySDK;
import com.garsadex.sdk.base.SFAuthMode;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.sdk.sandbox.business.BusinessManager;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.business.clipboard.ClipBusinessHookB;
import com.garsadex.sdk.sandbox.business.clipboard.ClipboardBusiness;
import com.garsadex.sdk.sandbox.business.clipboard.DefaultClipBusinessV29;
import com.garsadex.sdk.sandbox.business.clipboard.MiuiClipboardBusiness;
import com.garsadex.sdk.sandbox.business.capture.ScreenCaptureBusiness;
import com.garsadex.sdk.sandbox.config.ShareConfig;
import com.garsadex.sdk.sandbox.config.WebInjectConfig;
import com.mirario.superapp.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SandboxManagerTest {

    /**
     * Action of the broadcast the secure clipboard sends on a copy and listens for from other
     * processes.
     */
    private static final String CHANGED = "com.garsadex.action.ACTION_SECURE_CLIPBOARD_CHANGED";
    private final Application app = RuntimeEnvironment.getApplication();
    /** the system clipboard's clip */
    private ClipData system;
    /**
     * The handler the clipboard hook receives, kept so a test can call it directly with vendor
     * method shapes.
     */
    private com.garsadex.sdk.sandbox.hook.handler.MethodHandler clipHandler;
    private DefaultClipBusinessV29 business;

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, java.lang.reflect.InvocationHandler answer) {
        // hashCode and toString are answered locally, so the proxy can be hashed or logged without
        // reaching the answer, which handles only the interface's own methods.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) ->
                m.getName().equals("hashCode") ? 0 : m.getName().equals("toString") ? "fake" : answer.invoke(p, m, a));
    }

    /** A secure clipboard under the policy, over a system clipboard; returns the app's clipboard. */
    private IClipboard startClipboard(String policy) {
        // The policy is set, then the config is built from it, then the per-package update is
        // applied with null.
        ConfigManager.updatePolicy(policy);
        ConfigManager.initConfig();
        ConfigManager.updatePolicyByPackageId(null);
        // The system clipboard keeps the last clip set on it in the system field. getPrimaryClip
        // returns that clip, boolean methods report whether one is held, and every other method
        // answers null.
        IClipboard systemClipboard = fake(IClipboard.class, (p, m, a) -> {
            if (m.getName().equals("setPrimaryClip")) {
                system = (ClipData) a[0];
            }
            return m.getName().equals("getPrimaryClip") ? system : m.getReturnType() == boolean.class ? system != null : null;
        });
        // Clears the singleton so this test gets a fresh manager whose fields are set just below.
        SandboxManager.sSandboxManager = null;
        SandboxManager.getInstance().mContext = app;
        SandboxManager.getInstance().mPackageName = app.getPackageName();
        SandboxManager.getInstance().mBaseClipBoardManager = systemClipboard;
        // Subclassed only to capture the handler that the business installs.
        com.garsadex.sdk.sandbox.hook.clipboard.ClipboardHook hook = new com.garsadex.sdk.sandbox.hook.clipboard.ClipboardHook(systemClipboard) {
            @Override
            public void addHandler(com.garsadex.sdk.sandbox.hook.handler.MethodHandler handler) {
                clipHandler = handler;
                super.addHandler(handler);
            }
        };
        business = new DefaultClipBusinessV29(hook);
        business.initBusiness();
        // Runs the work that initBusiness posted to the main looper before the clipboard is used.
        idle();
        // The hook's proxy is the clipboard as the app sees it; calls on it go through the
        // handler.
        return (IClipboard) hook.getProxyInterface();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(ClipData clip) {
        return clip.getItemAt(0).getText().toString();
    }

    @Test
    public void loginStartsTheSandboxFromTheAccountPolicyAndPolicyUpdatesReachTheBusinesses() {
        // These singletons and the business list are cleared so login builds them anew; leftovers
        // from other tests would break the list order checked below.
        SandboxManager.sSandboxManager = null;
        BusinessManager.businessList.clear();
        ClipboardBusiness.instance = null;
        DefaultClipBusinessV29.sInstance = null;
        SFSecuritySDK.loadSDK(app, null, 0, null);
        // The activity exists before login, so the FLAG_SECURE check applies to a window that was
        // already open.
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SFSecuritySDK sdk = new SFSecuritySDK();
        sdk.initSDK(app, SFSDKType.SDK_TYPE_SDP, null, 0, null);
        Map<String, String> account = new HashMap<>();
        account.put("svpn_name", "frank");
        account.put("svpn_password", "frank123");
        sdk.getAuthEntry().startPrimaryAuth("https://gw.example.test", SFAuthType.AUTH_TYPE_PASSWORD, account, SFAuthMode.LoginAuth);
        // Lets the sandbox start that login posted finish before its state is read.
        idle();

        assertTrue(SandboxManager.isSandBoxInited());
        assertTrue(SandboxManager.getInstance().getFileIsolationEnableStatus());
        assertEquals(Collections.singleton("com.mirario.XJMU"), SandboxManager.getInstance().getDefaultShareWhiteList());
        List<String> names = new ArrayList<>();
        for (Object b : BusinessManager.getBusinessList()) {
            names.add(b.getClass().getName().replace("com.garsadex.sdk.sandbox.business.", ""));
        }
        // Businesses are listed in the order they were added.
        assertEquals(Arrays.asList("share.ShareBusiness", "capture.ScreenCaptureBusiness", "clipboard.ClipboardBusiness",
                "shortcut.ShortCutBusiness", "recent.PassThroughBusiness", "watermark.WaterMarkBusiness", "file.FileBusiness"), names);
        // The account policy forbids capture, so the already open window gets FLAG_SECURE.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        // A policy update disabling capture clears the flag on the same window without recreating
        // the activity.
        sdk.getSandboxEntry().updatePolicy("{\"capture_screen\":{\"enabled\":false}}");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void windowSessionCallsGetFlagSecureOnlyWhileCaptureIsForbidden() throws Exception {
        ConfigManager.updatePolicy("{\"capture_screen\":{\"enabled\":true,\"hookEnabled\":true}}");
        ConfigManager.initConfig();
        new ScreenCaptureBusiness().initBusiness();
        IWindowSession session = (IWindowSession) com.garsadex.sdk.sandbox.hook.window.WindowSessionHook.getInstance().getProxyInterface();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // While the capture config is enabled, the hooked session sets FLAG_SECURE on the params
        // passed in.
        session.addToDisplayWithoutInputChannel(null, params, 0, 0, null, null, null);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        // The config is changed in place without initConfig, and the next session call already
        // sees it.
        ConfigManager.getConfig("capture_screen").setEnabled(false);
        params = new WindowManager.LayoutParams();
        session.addToDisplayWithoutInputChannel(null, params, 0, 0, null, null, null);
        assertEquals(0, params.flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void secureClipboardKeepsACopyApartOrTruncatedAndPastesTheSecureClip() throws Exception {
        // Under mode 8 a copy stays in the secure clipboard only: the system clip stays null, yet
        // pasting and hasPrimaryClip see it.
        IClipboard clipboard = startClipboard("{\"clipboard\":{\"enabled\":true,\"hookEnabled\":true,\"mode\":8}}");
        clipboard.setPrimaryClip(ClipData.newPlainText("l", "secret text"), "com.mirario.XJMU", null, 0, 0);
        assertNull(system);
        assertEquals("secret text", text(clipboard.getPrimaryClip("com.mirario.XJMU", null, 0, 0)));
        assertTrue(clipboard.hasPrimaryClip("com.mirario.XJMU", null, 0, 0));

        // With copyLength 3 the system clipboard gets only the first 3 characters ("secret text"
        // becomes "sec"), and the clip's intent is marked is_interceptedClipData.
        ConfigManager.updatePolicy("{\"clipboard\":{\"copyLength\":3}}");
        clipboard.setPrimaryClip(ClipData.newPlainText("l", "secret text"), "com.mirario.XJMU", null, 0, 0);
        assertEquals("sec", text(system));
        assertTrue(system.getItemAt(0).getIntent().getBooleanExtra("is_interceptedClipData", false));

        // Under mode 9 the text reaches the system clipboard whole, and its intent is marked
        // key_secure_latest.
        ConfigManager.updatePolicy("{\"clipboard\":{\"mode\":9}}");
        clipboard.setPrimaryClip(ClipData.newPlainText("l", "open text"), "com.mirario.XJMU", null, 0, 0);
        assertEquals("open text", text(system));
        assertTrue(system.getItemAt(0).getIntent().getBooleanExtra("key_secure_latest", false));
    }

    @Test
    public void aCopyIsBroadcastToOtherProcessesAndAReceivedOneIsPastedUnlessIsolated() throws Exception {
        // Mode 12 broadcasts each copy. The isolate list names a package whose copies are not
        // pasted as sent.
        IClipboard clipboard = startClipboard("{\"clipboard\":{\"enabled\":true,\"hookEnabled\":true,\"mode\":12},"
                + "\"isolate\":{\"ISOLATE_EVENT_PASTEBOARD_IN\":[\"com.isolated.app\"]}}");
        clipboard.setPrimaryClip(ClipData.newPlainText("l", "mine"), "com.mirario.XJMU", null, 0, 0);
        // The broadcast carries the clip and the copying package under extra_packagename.
        Intent sent = shadowOf(app).getBroadcastIntents().stream().filter(i -> CHANGED.equals(i.getAction())).findFirst().get();
        assertEquals("mine", text(sent.getClipData()));
        assertEquals("com.mirario.XJMU", sent.getStringExtra("extra_packagename"));

        Intent received = new Intent(CHANGED).putExtra("extra_packagename", "com.other.app");
        received.setClipData(ClipData.newPlainText("l", "theirs"));
        app.sendBroadcast(received);
        idle();
        // A copy received from another package goes into mSystemClipData[1] and is what the next
        // paste returns.
        assertEquals("theirs", text(business.mSystemClipData[1]));
        assertEquals("theirs", text(clipboard.getPrimaryClip("com.mirario.XJMU", null, 0, 0)));

        // The same clip sent under the isolated package name is pasted as ISOLATED_PASTE_TEXT
        // instead.
        app.sendBroadcast(new Intent(received).putExtra("extra_packagename", "com.isolated.app"));
        idle();
        assertEquals(com.garsadex.sdk.sandbox.common.text.SandboxText.ISOLATED_PASTE_TEXT, text(clipboard.getPrimaryClip("com.mirario.XJMU", null, 0, 0)));

        // an app without the signature permission neither hears a copy nor hands one in
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        // The other package is installed and gets its own context, so its receiver and its
        // broadcast act as that package.
        shadowOf(app.getPackageManager()).installPackage(other);
        Context otherApp = app.createPackageContext("com.other.app", 0);
        List<Intent> heard = new ArrayList<>();
        otherApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(CHANGED), Context.RECEIVER_EXPORTED);
        // The other package's receiver hears nothing, and its broadcast leaves the pasted clip at
        // "mine again".
        clipboard.setPrimaryClip(ClipData.newPlainText("l", "mine again"), "com.mirario.XJMU", null, 0, 0);
        idle();
        assertTrue(heard.isEmpty());
        otherApp.sendBroadcast(new Intent(received).putExtra("extra_packagename", "com.other.app"));
        idle();
        assertEquals("mine again", text(clipboard.getPrimaryClip("com.mirario.XJMU", null, 0, 0)));
    }

    @Test
    public void anEmptySystemClipAndAFailingSystemCallTakeTheirFallbacks() throws Exception {
        IClipboard clipboard = startClipboard("{\"clipboard\":{\"enabled\":true,\"hookEnabled\":true,\"mode\":2}}");
        // A system clip with no items at all.
        system = new ClipData(new ClipDescription("l", new String[]{"text/plain"}), new ArrayList<>());
        // The change is dispatched directly, and even the empty clip becomes mPrimaryClip.
        business.mPrimaryClipChangedListener.dispatchPrimaryClipChanged();
        idle();
        assertSame(system, business.mPrimaryClip);
        ClipData secure = ClipData.newPlainText("l", "secure");
        // With the secure clip in slot 1 and as the primary clip, a paste returns that exact
        // object.
        business.mSystemClipData[1] = secure;
        business.mPrimaryClip = secure;
        assertSame(secure, clipboard.getPrimaryClip("com.mirario.XJMU", null, 0, 0));

        // This clipboard throws when argument 1 is null and answers true otherwise. Both checks
        // below still answer true, so a failing call without a tag doesn't turn into false or an
        // exception.
        business.mClipboard = fake(IClipboard.class, (p, m, a) -> {
            if (a[1] == null) {
                throw new IllegalStateException("attribution tag needed");
            }
            return true;
        });
        assertTrue(clipboard.hasPrimaryClip("com.mirario.XJMU", null, 0, 0));
        assertTrue(clipboard.hasClipboardText("com.mirario.XJMU", null, 0, 0));
    }

    /** The shape of the vendor clipboard services. */
    public interface VendorClipboard {
        boolean isEnabled();

        boolean SetClipboardData(int type, Object data);

        int getDataSize();

        void setUserPrimaryClip(ClipData clip, String pkg, int userId);

        ClipData getUserPrimaryClip(String pkg, int userId);

        Object addData(Object data);

        List<?> getData();
    }

    /**
     * An object whose only member is getText, passed to the vendor service as clip data.
     */
    public static class TextClip {
        public CharSequence getText() {
            return "from samsung";
        }
    }

    @Test
    public void samsungAndMiuiShapesAreAnsweredFromTheLocalClip() throws Exception {
        IClipboard clipboard = startClipboard("{\"clipboard\":{\"enabled\":true,\"hookEnabled\":true,\"mode\":8}}");
        // Apart from getData, every vendor method answers null, so the values asserted on the
        // hooked services come from the hooks.
        VendorClipboard vendor = fake(VendorClipboard.class, (p, m, a) -> m.getName().equals("getData") ? Arrays.asList("vendor") : null);
        com.garsadex.sdk.sandbox.hook.clipboard.SamsungClipboardHook samsung = new com.garsadex.sdk.sandbox.hook.clipboard.SamsungClipboardHook(vendor, VendorClipboard.class);
        // Reset so getInstance binds to this business and this hook, not to an earlier pair.
        ClipBusinessHookB.instance = null;
        ClipBusinessHookB.getInstance(business, samsung).initBusiness();
        VendorClipboard samsungService = (VendorClipboard) samsung.getProxyInterface();
        // The hooked service reports itself disabled, accepts the data and counts one item. The
        // text lands in the local clip that the app's paste returns.
        assertFalse(samsungService.isEnabled());
        assertTrue(samsungService.SetClipboardData(1, new TextClip()));
        assertEquals(1, samsungService.getDataSize());
        assertEquals("from samsung", text(clipboard.getPrimaryClip("com.mirario.XJMU", null, 0, 0)));

        // With this brand set, the clipboard handler answers the
        // setUserPrimaryClip/getUserPrimaryClip pair: the vendor object returns null, yet the clip
        // pasted back is the one just set.
        ShadowBuild.setBrand("Xiaomi");
        clipHandler.call(vendor, VendorClipboard.class.getMethod("setUserPrimaryClip", ClipData.class, String.class, int.class),
                new Object[]{ClipData.newPlainText("l", "from miui"), "com.mirario.XJMU", 0});
        ClipData pasted = (ClipData) clipHandler.call(vendor, VendorClipboard.class.getMethod("getUserPrimaryClip", String.class, int.class),
                new Object[]{"com.mirario.XJMU", 0});
        assertEquals("from miui", text(pasted));
        com.garsadex.sdk.sandbox.hook.clipboard.MiuiClipboardHook miui = new com.garsadex.sdk.sandbox.hook.clipboard.MiuiClipboardHook(vendor, VendorClipboard.class);
        new MiuiClipboardBusiness(miui).initBusiness();
        VendorClipboard miuiService = (VendorClipboard) miui.getProxyInterface();
        // The hooked service keeps nothing: addData answers null and getData is empty, even though
        // the vendor object holds one item.
        assertNull(miuiService.addData("copied"));
        assertTrue(miuiService.getData().isEmpty());
    }

    @Test
    public void externConfigsUpdateTheShareAndWebInjectConfigsAndCloseShareTurnsTheRestrictionOff() {
        ConfigManager.updatePolicy("{\"share_restriction\":{\"enabled\":true,\"hookEnabled\":true}}");
        ConfigManager.initConfig();
        ShareConfig share = new ShareConfig();
        share.setRedirectActivityName("com.host.Redirect");
        share.setActivityRedirectEnabled(true);
        share.addNoRedirectActivity(Collections.singletonList("com.host.Main"));
        // Applied twice, the no-redirect list is appended twice, so the config in force holds the
        // duplicate below.
        ExternConfigManager.getInstance().updateShareConfig(share);
        ExternConfigManager.getInstance().updateShareConfig(share);
        ShareConfig inForce = (ShareConfig) ConfigManager.getConfig("share_restriction");
        assertEquals("com.host.Redirect", inForce.getRedirectActivityName());
        assertTrue(inForce.isActivityRedirectEnabled());
        assertEquals(Arrays.asList("com.host.Main", "com.host.Main"), inForce.getNoRedirectActivities());

        WebInjectConfig web = new WebInjectConfig();
        web.setEnabled(true);
        web.setSDPAuthUrl("https://127.0.0.1/auth");
        web.setHookEnabled(true);
        ExternConfigManager.getInstance().updateWebInjectConfig(web);
        WebInjectConfig webInForce = (WebInjectConfig) ConfigManager.getConfig("web_inject");
        assertEquals("https://127.0.0.1/auth", webInForce.getSDPAuthUrl());
        assertTrue(webInForce.isEnabled() && webInForce.isHookEnabled());
        // A null web inject config is refused with an NPE carrying this message.
        NullPointerException e = assertThrows(NullPointerException.class, () -> ExternConfigManager.getInstance().updateWebInjectConfig(null));
        assertEquals("updateWebInjectConfig failed!webInjectConfig is null!", e.getMessage());

        // closeShareBusiness turns off both the share config and its hook_all method.
        assertTrue(inForce.isMethodEnable("hook_all"));
        SandboxManager.getInstance().closeShareBusiness();
        assertFalse(inForce.isEnabled() || inForce.isMethodEnable("hook_all"));
    }

    @Test
    public void activityLifeManagersHookReportsTheAppComingToFrontAndGoingBackToTheEngine() {
        SFSecuritySDK.loadSDK(app, null, 0, null);
        // The application's onCreate, passed through the instrumentation hook, is what starts
        // reporting app state to the native core.
        com.garsadex.sdk.sandbox.hook.instrumentation.InstrumentationHook.getInstance().callApplicationOnCreate(app);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        controller.pause().stop();
        // Going back is reported only after posted work runs, so the looper is idled before the
        // check.
        idle();
        assertEquals("becomeBack", SFCoreNative.getAppState());
        controller.start().resume();
        // Coming to front is reported as soon as the activity resumes, with no idling.
        assertEquals("didBecomeFront", SFCoreNative.getAppState());
    }
}
