package com.mirario.superapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.mirario.superapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BindMessageActivityTest {
    @Test
    public void sendCodeCountsDownInGreyThenTurnsOrange() {
        BindMessageActivity activity = Robolectric.buildActivity(BindMessageActivity.class).setup().get();
        TextView sendCode = BindMessageActivity.getSendCodeView(activity);
        sendCode.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("已发送 59", sendCode.getText().toString());
        assertEquals(0xFF6F737A, sendCode.getCurrentTextColor());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(activity.getString(R.string.send_code), sendCode.getText().toString());
        assertEquals(0xFFED663F, sendCode.getCurrentTextColor());
    }
}
