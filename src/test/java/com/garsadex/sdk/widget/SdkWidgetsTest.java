package com.garsadex.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.garsadex.sdk.widget.view.BaseButton;
import com.garsadex.sdk.widget.view.CheckImageView;
import com.garsadex.sdk.widget.view.OutlineButton;
import com.garsadex.sdk.widget.view.SolidButton;
import com.garsadex.sdk.randcodeui.view.GarsadexRandCodeLayout.RandCodeItem;
import com.garsadex.sdk.randcodeui.view.RandCodeCircleView;
import com.garsadex.sdk.sso.common.UiResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SdkWidgetsTest {

    @Test
    public void randCodeBadgeShowsAndUpdatesItsNumberInBothLooks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (boolean circle : new boolean[]{true, false}) {
            // Both looks, circle and not, must show and update the number the same way.
            RandCodeCircleView badge = new RandCodeCircleView(activity, new RandCodeItem(7), circle);
            assertEquals("7", badge.textView.getText().toString());
            badge.updateNumber(new RandCodeItem(3));
            assertEquals("3", badge.textView.getText().toString());
            assertEquals(3, badge.getNumber());
        }
    }

    /**
     * Touches land at (5, 5), inside the bounds set by the caller. Running the looper for holdMs
     * lets the long-press timer fire before the next event.
     */
    private static void touch(BaseButton button, int action, long holdMs) {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
        ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
    }

    @Test
    public void buttonsClickLongPressAfterThreeSecondsAndGreyOutWhenDisabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        activity.setContentView(root);
        for (BaseButton button : new BaseButton[]{new SolidButton(activity), new OutlineButton(activity)}) {
            List<String> events = new ArrayList<>();
            root.addView(button);
            // Without explicit bounds the touch at (5, 5) would miss the button.
            root.layout(0, 0, 1000, 200);
            button.layout(0, 0, 1000, 100);
            button.setClickListener(() -> events.add("click"));
            button.setOnLongClickListener(v -> events.add("long"));
            // A 2900 ms hold gives a click. A 3000 ms hold gives a long press and no click, hence
            // the expected list "click", "long", "click".
            touch(button, MotionEvent.ACTION_DOWN, 2900);
            touch(button, MotionEvent.ACTION_UP, 0);
            touch(button, MotionEvent.ACTION_DOWN, 3000);
            touch(button, MotionEvent.ACTION_UP, 0);
            // no long press for a button that is no longer long-clickable
            button.setLongClickable(false);
            touch(button, MotionEvent.ACTION_DOWN, 3000);
            touch(button, MotionEvent.ACTION_UP, 0);
            assertEquals(List.of("click", "long", "click"), events);
            // a touch that a scrolling parent cancels leaves the button unpressed
            int fill = button.backgroundDrawable.getColor().getDefaultColor(), text = button.getCurrentTextColor();
            touch(button, MotionEvent.ACTION_DOWN, 0);
            touch(button, MotionEvent.ACTION_CANCEL, 0);
            assertEquals(fill, button.backgroundDrawable.getColor().getDefaultColor());
            assertEquals(text, button.getCurrentTextColor());

            int enabledText = button.getCurrentTextColor();
            // A disabled button takes the disabled text and fill colours and returns to its own
            // text colour when enabled again.
            button.setEnabledStyle(false);
            assertFalse(button.isEnabled());
            assertEquals(UiResources.Colors.disabledText, button.getCurrentTextColor());
            assertEquals(UiResources.Colors.disabled, button.backgroundDrawable.getColor().getDefaultColor());
            button.setEnabledStyle(true);
            assertEquals(enabledText, button.getCurrentTextColor());
        }
    }

    @Test
    public void checkImageSwitchesItsPicture() {
        CheckImageView check = new CheckImageView(Robolectric.buildActivity(Activity.class).setup().get());
        // The top-left pixel stands for the picture: it must change when checked and come back
        // when unchecked.
        int unchecked = ((BitmapDrawable) check.getDrawable()).getBitmap().getPixel(0, 0);
        check.setChecked(true);
        assertNotEquals(unchecked, ((BitmapDrawable) check.getDrawable()).getBitmap().getPixel(0, 0));
        check.setChecked(false);
        assertEquals(unchecked, ((BitmapDrawable) check.getDrawable()).getBitmap().getPixel(0, 0));
    }
}
