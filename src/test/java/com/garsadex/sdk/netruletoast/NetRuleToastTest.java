package com.garsadex.sdk.netruletoast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.PopupWindow;

import com.garsadex.sdk.SFSecuritySDK;
import com.garsadex.sdk.SFSecuritySDKFactory;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.sdk.atrust.nativeFileDownload.proxy.SdpDownloadFileProxy;
import com.garsadex.sdk.netruletoast.bean.NetForbidInfo;
import com.garsadex.sdk.netruletoast.view.PopupToast;
import com.garsadex.sdk.sandbox.SandboxManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetRuleToastTest {

    /**
     * Starts a download of an address the net rule refuses and waits up to 10 s for the callback,
     * whose second argument holds the refusal message. It then idles the main looper so the posted
     * popup is shown, and returns the latest popup.
     */
    private static PopupWindow refusedDownload(Activity activity) throws Exception {
        CompletableFuture<Object[]> done = new CompletableFuture<>();
        new SdpDownloadFileProxy("https://files.blocked.test:8443/app.apk", activity.getCacheDir() + "/app.apk",
                done::complete, null).startDownload();
        assertTrue(((String) done.get(10, TimeUnit.SECONDS)[1]).contains("refused by net rule"));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Loads and initialises an SDP SDK with the given flags and makes it the factory's instance,
     * so code that reads the SDK from the factory sees these flags.
     */
    private static void sdkWithFlags(int flags) {
        SFSecuritySDK.loadSDK(RuntimeEnvironment.getApplication(), null, 0, null);
        SFSecuritySDK sdk = new SFSecuritySDK();
        sdk.initSDK(RuntimeEnvironment.getApplication(), SFSDKType.SDK_TYPE_SDP, null, flags, null);
        SFSecuritySDKFactory.getInstance().updateSecuritySDK(sdk);
    }

    @Test
    public void refusedAccessShowsOnePopupOnTheTopActivityAndShareCallsTheHost() throws Exception {
        // injected mode: the popup has a share block
        sdkWithFlags(0x8000);
        SandboxManager.getInstance().initOriginFunctions();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Activity> shared = new ArrayList<>();
        // The share callback records the activity it is handed, so the test can check which one
        // was passed.
        SFSdkAppShareLogs.getInstance().setShareLogManager(shared::add);
        // a refusal that can't be read shows nothing and blocks no later one
        NetRuleToastManager.getInstance().showNetRuleForbidToast("{\"forbidPort\":\"x\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        PopupWindow popup = refusedDownload(activity);
        assertTrue(popup.isShowing());
        ArrayList<android.view.View> found = new ArrayList<>();
        // The popup text names the refused host and port together, as "host:port".
        popup.getContentView().findViewsWithText(found, "files.blocked.test:8443", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        // a second refusal while the popup shows does not stack another one
        assertSame(popup, refusedDownload(activity));

        found.clear();
        // The share block is found by its label, and the click goes to the label's parent view,
        // since that is the view the test clicks.
        popup.getContentView().findViewsWithText(found, "分享日志", android.view.View.FIND_VIEWS_WITH_TEXT);
        ((android.view.View) found.get(0).getParent()).performClick();
        // The share call and the closing happen after a delay, so the looper is idled past it
        // before checking.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(List.of(activity), shared);
        assertFalse(popup.isShowing());
        // once closed, the next refusal shows again
        assertNotSame(popup, refusedDownload(activity));
        // Dismissed so no popup stays open after the test.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
    }

    @Test
    public void sdkModePopupShowsAgainAfterClosing() {
        sdkWithFlags(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The refusal info is built directly; the popup joins its address and port as
        // "db.internal.test:22".
        NetForbidInfo info = new NetForbidInfo();
        info.setForbidAddress("db.internal.test");
        info.setForbidPort(22);
        PopupToast toast = new PopupToast(activity, info);
        toast.show();
        ArrayList<android.view.View> found = new ArrayList<>();
        toast.contentView.findViewsWithText(found, "db.internal.test:22", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        // With flags 0, the same toast object can be shown again once its popup is dismissed.
        toast.popupWindow.dismiss();
        toast.show();
        assertTrue(toast.popupWindow.isShowing());
        toast.popupWindow.dismiss();
    }
}
