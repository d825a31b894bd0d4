/*
 * Builds and shows a popup toast near the bottom of the screen that reports a blocked network
 * target as "address:port", with a close control and, in the code-built variant, a share-logs
 * control. The constructor runs its steps in a set order. It hooks layout changes to resize the
 * card, picks a toast type from the SDK flags, and builds the view for that type. Only then does
 * it wire the dismiss listener and fade animators, which need popupWindow and contentView to
 * exist. show() fades in and schedules a timer; when the timer fires, the fade-out is posted to
 * the main thread, its end dismisses the window, and dismissal clears the timer and notifies the
 * DismissListener.
 */
package com.garsadex.sdk.netruletoast.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.sdk.R;
import com.garsadex.sdk.SFSecuritySDK;
import com.garsadex.sdk.SFSecuritySDKFactory;
import com.garsadex.sdk.customtoast.view.ToastPopupWindow;
import com.garsadex.sdk.netruletoast.SFSdkAppShareLogs;
import com.garsadex.sdk.netruletoast.bean.NetForbidInfo;
import com.garsadex.sdk.randcodeui.utils.DensityUtils;
import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.utils.SFLogN;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class PopupToast {

    private static final String TAG = "PopupToast";
    /**
     * Assigned by whichever builder initViews picks; setupListeners and show() assume both it and
     * contentView are already set.
     */
    public ToastPopupWindow popupWindow;
    public View contentView;
    /**
     * The card whose width switches between 532dp and MATCH_PARENT, both when it is built and
     * later in the decor-view layout listener.
     */
    public LinearLayout contentLayout;
    /**
     * Only buildCustomView sets this, so it stays null for the inflated "type_sdk" layout; show()
     * null-checks it for that reason.
     */
    public LinearLayout shareLogLayout;
    public NetForbidInfo forbidInfo;
    /**
     * Milliseconds before the fade-out starts. It is read when show() schedules, so change it
     * before calling show(). The 500 ms fade comes on top of it.
     */
    public int dismissDelay = 4000;
    /**
     * Created lazily in show() and cancelled and cleared when the popup is dismissed.
     */
    public Timer timer = null;
    public ObjectAnimator hideAnimator =null;
    public ObjectAnimator showAnimator =null;
    /**
     * Set by detectToastType to "type_sdk", "type_inject" or "type_unknow"; it selects the view
     * builder and gates hiding the share-log section.
     */
    public String toastType = "type_unknow";

    public DismissListener dismissListener = null;

    /**
     * Parsed with Color.parseColor only inside buildCustomView during construction, so setting it
     * later does not restyle a built toast; a string parseColor rejects throws
     * IllegalArgumentException.
     */
    public String backgroundColor = "#1E232B";

    private final String urlClose = "toast_cancel3x.png";
    private final String urlShare = "toast_share_log3x.png";

    private static final int COLOR_ALPHA = 229; // about 90% opacity
    /**
     * Sizes in dp, converted with DensityUtils.dp2px at each use.
     */
    private static final int _532DP = 532;
    private static final int _58DP = 58;

    /**
     * The context must be an Activity, because addLayoutListener and the share click both cast it.
     */
    public PopupToast(final Context context, NetForbidInfo netForbidInfo) {
        forbidInfo = netForbidInfo;
        addLayoutListener(context);
        detectToastType();
        initViews(context);
        setupListeners();
    }

    public interface DismissListener {
        void onDismiss();
    }

    private void setupListeners() {
        popupWindow.setOnDismissListener(
                new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (timer != null) {
                            timer.cancel();
                            // A cancelled timer cannot be reused, so the next show creates a new one
                            timer = null;
                        }
                        if (dismissListener != null) {
                            dismissListener.onDismiss();
                        }
                    }
                });
        // Both fades animate contentView's alpha over 500 ms; they are created after initViews
        // because contentView must exist.
        hideAnimator = ObjectAnimator.ofFloat(contentView, "alpha", 1f, 0f);
        showAnimator = ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f);
        hideAnimator.setDuration(500);
        showAnimator.setDuration(500);
        // hideAnimator is shared by the timer, the close click and the share click; each caller
        // checks isRunning so a fade already in progress is not restarted.
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                super.onAnimationStart(animation, isReverse);
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                //process after hide
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    private void detectToastType() {
        SFSecuritySDK sdk = SFSecuritySDKFactory.getInstance().getSecuritySDK();
        // With no SDK instance the type stays "type_unknow", which sends initViews to the
        // code-built view.
        if (sdk == null) {
            toastType = "type_unknow";
            return;
        }
        // bit 0x8000 marks the injected mode
        int inject = sdk.getFlags() & 0x8000;
        if (inject != 0) {
            SFLogN.info(TAG, "it's jnject");
            toastType = "type_inject";
        } else {
            toastType = "type_sdk";
        }
    }

    private void addLayoutListener(Context context) {
        // The cast throws ClassCastException for a non-Activity context. The listener fires on
        // every layout change of the window's decor view.
        final Activity activity = (Activity) context;
        View view = activity.getWindow().getDecorView();
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Example: at density 2, 532dp is 1064 px. A 1080 px wide window sets the card to
                // 1064 px; resizing the window to 720 px switches it to MATCH_PARENT.
                int windowWidth = v.getWidth();
                if (contentLayout != null) {
                    LayoutParams layoutParams = contentLayout.getLayoutParams();
                    // A window exactly 532dp wide counts as narrow, matching the strict ">" test
                    // the builders use at creation.
                    if (windowWidth <= DensityUtils.dp2px(_532DP)) {
                        // The card only switches back to MATCH_PARENT when its width is exactly
                        // the 532dp value, so a card already at MATCH_PARENT is not updated again.
                        if (layoutParams.width == DensityUtils.dp2px(_532DP))
                        {
                            layoutParams.width = LayoutParams.MATCH_PARENT;

                            contentLayout.setLayoutParams(layoutParams);
                            if (popupWindow != null) {
                                // update() re-applies the changed layout to a popup that is
                                // already showing.
                                popupWindow.update();
                            }
                        }
                    }
                    else {
                        if (layoutParams.width != DensityUtils.dp2px(_532DP)) {
                            layoutParams.width = DensityUtils.dp2px(_532DP);
                            contentLayout.setLayoutParams(layoutParams);
                            if (popupWindow != null) {
                                popupWindow.update();
                            }
                        }
                    }
                }
            }});
    }

    private void initViews(Context context) {
        // Only "type_sdk" gets the inflated XML layout; "type_inject" and "type_unknow" both get
        // the code-built layout with its share-log section.
        if (toastType == "type_sdk") {
            inflateLayoutView(context);
        } else {
            buildCustomView(context);
        }
    }

    public void show() {
        //without a share-log manager, hide the share-log layout
        if (TextUtils.equals(toastType, "type_unknow") &&
                SFSdkAppShareLogs.getInstance().getSdkShareLogManager() == null) {
            if (shareLogLayout != null) {
                shareLogLayout.setVisibility(View.GONE);
            }
        }
        // Shown 10dp above the bottom edge. The fade-in starts right after, so the content appears
        // from alpha 0.
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, DensityUtils.dp2px(10));
        showAnimator.start();

        // Repeated show() calls reuse the live timer, and each call schedules one more auto-hide
        // task.
        if (timer == null) {
            timer = new Timer();
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so the animator start is posted
                // to the main handler.
                SandboxManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        SFLogN.info(TAG, "popup dismiss");
                        if (hideAnimator != null && !hideAnimator.isRunning()) {
                            hideAnimator.start();
                        }
                    }
                });
            }
        };
        SFLogN.info(TAG, "toast show");
        // With the default 4000 ms, the fade starts at 4 s and the window is dismissed about 4.5 s
        // after show().
        timer.schedule(timerTask, dismissDelay);
    }

    public void setOnDismissListener(PopupToast.DismissListener onDismissListener) {
        dismissListener = onDismissListener;
    }

    private void buildCustomView(final Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        contentLayout = new LinearLayout(context);
        // Example: at density 3, the card is 174 px tall and at most 1596 px wide.
        int layoutHeight = DensityUtils.dp2px(_58DP);
        LinearLayout.LayoutParams contentLayoutParams;
        if(dm.widthPixels > DensityUtils.dp2px(_532DP)) {
            contentLayoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(_532DP), layoutHeight);
        } else {
            contentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, layoutHeight);
        }
        // The 10dp side margins keep a MATCH_PARENT card off the screen edges.
        contentLayoutParams.rightMargin = DensityUtils.dp2px(10);
        contentLayoutParams.leftMargin = DensityUtils.dp2px(10);
        contentLayout.setLayoutParams(contentLayoutParams);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtils.dp2px(4));
        drawable.setColor(Color.parseColor(backgroundColor));
        drawable.setAlpha(COLOR_ALPHA);
        contentLayout.setBackground(drawable);

        //close layout
        LinearLayout cancelLayout = new LinearLayout(context);
        // Weights 1:5:2 split the card's width among the close, message and share sections; for
        // 800 px they get 100, 500 and 200 px.
        LinearLayout.LayoutParams cancelLayoutParams = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,1);
        cancelLayout.setLayoutParams(cancelLayoutParams);
        cancelLayout.setOrientation(LinearLayout.HORIZONTAL);
        cancelLayout.setGravity(Gravity.LEFT);

        ImageView cancelImage = new ImageView(context);
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
                DensityUtils.dp2px(18), DensityUtils.dp2px(18));
        // Places the 18dp close icon 8dp from the section's top-left corner.
        imageLayoutParams.setMargins(DensityUtils.dp2px(8),DensityUtils.dp2px(8),0,0);
        cancelImage.setLayoutParams(imageLayoutParams);
        // loadAssetBitmap returns null if the asset fails to load, which leaves the icon empty.
        cancelImage.setImageBitmap(loadAssetBitmap(context, urlClose));

        //display layout
        RelativeLayout messageLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 5);
        messageLayout.setLayoutParams(messageLayoutParams);
        LimitNewLineTextView messageView = new LimitNewLineTextView(context);
        RelativeLayout.LayoutParams messageViewLayoutParams =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        messageViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        messageView.setLayoutParams(messageViewLayoutParams);
        messageView.setToastType("type_inject");
        if(forbidInfo != null) {
            // The message shows the blocked target as "address:port".
            String text = forbidInfo.getForbidAddress() + ":" + forbidInfo.getForbidPort();
            messageView.setAddress(text);
        }

        //share layout
        shareLogLayout = new LinearLayout(context);
        LinearLayout.LayoutParams shareLayoutParams = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,2);
        shareLogLayout.setLayoutParams(shareLayoutParams);
        shareLogLayout.setOrientation(LinearLayout.HORIZONTAL);
        shareLogLayout.setGravity(Gravity.CENTER);

        TextView shareLogTextView = new TextView(context);
        LinearLayout.LayoutParams shareLogTextVParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        shareLogTextVParams.leftMargin = DensityUtils.dp2px(10);
        shareLogTextView.setLayoutParams(shareLogTextVParams);
        shareLogTextView.setTextColor(Color.WHITE);
        shareLogTextView.setGravity(Gravity.CENTER);
        // sp2px already gives pixels, so COMPLEX_UNIT_PX keeps the size from being scaled a second
        // time.
        shareLogTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.sp2px(14));
        shareLogTextView.setText("分享日志");

        ImageView shareImage = new ImageView(context);
        LinearLayout.LayoutParams shareImageLayoutParams = new LinearLayout.LayoutParams(
                DensityUtils.dp2px(16), DensityUtils.dp2px(16));
        shareImage.setLayoutParams(shareImageLayoutParams);
        shareImage.setImageBitmap(loadAssetBitmap(context, urlShare));

        //assembly layout
        shareLogLayout.addView(shareLogTextView);
        shareLogLayout.addView(shareImage);
        messageLayout.addView(messageView);
        cancelLayout.addView(cancelImage);
        contentLayout.addView(cancelLayout);
        contentLayout.addView(messageLayout);
        contentLayout.addView(shareLogLayout);
        linearLayout.addView(contentLayout);
        // contentView is the outer full-width wrapper that centers the card, and both fades apply
        // to it.
        contentView = linearLayout;

        popupWindow = new ToastPopupWindow(contentView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hideAnimator != null && !hideAnimator.isRunning()) {
                    hideAnimator.start();
                }
                SFLogN.info(TAG, "cancel popup");
            }
        });
        shareLogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hideAnimator != null && !hideAnimator.isRunning()) {
                    hideAnimator.start();
                }
                SFLogN.info(TAG, "sharelog popup");
                // Starts the fade and passes the Activity to the share-log helper; the cast relies
                // on the constructor's Activity context.
                SFSdkAppShareLogs.getInstance().shareFile((Activity)context);
            }
        });
    }

    private void inflateLayoutView(final Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // With a null root, the XML root gets no layout params. content_layout must therefore be a
        // child view, or getLayoutParams below would return null.
        View view = layoutInflater.inflate(R.layout.toast_layout, null);
        LimitNewLineTextView textView = view.findViewById(R.id.toast_message);
        RelativeLayout cancelLayout = view.findViewById(R.id.toast_cancel_layout);

        contentLayout = view.findViewById(R.id.content_layout);
        int layoutHeight = DensityUtils.dp2px(_58DP);
        LayoutParams contentLayoutParams = contentLayout.getLayoutParams();
        if(dm.widthPixels > DensityUtils.dp2px(_532DP)) {
            contentLayoutParams.width = DensityUtils.dp2px(_532DP);
        } else {
            contentLayoutParams.width = LayoutParams.MATCH_PARENT;
        }
        contentLayout.setLayoutParams(contentLayoutParams);
        textView.setToastType("type_sdk");
        if(forbidInfo != null) {
            String text = forbidInfo.getForbidAddress() + ":" + forbidInfo.getForbidPort();
            textView.setAddress(text);
        }
        contentView = view;
        popupWindow = new ToastPopupWindow(contentView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // This variant wires only the close control; it has no share section, so shareLogLayout
        // stays null.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hideAnimator != null && !hideAnimator.isRunning()) {
                    hideAnimator.start();
                }
                SFLogN.info(TAG, "cancel popup");
            }
        });
    }

    /**
     * Returns the decoded bitmap, or null when the asset cannot be opened or decoded.
     */
    public Bitmap loadAssetBitmap(Context context, String url) {
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = assetManager.open(url);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            SFLogN.warn2(TAG, "getImageFromAssetsFile is fail", "open error:" + url,  e);
        } finally {
            // The finally block closes the stream on the path where open or decodeStream throws
            // before the explicit close.
            com.garsadex.sdk.sso.Helpers.Streams.closeQuietly(inputStream);
        }
        return bitmap;
    }
}
