package com.mirario.superapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mirario.superapp.R;
import com.tencent.tauth.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class QQLoginActivityTest {
    private LoginActivity login;
    private QQLoginActivity qq;

    /** Opens QQ sign-in from the login screen; confirms or backs out of the sign-in screen; returns its answer. */
    private String signIn(boolean confirm) {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_qq).performClick();
        qq = Robolectric.buildActivity(QQLoginActivity.class, shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(qq).getNextStartedActivityForResult();
        Activity signIn = Robolectric.buildActivity(SignInActivity.class, request.intent).setup().get();
        if (confirm) {
            signIn.findViewById(android.R.id.button1).performClick();
        } else {
            signIn.onBackPressed();
        }
        assertTrue(signIn.isFinishing());
        shadowOf(qq).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(qq.isFinishing());
        return confirm ? shadowOf(signIn).getResultIntent().getStringExtra("key_response") : null;
    }

    private String shownOpenId() {
        return ((TextView) login.findViewById(R.id.login_qq_open_id)).getText().toString();
    }

    @Test
    public void signInShowsOpenIdOnLoginScreen() {
        String response = signIn(true);
        assertEquals(JSON.parseObject(response).getString("openid"), shownOpenId());
    }

    @Test
    public void cancelledSignInJustCloses() {
        signIn(false);
        assertEquals("", shownOpenId());
    }
}
