/*
 * Shows a short message with a close icon as a popup pinned near the bottom of an activity window,
 * fading it in and out. The constructor builds the row layout and wraps it in a popup window, then
 * attaches fade animators and a dismiss hook to that popup. show() places the popup, fades it in
 * and, when auto-dismiss is on, schedules a timer task that starts the fade-out on the main
 * thread. Ending the fade-out closes the popup, and the dismiss hook then cancels the timer and
 * notifies the listener only if the close came from a fade-out. A layout listener on the
 * activity's decor view switches the row between a capped width and full width as the window is
 * resized.
 */
package com.garsadex.sdk.customtoast.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.garsadex.sdk.randcodeui.utils.DensityUtils;
import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.utils.SFLogN;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Popup toast shown at the bottom of an activity.
 */
public class CustomToast {
    private String message;
    private String secondaryText;
    /**
     * Created in buildLayout; setupAnimators, show and dismiss all rely on it being non-null, so
     * buildLayout must run first.
     */
    private ToastPopupWindow popupWindow;
    private LinearLayout textContainer; //second container, built but never attached
    private LinearLayout toastRow; //toast row holding the message and the cancel button
    private View contentView;
    /**
     * Created lazily by show and cancelled and cleared by the popup's dismiss hook, so each shown
     * toast gets a fresh timer.
     */
    private Timer timer = null;
    /**
     * Both animate the alpha of contentView; hideAnimator's end callback is what closes the popup
     * after a fade-out.
     */
    private ObjectAnimator hideAnimator = null, showAnimator = null;
    private DismissListener dismissListener = null;
    /**
     * Read only while buildLayout builds the background drawable, so the row colour is fixed at
     * construction.
     */
    private String backgroundColor = "#1E232B";
    private int duration = 4*1000; //default is 4 sec
    private boolean autoDismiss = false;
    /**
     * Set just before a fade-out starts and reset in the dismiss hook; the listener fires only
     * while it is true, so dismiss() without a fade does not notify.
     */
    private boolean hiding = false;
    /**
     * construction function
     */
    public CustomToast(final Context context, String message, String secondaryText, int duration, boolean autoDismiss){
        this.message = message;
        this.secondaryText = secondaryText;
        this.duration = duration;
        this.autoDismiss = autoDismiss;
        // The order matters: setupAnimators needs popupWindow and contentView from buildLayout,
        // while the layout listener tolerates a null toastRow, so it can be registered first.
        addLayoutListener(context);
        buildLayout(context);
        setupAnimators();
    }

    /**
     * Set the animation effect
     */
    private void setupAnimators(){
        // Runs for every close path, both the fade-out end and a direct dismiss().
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(null != timer) {
                    timer.cancel();
                    // A cancelled timer cannot be reused, so the next show creates a new one
                    timer = null;
                }
                if(dismissListener != null && hiding) {
                    dismissListener.onDismiss();
                }
                // Cleared so that dismiss() after showing again does not notify
                hiding = false;
            }
        });
        hideAnimator = ObjectAnimator.ofFloat(contentView,"alpha",1,0);
        showAnimator = ObjectAnimator.ofFloat(contentView,"alpha",0,1);

        // Fade in and out over 500 ms
        hideAnimator.setDuration(500);
        showAnimator.setDuration(500);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                if(popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }

            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                super.onAnimationStart(animation, isReverse);
            }
        });
    }

    /**
     * Display Toast
     */
    public void show() {
        // With BOTTOM gravity, y lifts the popup 10 dp above the bottom edge of the window,
        // horizontally centred.
        int x = 0, y = DensityUtils.dp2px(10.0f);
        int gravity = Gravity.BOTTOM;
        popupWindow.showAtLocation(contentView, gravity, x, y);

        //Fade the popup in
        showAnimator.start();

        if (null == timer) {
            timer = new Timer();
        }
        // TimerTask runs on the Timer's own thread, so the fade-out is posted to the main handler
        // because views and animators must be touched on the UI thread.
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                SandboxManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        SFLogN.info(TAG, "popup dismiss");
                        // Skips starting again if the close icon already began the same fade-out.
                        if (hideAnimator != null && !hideAnimator.isRunning()) {
                            hiding = true;
                            hideAnimator.start();
                        }
                    }
                });
            }
        };
        SFLogN.info(TAG, "toast show");
        // Without auto-dismiss the toast stays until the close icon or dismiss() closes it;
        // duration is in milliseconds, e.g. 4000 fires after 4 s.
        if (autoDismiss) {
            timer.schedule(task, duration);
        }
    }

    /**
     * Sets a listener for changes in screen width and height
     */
    private void addLayoutListener(final Context context){
        // Precondition: context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) context;
        activity.getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Decor width in pixels; at density 3, 532 dp is 1596 px, so a 1080 px wide window
                // takes the full-width branch.
                int curWidth =v.getWidth();
                if (null != toastRow) {
                    ViewGroup.LayoutParams lp = toastRow.getLayoutParams();
                    if (curWidth <= DensityUtils.dp2px(532.0f)) {
                        // Only changes the row when it is at the capped width, so repeated layout
                        // passes do not keep resetting params and updating the popup.
                        if(lp.width == DensityUtils.dp2px(532.0f)){
                            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            toastRow.setLayoutParams(lp);
                            // Notify the popupWindow to update the width and height
                            if (popupWindow !=null) {
                                popupWindow.update();
                            }
                        }
                    } else {
                        // Wide window: restores the 532 dp cap if the row had been switched to
                        // full width.
                        if (lp.width != DensityUtils.dp2px(532.0f)) {
                            lp.width = DensityUtils.dp2px(532.0f);
                            toastRow.setLayoutParams(lp);
                            // Notify the popupWindow to update the width and height
                            if (popupWindow !=null) {
                                popupWindow.update();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Dismisses the popup immediately, without the fade-out animation
     */
    public void dismiss() {
        // Returns early when the popup is missing or already closed, so calling this twice is
        // harmless.
        if (popupWindow == null || !popupWindow.isShowing()) {
            return;
        }
        try  {
            // Closes without the fade; the dismiss hook still cancels the timer, but the listener
            // is notified only if a fade-out had set hiding.
            popupWindow.dismiss();
        } catch (Exception e) {
            SFLogN.warn(TAG, "dismiss popupWindow failed", e);
        }
    }

    /**
     * Create the main view, add toast message text
     */
    private void buildLayout(Context context){
        // Used only to choose the row's starting width; later resizes are handled by the layout
        // listener.
        DisplayMetrics  UIMetrics = context.getResources().getDisplayMetrics();

        // Root view layout
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.setGravity(Gravity.CENTER);

        // Content view layout
        toastRow = new LinearLayout(context);
        int rowHeight = DensityUtils.dp2px(53.0f);
        LinearLayout.LayoutParams rowParams;
        // The same 532 dp threshold as the layout listener: wider screens get a fixed 532 dp row,
        // narrower ones fill the width minus the 16 dp side margins.
        if(UIMetrics.widthPixels > DensityUtils.dp2px(532.0f)) {
            int rowWidth = DensityUtils.dp2px(532.0f);
            rowParams = new LinearLayout.LayoutParams(
                    rowWidth, // Use absolute size instead of LayoutParams.WRAP_CONTENT
                    rowHeight
            );
        }else{
            rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    rowHeight
            );
        }
        rowParams.rightMargin = DensityUtils.dp2px(16.0f);
        rowParams.leftMargin = DensityUtils.dp2px(16.0f);
        toastRow.setLayoutParams(rowParams);

        toastRow.setOrientation(LinearLayout.HORIZONTAL);
        toastRow.setGravity(Gravity.CENTER);
        //Setting the background of toast
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setCornerRadius(DensityUtils.dp2px(4.0f));
        bgDrawable.setColor(Color.parseColor(backgroundColor));
        // Alpha 229 of 255 leaves the background about 90% opaque.
        bgDrawable.setAlpha(229);
        toastRow.setBackground(bgDrawable);

        // Cancel button layout
        LinearLayout cancelContainer = new LinearLayout(context);
        // Width 0 with weight 1 beside the message container's weight 5 splits the row 5:1; in a
        // 532 dp row, after the 10 dp message margin, that is 435 dp for the message and 87 dp for
        // the icon area.
        LinearLayout.LayoutParams cancelContainerParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f
        );
        cancelContainer.setLayoutParams(cancelContainerParams);
        cancelContainer.setOrientation(LinearLayout.HORIZONTAL);
        cancelContainer.setGravity(Gravity.CENTER);

        // Cancel button icon
        ImageView cancelIcon = new ImageView(context);
        LinearLayout.LayoutParams cancelIconParams = new LinearLayout.LayoutParams(
                DensityUtils.dp2px(18.0f),
                DensityUtils.dp2px(18.0f)
        );
        cancelIconParams.setMargins(DensityUtils.dp2px(8.0f),0,DensityUtils.dp2px(10.0f),0);
        cancelIcon.setLayoutParams(cancelIconParams);

        // If the asset fails to load, the bitmap is null and the icon area shows no image, though
        // it keeps its 18 dp size.
        cancelIcon.setImageBitmap(loadAssetBitmap(context, "toast_cancel3x.png"));

        // Toast message container
        RelativeLayout msgContainer = new RelativeLayout(context);
        LinearLayout.LayoutParams msgContainerParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                5.0f
        );
        msgContainerParams.setMargins(DensityUtils.dp2px(10.0f),0,0,0);
        msgContainer.setLayoutParams(msgContainerParams);

        // Toast Message
        ToastMessageView messageText = new ToastMessageView(context);
        RelativeLayout.LayoutParams messageTextParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Centres the message both ways inside its container, which wraps its content height.
        messageTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        messageText.setLayoutParams(messageTextParams);

        messageText.setMessage(message);
        // Second container, not added to the row
        textContainer = new LinearLayout(context);
        LinearLayout.LayoutParams ScondParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                2.0f
        );
        textContainer.setLayoutParams(ScondParams);
        textContainer.setOrientation(LinearLayout.HORIZONTAL);
        textContainer.setGravity(Gravity.CENTER);

        msgContainer.addView(messageText);


        cancelContainer.addView(cancelIcon);

        //Reassemble
        toastRow.addView(msgContainer);
        toastRow.addView(cancelContainer);

        rootLayout.addView(toastRow);

        contentView = rootLayout;
        // The popup wraps the root layout, so its size follows the row's layout params; the layout
        // listener calls update() after changing them.
        popupWindow = new ToastPopupWindow(contentView,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        //Add event listener cancel button logic
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guarded fade-out as the timer task, so tapping during a running fade does
                // not restart it.
                if (hideAnimator != null && !hideAnimator.isRunning()) {
                    hiding = true;
                    hideAnimator.start();
                }
                SFLogN.info(TAG, "cancel popup");
            }
        });
    }

    /**
     * Returns null if the asset cannot be opened, logging a warning, or if BitmapFactory cannot
     * decode its bytes.
     */
    public Bitmap loadAssetBitmap(Context context, String fileName) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(fileName);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            SFLogN.warn2(TAG, "getImageFromAssetsFile is fail", "open error:" + fileName, e);
        } finally {
            // Closes the stream on every path, including when open or decode throws.
            com.garsadex.sdk.sso.Helpers.Streams.closeQuietly(inputStream);
        }
        return bitmap;
    }

    /**
     * Called after the popup closes following a fade-out started by the timer or the close icon.
     */
    public interface DismissListener{
        void onDismiss();
    }

    public void setDismissListener(DismissListener listener){
        dismissListener = listener;
    }

    /**
     * Log tag used for every message this class writes.
     */
    private final static String TAG = "PopupToast";
}
