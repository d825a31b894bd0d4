package com.garsadex.sdk.lifecyclemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.garsadex.sdk.SFSecuritySDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ForegroundTest {
    private final StringBuilder events = new StringBuilder();

    /**
     * A new listener is added before each test and writes into this test instance's own buffer, so
     * events from earlier tests don't show up here.
     */
    @Before
    public void loadSdk() {
        SFSecuritySDK.loadSDK(RuntimeEnvironment.getApplication(), null, 0, null);
        Foreground.get().addListener(new Foreground.Listener() {
            public void onBecameForeground() { events.append("fg "); }
            public void onDidBecameForeground() { events.append("didFg "); }
            public void onWillBecameBackground() { events.append("willBg "); }
            public void onBecameBackground() { events.append("bg "); }
        });
    }

    @Test
    public void reportsForegroundBackgroundAndTopActivity() {
        SFSecuritySDK.loadSDK(RuntimeEnvironment.getApplication(), null, 0, null); // starts once per app
        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(Foreground.get().isForeground());
        assertSame(a.get(), Foreground.get().getTopActivity());
        assertSame(a.get(), Foreground.get().getForegroundActivity());
        // The buffer is cleared so only the transitions after setup are compared.
        events.setLength(0);

        a.pause();
        // Background is reported only after a delay on the main looper; idling 600 ms lets that
        // delayed check run before isBackground is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(Foreground.get().isBackground());
        a.resume();
        // Pausing yields willBg then bg, and resuming yields fg then didFg, in that order.
        assertEquals("willBg bg fg didFg ", events.toString());
        assertTrue(Foreground.get().isForeground());
    }

    @Test
    public void switchingActivitiesInsideTheDelayStaysForeground() {
        // b is set up before a stops, so a resumed activity exists throughout; even after the 600
        // ms idle no "bg " is recorded and b is the top activity.
        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).setup();
        a.pause();
        ActivityController<Activity> b = Robolectric.buildActivity(Activity.class).setup();
        a.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(Foreground.get().isForeground());
        assertSame(b.get(), Foreground.get().getTopActivity());
        assertFalse(events.toString().contains("bg "));
    }
}
