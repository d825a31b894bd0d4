/*
 * Turns raw touch events into click and long-click calls for a text button, leaving colours to
 * subclasses. The constructor installs one touch listener that, on press, asks the subclass for
 * its pressed look through setPressedStyle and schedules a LongPressRunnable. Leaving the slop
 * zone or cancelling drops that schedule. Release restores the normal look through
 * setEnabledStyle(true) and clicks unless a long click was handled. The listener and the runnable
 * share the touchActive and longPressTriggered flags, and setClickListener routes performClick to
 * an OnButtonClickListener.
 */
package com.garsadex.sdk.widget.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

public abstract class BaseButton extends TextView {
    public OnTouchListener touchListener;
    public GradientDrawable backgroundDrawable;
    /**
     * True from ACTION_DOWN until the finger leaves the slop zone or the gesture is cancelled or
     * released; while it is true, ACTION_UP may click.
     */
    public boolean touchActive = false;
    /**
     * Set by the runnable when performLongClick reports the long click handled, so ACTION_UP then
     * skips performClick.
     */
    public boolean longPressTriggered = false;
    /**
     * Created on the first long-clickable press and then reused, so removeCallbacks always targets
     * the instance that was posted.
     */
    public LongPressRunnable longPressRunnable = null;
    /**
     * Holds this pixel value only until the first touch event replaces it with the system's scaled
     * touch slop.
     */
    public int touchSlop = 20;
    public OnButtonClickListener clickListener;

    public BaseButton(Context context) {
        super(context);
        touchListener = new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                // A button that is neither clickable nor long-clickable returns false here, which
                // leaves the event to the view's own onTouchEvent.
                if (!isClickable() && !isLongClickable()) {
                    return false;
                }

                touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

                int eventAction = e.getAction();
                switch (eventAction) {
                    case MotionEvent.ACTION_DOWN:
                        setPressedStyle();
                        longPressTriggered = false;
                        touchActive = true;
                        setPressed(true);

                        // Long press fires after the control is held for 3 seconds
                        if (isLongClickable()) {
                            if (longPressRunnable == null) {
                                longPressRunnable = new LongPressRunnable();
                            }
                            // Recording the window attach count now lets run() ignore the callback
                            // if the view was detached and reattached before the delay ends.
                            longPressRunnable.captureAttachCount();
                            postDelayed(longPressRunnable, 3000);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int x = (int) e.getX();
                        int y = (int) e.getY();
                        // With a view 100 px wide and a slop of 8, any x from -8 up to but not
                        // including 108 counts as inside. Leaving that zone ends the gesture for
                        // good, so moving back inside does not restore it.
                        if (!isInside(x, y, touchSlop)) {
                            if (touchActive) {
                                removeLongPressCallback();
                                longPressTriggered = false;
                                touchActive = false;
                            }
                            setPressed(false);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture clicks nothing but drops the pressed look.
                        setEnabledStyle(true);
                        if (touchActive) {
                            removeLongPressCallback();
                            longPressTriggered = false;
                            touchActive = false;
                        }
                        setPressed(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Passing true also re-enables the view, because the subclasses call
                        // setEnabled inside setEnabledStyle.
                        setEnabledStyle(true);
                        // A release after the finger left the slop zone finds both values false,
                        // so nothing is clicked.
                        if (isPressed() || touchActive) {
                            if (!longPressTriggered) {
                                removeLongPressCallback();
                                // performClick reaches the OnClickListener installed by
                                // setClickListener.
                                performClick();
                            }
                            longPressTriggered = false;
                            setPressed(false);
                        }
                        touchActive = false;
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
        setOnTouchListener(touchListener);
    }

    public abstract void setPressedStyle();

    public abstract void setEnabledStyle(boolean enable);

    private void removeLongPressCallback() {
        if (longPressRunnable != null) {
            removeCallbacks(longPressRunnable);
        }
    }

    // Whether the point lies within the view bounds extended by the given margin
    private boolean isInside(float x, float y, float margin) {
        return x >= -margin && y >= -margin &&
            x < ((getRight() - getLeft()) + margin) &&
            y < ((getBottom() - getTop()) + margin);
    }

    /**
     * Posted from ACTION_DOWN. It fires a long click only if the view is still pressed, still has
     * a parent, and its window attach count matches the one captured at press time.
     */
    public class LongPressRunnable implements Runnable {
        public int attachCount;

        public void run() {
            if (isPressed() && getParent() != null && attachCount == getWindowAttachCount()) {
                if (performLongClick()) {
                    longPressTriggered = true;
                }
            }
        }

        public void captureAttachCount() {
            attachCount = getWindowAttachCount();
        }
    }

    public void setClickListener(OnButtonClickListener clickListener) {
        this.clickListener = clickListener;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read when the click happens, and a null listener turns the click
                // into a no-op.
                if (BaseButton.this.clickListener != null) {
                    BaseButton.this.clickListener.onClick();
                } 
            }
        });        
    }
}
