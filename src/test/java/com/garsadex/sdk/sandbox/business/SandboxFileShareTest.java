package com.garsadex.sdk.sandbox.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ContentProviderHolder;
import android.app.IActivityManager;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.IPackageManager;
import android.content.pm.ParceledListSlice;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.base.mirror.ActivityThread;
import com.garsadex.sdk.sandbox.business.file.ContentProviderProxy;
import com.garsadex.sdk.sandbox.business.share.*;
import com.garsadex.sdk.sandbox.business.file.jni.CryptoFilesManager;
import com.garsadex.sdk.sandbox.config.ShareConfig;
import com.garsadex.sdk.sandbox.ui.DisallowShareActivity;
import com.mirario.superapp.ui.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SandboxFileShareTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /** method name and arguments of each call that reached a fake system object */
    private final List<Object[]> calls = new ArrayList<>();
    private IActivityManager am;
    private com.garsadex.sdk.sandbox.hook.am.ActivityManagerHook amHook;

    /**
     * Records each call under the given name. It answers with answer when the return type fits it,
     * 0 for int, and null otherwise.
     */
    private <T> T fake(Class<T> type, String name, Object answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            calls.add(new Object[]{name, m.getName(), args});
            return answer != null && m.getReturnType().isInstance(answer) ? answer : m.getReturnType() == int.class ? 0 : null;
        }));
    }

    /**
     * The provider is a recording object named by the authority, so the first element of a
     * recorded query shows which authority the query reached.
     */
    private ContentProviderHolder holder(String authority) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        ContentProviderHolder holder = new ContentProviderHolder(info);
        holder.provider = fake(IContentProvider.class, authority, null);
        return holder;
    }

    @Before
    public void startSandbox() {
        SandboxManager sandbox = SandboxManager.getInstance();
        // File isolation is on and Download is white-listed, so only paths outside Download are
        // sent to the sandbox.
        sandbox.mSFSandboxConfig = new com.garsadex.sdk.sandbox.config.SFSandboxConfig.Builder().setSandboxEnabled(true)
                .setHostAppPackageName("com.mirario.XJMU").setFileIsolateEnable(true).setFileIsolateWhiteList("Download").build();
        sandbox.setEnableSandBox(true);
        sandbox.mContext = app;
        sandbox.mPackageName = app.getPackageName();
        GarsadexCore.init(app);
        ConfigManager.updatePolicy("{\"share_restriction\":{\"enabled\":true,\"hookEnabled\":true}}");
        ConfigManager.initConfig();
        // The activity manager returns a holder for the authority given as args[2], 0 for int
        // methods, and null otherwise.
        amHook = new com.garsadex.sdk.sandbox.hook.am.ActivityManagerHook(Proxy.newProxyInstance(
                IActivityManager.class.getClassLoader(), new Class<?>[]{IActivityManager.class}, (p, m, args) -> {
                    calls.add(new Object[]{"am", m.getName(), args});
                    return m.getName().equals("getContentProvider") ? holder((String) args[2]) : m.getReturnType() == int.class ? 0 : null;
                }));
        am = (IActivityManager) amHook.getProxyInterface();
    }

    /**
     * Argument array of the latest recorded call; this relies on calls being recorded in the order
     * they happen.
     */
    private Object[] lastArgs() {
        return (Object[]) calls.get(calls.size() - 1)[2];
    }

    private Intent broadcastScan(String path) throws Exception {
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        am.broadcastIntentWithFeature(null, null, scan, null, null, 0, null, null, null, null, null, -1, null, false, false, 0);
        // Index 2 is the intent as it was passed on to the activity manager.
        return (Intent) lastArgs()[2];
    }

    private Object[] query(String authority, String path) throws Exception {
        IContentProvider provider = am.getContentProvider(null, "com.mirario.XJMU", authority, 0, false).provider;
        Bundle queryArgs = new Bundle();
        queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, new String[]{path});
        provider.query(null, Uri.parse("content://" + authority + "/external/file"), null, queryArgs, null);
        // The latest call is the provider's query, since the query follows getContentProvider.
        return calls.get(calls.size() - 1);
    }

    @Test
    public void fileIsolationSendsScansAndQueriesOutsideTheWhiteListToTheSandbox() throws Exception {
        new ContentProviderProxy(amHook).initBusiness();

        // A scan outside the white list becomes the sandbox scan action aimed at the sandbox
        // receiver, and it also starts the sandbox scanner service.
        Intent scan = broadcastScan("/storage/emulated/0/DCIM/a.jpg");
        assertEquals("garsadex.intent.action.MEDIA_SCAN", scan.getAction());
        assertEquals("com.garsadex.emm.providers.media.MediaScannerReceiver", scan.getComponent().getClassName());
        assertEquals("com.garsadex.emm.providers.media.MediaScannerService",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // A path inside Download keeps the system scan action.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcastScan("/storage/emulated/0/Download/b.pdf").getAction());
        // Starting the service now throws as it does for a background app, yet the scan is still
        // rerouted. The context is restored afterwards.
        SandboxManager.getInstance().mContext = new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service: app is in background");
            }
        };
        assertEquals("garsadex.intent.action.MEDIA_SCAN", broadcastScan("/storage/emulated/0/DCIM/b.jpg").getAction());
        SandboxManager.getInstance().mContext = app;

        // A query for a path outside the white list goes to the sandbox media authority, with the
        // same path under it.
        Object[] redirected = query("media", "/storage/emulated/0/DCIM/a.jpg");
        assertEquals("com.garsadex.emm.providers.media", redirected[0]);
        assertEquals(Uri.parse("content://com.garsadex.emm.providers.media/external/file"), ((Object[]) redirected[2])[1]);
        assertEquals("media", query("media", "/storage/emulated/0/Download/b.pdf")[0]);
    }

    @Test
    public void fileBusinessInstallsTheFileHookTheExitReceiverAndTheScanRerouteOnTheActivityManager() throws Exception {
        com.garsadex.sdk.sandbox.business.file.FileBusiness business = new com.garsadex.sdk.sandbox.business.file.FileBusiness();
        business.initBusiness();
        assertTrue(CryptoFilesManager.getInstance().isFileIsolateEnabled());
        assertTrue(app.getExternalCacheDir().isDirectory());
        // Exactly one exit receiver answers the action derived from this context.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent(com.garsadex.sdk.sandbox.receiver.MultiProcessExitReceiver.action(app))).size());
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file:///storage/emulated/0/DCIM/c.jpg"));
        ((IActivityManager) business.activityManagerHook.getProxyInterface()).broadcastIntentWithFeature(
                null, null, scan, null, null, 0, null, null, null, null, null, -1, null, false, false, 0);
        // The intent passed in is itself rewritten, so the check reads the original object rather
        // than the recorded arguments.
        assertEquals("garsadex.intent.action.MEDIA_SCAN", scan.getAction());
    }

    @Test
    public void pendingIntentUriGoesToTheSandboxProvider() throws Exception {
        new ContentProviderProxy(amHook).initBusiness();
        // The media authority is swapped for the sandbox one; the path after it and the MIME type
        // are kept.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://media/external/images/media/7"), "image/jpeg");
        am.getIntentSender(1, "com.mirario.XJMU", null, null, 0, new Intent[]{view}, null, 0, null, 0);
        Intent sent = ((Intent[]) lastArgs()[5])[0];
        assertEquals(Uri.parse("content://com.garsadex.emm.providers.media/external/images/media/7"), sent.getData());
        assertEquals("image/jpeg", sent.getType());
    }

    private Intent startActivity(Intent intent) throws Exception {
        am.startActivity(null, "com.mirario.XJMU", intent, null, null, null, 0, 0, null, null);
        // Index 2 is the intent as started.
        return (Intent) lastArgs()[2];
    }

    @Test
    public void shareToAnAppOutsideTheWhiteListOpensTheDisallowScreen() throws Exception {
        new ActivityManagerBusinessProxy(amHook, new ShareHandler(new SharePolicy())).initBusiness();
        Intent allowed = new Intent(Intent.ACTION_SEND).setPackage("com.mirario.XJMU").putExtra(Intent.EXTRA_TEXT, "x");
        // An intent for the host package passes through as the same object.
        assertSame(allowed, startActivity(allowed));

        Intent refused = new Intent(Intent.ACTION_SEND).setPackage("com.other.app").putExtra(Intent.EXTRA_TEXT, "x");
        assertEquals(DisallowShareActivity.class.getName(), startActivity(refused).getComponent().getClassName());
        // a pending intent that starts several activities has each one checked
        am.getIntentSenderWithFeature(2, "com.mirario.XJMU", null, null, null, 0, new Intent[]{allowed, new Intent(refused)}, null, 0, null, 0);
        assertEquals(DisallowShareActivity.class.getName(), ((Intent[]) lastArgs()[6])[1].getComponent().getClassName());

        // A disallow screen named in the policy takes the place of the default one on the next
        // start, without initConfig.
        ConfigManager.updatePolicy("{\"share_restriction\":{\"enabled\":true,\"hookEnabled\":true,\"disAllowActivityName\":\"com.mirario.Refused\"}}");
        assertEquals("com.mirario.Refused", startActivity(refused).getComponent().getClassName());
    }

    private ResolveInfo resolveInfo(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        return info;
    }

    @Test
    public void packageQueriesLeaveOutAppsThatMayNotReceiveShares() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "x");
        List<ResolveInfo> both = new ArrayList<>(Arrays.asList(resolveInfo("com.other.app"), resolveInfo("com.mirario.XJMU")));
        ParceledListSlice<ResolveInfo> slice = new ParceledListSlice<>(both);
        // The base offers both apps to every query and resolves any intent to the outside app.
        IPackageManager base = (IPackageManager) Proxy.newProxyInstance(IPackageManager.class.getClassLoader(),
                new Class<?>[]{IPackageManager.class}, (p, m, args) -> m.getName().equals("resolveIntent") ? resolveInfo("com.other.app") : slice);
        com.garsadex.sdk.sandbox.hook.pm.PackageManagerHook pmHook = new com.garsadex.sdk.sandbox.hook.pm.PackageManagerHook(base);
        SharePolicy policy = new SharePolicy();
        new PackageManagerBusinessProxy(pmHook, policy, new ShareHandler(policy)).initBusiness();
        IPackageManager pm = (IPackageManager) pmHook.getProxyInterface();

        // The outside app is dropped from the list, leaving only the host package.
        List<ResolveInfo> offered = ((ParceledListSlice<ResolveInfo>) pm.queryIntentActivities(share, null, 0L, 0)).getList();
        assertEquals(1, offered.size());
        assertEquals("com.mirario.XJMU", offered.get(0).activityInfo.packageName);

        // A resolution to the outside app becomes null. Once the app's package manager resolves
        // the intent to the host package, that answer is returned, even though the base still
        // answers with the outside app.
        assertNull(pm.resolveIntent(share, null, 0L, 0));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(share, resolveInfo("com.mirario.XJMU"));
        assertEquals("com.mirario.XJMU", pm.resolveIntent(share, null, 0L, 0).activityInfo.packageName);
    }

    @Test
    public void newActivitySwapsInTheDisallowScreenAndCreationReportsTheActivity() throws Exception {
        Object thread = ActivityThread.currentActivityThread.call();
        // The current instrumentation is kept so the finally block can put it back, and later
        // tests don't run through this hook.
        Instrumentation original = (Instrumentation) ActivityThread.mInstrumentation.get(thread);
        com.garsadex.sdk.sandbox.hook.instrumentation.InstrumentationHook hook = new com.garsadex.sdk.sandbox.hook.instrumentation.InstrumentationHook(original);
        List<Activity> tokens = new ArrayList<>();
        ((ShareConfig) ConfigManager.getConfig("share_restriction")).setSaveUserActivityTokenCallback(tokens::add);
        new InstrumentBusinessProxy(hook, new SharePolicy()).initBusiness();
        try {
            hook.install();
            // A send of a stream from another authority is swapped for the disallow screen; a
            // plain web view intent keeps the activity asked for.
            Intent shared = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.other.files/a.pdf"));
            Activity created = hook.newActivity(app.getClassLoader(), LoginActivity.class.getName(), shared);
            assertTrue(created instanceof DisallowShareActivity);
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.test/"));
            assertTrue(hook.newActivity(app.getClassLoader(), LoginActivity.class.getName(), web) instanceof LoginActivity);

            Activity shown = Robolectric.buildActivity(DisallowShareActivity.class).create().get();
            // Only the activity that ran onCreate is reported; the ones returned by newActivity
            // above are not in the list.
            assertEquals(Arrays.asList(shown), tokens);
        } finally {
            ActivityThread.mInstrumentation.set(thread, original);
        }
    }

    @Test
    public void openingASandboxFileTagsTheIntentWithTheEncryptedFlag() throws Exception {
        new ActivityManagerBusinessProxy(amHook, new ShareHandler(new SharePolicy())).initBusiness();
        new LaunchActivityBusinessProxy(com.garsadex.sdk.sandbox.hook.instrumentation.InstrumentationHook.getInstance(), amHook, app.getPackageManager(), null).initBusiness();
        File file = new File(app.getFilesDir(), "report.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A file that starts with the header counts as encrypted.
            out.write(CryptoFilesManager.HEADER);
            out.write("body".getBytes());
        }
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/pdf");
        // The open intent resolves when it is addressed to the package that handles encrypted
        // files.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(open).setPackage("com.garsadex.atrust"), resolveInfo("com.garsadex.atrust"));

        Intent started = startActivity(open);
        assertTrue(started.getBooleanExtra("key_com.garsadex.file.encrypted", false));
        assertEquals("report.pdf", started.getStringExtra("key_com.garsadex.file.intent.file.name"));
        assertEquals("com.mirario.XJMU", started.getStringExtra("key_com.garsadex.file.intent.package.name"));

        // Without the header the extra is still added, but set to false.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("plain".getBytes());
        }
        Intent plain = startActivity(new Intent(open));
        assertTrue(plain.hasExtra("key_com.garsadex.file.encrypted"));
        assertFalse(plain.getBooleanExtra("key_com.garsadex.file.encrypted", true));
    }
}
