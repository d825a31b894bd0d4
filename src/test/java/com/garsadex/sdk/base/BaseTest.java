package com.garsadex.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.garsadex.sdk.SFSecuritySDK;
import com.garsadex.sdk.base.applock.AppLockType;
import com.garsadex.sdk.base.authdevice.SFApplyStatus;
import com.garsadex.sdk.base.receiver.SFCommonReceiverManager;
import com.garsadex.sdk.base.utils.SFSdkVersionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseTest {

    @Test
    public void receiverManagerForwardsBroadcastsUntilUnregistered() {
        Application app = RuntimeEnvironment.getApplication();
        SFCommonReceiverManager manager = SFCommonReceiverManager.getInstance();
        manager.mInit = false; // the singleton outlives the previous test's application
        SFSecuritySDK.loadSDK(app, null, 0, null);
        List<String> heard = new ArrayList<>();
        // The returned receiver is the handle used later to unregister.
        BroadcastReceiver receiver = manager.registerReceiver(new IntentFilter("sdk.TEST"),
                (context, intent) -> heard.add(intent.getStringExtra("n")));
        BroadcastReceiver other = manager.registerReceiver(new IntentFilter("sdk.OTHER"),
                (context, intent) -> heard.add("other"));

        app.sendBroadcast(new Intent("sdk.TEST").putExtra("n", "1"));
        // Delivery waits for the main looper. Idling here lets "1" arrive before the receiver is
        // removed.
        shadowOf(Looper.getMainLooper()).idle();
        manager.unregisterReceiver(receiver);
        // This is sent after unregistering, so "2" must not be heard.
        app.sendBroadcast(new Intent("sdk.TEST").putExtra("n", "2"));
        // This also drops the "sdk.OTHER" receiver, so the broadcast below adds nothing and the
        // list ends empty.
        manager.unregisterAllReceiver();
        app.sendBroadcast(new Intent("sdk.OTHER"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("1"), heard);
        assertEquals(0, manager.mGlobalReceiverList.size());
        // A null listener is refused. Unregistering a receiver already removed by
        // unregisterAllReceiver throws IllegalArgumentException.
        assertThrows(RuntimeException.class, () -> manager.registerReceiver(new IntentFilter("x"), null));
        assertThrows(IllegalArgumentException.class, () -> manager.unregisterReceiver(other));
    }

    @Test
    public void versionsCompareByFiveNumericParts() {
        // Parts compare as numbers, not text: 10 beats 9, and 02 equals 2.
        assertEquals(1, SFSdkVersionUtil.compareInjectSdkVersion("1.2.10.0.0", "1.2.9.0.0"));
        assertEquals(-1, SFSdkVersionUtil.compareInjectSdkVersion("1.2.9.0.0", "1.2.10.0.0"));
        assertEquals(0, SFSdkVersionUtil.compareInjectSdkVersion("1.02.3.4.5", "1.2.3.4.5"));
        // A version with fewer than five parts does not rank low: "1.2.3" still beats "1.2.4.0.0".
        assertEquals(1, SFSdkVersionUtil.compareInjectSdkVersion("1.2.3", "1.2.4.0.0"));
        // Two empty strings give -1, not 0. A null second version makes the first one the greater.
        assertEquals(-1, SFSdkVersionUtil.compareInjectSdkVersion("", ""));
        assertEquals(1, SFSdkVersionUtil.compareInjectSdkVersion("1.0.0.0.0", null));
    }

    @Test
    public void injectSdkVersionIsReadFromTheAppsMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.injected";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        // The version is read from this meta-data key of the named package.
        info.applicationInfo.metaData.putString("com.garsadex.inject.easyapp_sdk_version", "2.1.0.0.3");
        shadowOf(app.getPackageManager()).installPackage(info);

        assertEquals("2.1.0.0.3", SFSdkVersionUtil.getCurrentInjectSdkVersion(app, "com.example.injected"));
        // A package that is not installed, or a null context, yields an empty string rather than
        // null or an exception.
        assertEquals("", SFSdkVersionUtil.getCurrentInjectSdkVersion(app, "com.example.absent"));
        assertEquals("", SFSdkVersionUtil.getCurrentInjectSdkVersion(null, "com.example.injected"));
    }

    @Test
    public void codesMapToTheirValuesAndUnknownCodesAreRefused() {
        // valueOf maps numeric codes, not names. 3 is no AppLockType code and 0 is no
        // SFApplyStatus code, so both throw.
        assertSame(AppLockType.FaceID, AppLockType.valueOf(4));
        assertSame(AppLockType.None, AppLockType.valueOf(0));
        assertSame(SFApplyStatus.ApprovalReject, SFApplyStatus.valueOf(3));
        assertThrows(IllegalArgumentException.class, () -> AppLockType.valueOf(3));
        assertThrows(IllegalArgumentException.class, () -> SFApplyStatus.valueOf(0));
    }
}
