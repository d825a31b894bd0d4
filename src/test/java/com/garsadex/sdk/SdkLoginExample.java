package com.garsadex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFSDKMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * README example: the host app initialises the SDK and logs in (-Durl, -Duser, -Dpassword).
 * mvn -q -B test -Dtest=SdkLoginExample -Duser=alice -Dpassword=alice123
 */
@RunWith(RobolectricTestRunner.class)
public class SdkLoginExample {
    @Test
    public void login() {
        Application app = RuntimeEnvironment.getApplication();
        SFSecuritySDKWrapper sdk = SFSecuritySDKWrapper.getInstance();
        sdk.initSDK(app, SFSDKMode.MODE_DEFAULT, 0, null);
        Robolectric.buildActivity(Activity.class).setup();
        sdk.setAuthResultListener(new SFAuthResultListener() {
            public void onAuthFailed(SFBaseMessage msg) { System.out.println("onAuthFailed " + msg); }
            public void onAuthProgress(SFAuthType type, SFBaseMessage msg) { System.out.println("onAuthProgress " + type); }
            public void onAuthSuccess(SFBaseMessage msg) { System.out.println("onAuthSuccess " + msg); }
        });
        sdk.startPasswordAuth(System.getProperty("url", "https://127.0.0.1"),
                System.getProperty("user", "alice"), System.getProperty("password", "alice123"));

        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("authStatus " + sdk.getAuthStatus() + ", session " + sdk.getSession());
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("dialog " + ShadowDialog.getLatestDialog().getClass().getName());
        }
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started " + next.getComponent().getClassName() + " " + next.getExtras());
        }
    }
}
