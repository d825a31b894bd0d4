package com.garsadex.sdk.customtoast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsadex.sdk.customtoast.view.CustomToast;
import com.garsadex.sdk.sandbox.SandboxManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CustomToastTest {

    @Test
    public void toastShowsItsMessageAndFadesOutAfterItsTimeOrOnTheCloseIcon() throws Exception {
        SandboxManager.getInstance().initOriginFunctions();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> dismissed = new ArrayList<>();
        // 200 is the display time, and true lets the toast fade out by itself.
        CustomToast timed = new CustomToast(activity, "已复制", "", 200, true);
        timed.setDismissListener(() -> dismissed.add("timed"));
        timed.show();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The first row's first child holds the message text and its second child holds the close
        // icon.
        ViewGroup row = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        assertEquals("已复制", ((TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(0)).getText().toString());
        // The wait runs past the display time, then the looper is advanced so the fade-out can
        // run.
        Thread.sleep(400);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertFalse(popup.isShowing());

        CustomToast manual = new CustomToast(activity, "网络已断开", "", 200, false);
        manual.setDismissListener(() -> dismissed.add("closed"));
        manual.show();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Thread.sleep(400);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // With false the toast stays up after its time has passed. Only the close icon removes it.
        assertTrue(popup.isShowing());
        row = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        View close = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        close.performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertFalse(popup.isShowing());
        // Each dismiss listener fires once, in the order the toasts closed.
        assertEquals(List.of("timed", "closed"), dismissed);
    }
}
