/*
 * Builds the whole content of the upload-permission dialog in code. From top to bottom it stacks a
 * header image, a title and message inside a white scrolling area, a 1px divider, and a row of two
 * equal-width buttons. Clicks go to the Listener installed through setListener, which the owning
 * dialog supplies. After every measure pass, fixScrollHeight caps the scroll area's height from
 * the screen height and the measured content. It then asks the owning Dialog's window manager to
 * lay out the decor view again, so the window size follows. The Dialog passed in is used only for
 * that relayout.
 */
package com.garsadex.sdk.uploadlog.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.sdk.sso.common.UiResources;
import com.garsadex.sdk.sso.activity.utils.UIHelper;
import com.garsadex.sdk.utils.SFLogN;

public class UploadLogEventDialogView extends LinearLayout {
    public Context mContext;
    public Listener mListener;
    public Dialog mDialog;
    public Button mCancelButton;
    public Button mAllowButton;
    public TextView mMessageView;
    public ScrollView mScrollView;
    public LinearLayout mScrollContainer;
    public ImageView mImageView;
    public LinearLayout mContentLayout;

    public UploadLogEventDialogView(Dialog dialog, Context context, String title, String msg) {
        super(context);
        this.mDialog = dialog;
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        // The 32dp side margins are set on this root view, while its height comes from the
        // dialog's content params.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(UIHelper.dp2px(context, 32),
                0,
                UIHelper.dp2px(context, 32),
                0);
        setLayoutParams(layoutParams);
        LinearLayout backImageLayout = new LinearLayout(context);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        backImageLayout.setLayoutParams(layoutParams);
        backImageLayout.setOrientation(LinearLayout.VERTICAL);
        mImageView = new ImageView(context);
        try {
            // Any failure while loading or decoding the asset is caught below and logged, and
            // construction then continues without the image.
            Bitmap uploadlog = UIHelper.loadBitmapFromAssets(context, "uploadbg.png");
            BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), uploadlog);
            mImageView.setImageDrawable(bmpDrawable);
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            com.garsadex.sdk.sso.ui.widget.RoundRectDrawable bg = new com.garsadex.sdk.sso.ui.widget.RoundRectDrawable(
                    Color.WHITE,
                    UIHelper.dp2px(context, 8),
                    UIHelper.dp2px(context, 8),
                    0,
                    0
            );

            mImageView.setBackground(bg);

            // The fixed 142.5dp header height is assigned only when loading succeeded. On failure
            // the image keeps the wrap-content params created for backImageLayout.
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    UIHelper.dp2px(context, 142.5f));
        } catch (Exception e) {
            SFLogN.warn("UploadLogEventDialogVie", "loadBitmapFromAssets failed, imageName: uploadbg.png", e);
        }
        layoutParams.setMargins(0, 0, 0, 0);
        mImageView.setLayoutParams(layoutParams);
        backImageLayout.addView(mImageView);
        addView(backImageLayout);
        mContentLayout = new LinearLayout(context);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mContentLayout.setLayoutParams(layoutParams);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(UiResources.Colors.titleText);
        titleView.setGravity(Gravity.CENTER);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(UIHelper.dp2px(context, 24),
                UIHelper.dp2px(context, 24),
                UIHelper.dp2px(context, 24),
                UIHelper.dp2px(context, 16));
        titleView.setLayoutParams(layoutParams);
        mContentLayout.addView(titleView);
        // A ScrollView accepts only one direct child, so the title and message both go into
        // mContentLayout and scroll together.
        mScrollView = new ScrollView(context);
        android.view.ViewGroup.LayoutParams scrollViewParams = new android.view.ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mScrollView.setLayoutParams(scrollViewParams);
        mScrollView.setScrollBarSize(UIHelper.dp2px(context, 8));
        // setVerticalScrollbarThumbDrawable is called only on API level R and above. Older
        // releases keep the default thumb but still get the 8dp scrollbar size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            com.garsadex.sdk.sso.ui.widget.RoundRectDrawable drawable = new com.garsadex.sdk.sso.ui.widget.RoundRectDrawable(
                    UiResources.Colors.pressed,
                    UIHelper.dp2px(context, 10));

            mScrollView.setVerticalScrollbarThumbDrawable(drawable);
        }
        mScrollView.setPadding(0, 0, UIHelper.dp2px(context, 4), 0);
        mMessageView = new TextView(context);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(UIHelper.dp2px(context, 24), 0, UIHelper.dp2px(context, 24), UIHelper.dp2px(context, 24));
        mMessageView.setLayoutParams(layoutParams);

        mMessageView.setText(msg);
        mMessageView.setGravity(Gravity.CENTER);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mMessageView.setTextColor(UiResources.Colors.bodyText);
        mContentLayout.addView(mMessageView);
        mScrollView.addView(mContentLayout);
        mScrollView.setBackgroundColor(Color.WHITE);
        // The ScrollView is wrapped in mScrollContainer so that fixScrollHeight can cap this outer
        // container's height while the ScrollView inside fills it and scrolls.
        mScrollContainer = new LinearLayout(context);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (mMessageView.getMeasuredHeight() > UIHelper.dp2px(context, 400)) {
            layoutParams.height = UIHelper.dp2px(context, 400);
        }
        mScrollContainer.setLayoutParams(layoutParams);
        mScrollContainer.setOrientation(LinearLayout.VERTICAL);
        mScrollContainer.addView(mScrollView);
        mScrollContainer.setBackgroundColor(Color.WHITE);
        addView(mScrollContainer);
        View lineView = new View(context);
        addView(lineView);
        // A 1px-high, full-width divider separates the message area from the button row.
        lineView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        final int lineColor = UiResources.Colors.disabled;
        lineView.setBackgroundColor(lineColor);
        LinearLayout buttonlayout = new LinearLayout(context);

        com.garsadex.sdk.sso.ui.widget.RoundRectDrawable bg2 = new com.garsadex.sdk.sso.ui.widget.RoundRectDrawable(
                0,
                0,
                0,
                UIHelper.dp2px(context, 8),
                UIHelper.dp2px(context, 8)
        );
        buttonlayout.setBackground(bg2);

        addView(buttonlayout);
        buttonlayout.setOrientation(HORIZONTAL);
        // The button row is fixed at 48dp high, and both buttons wrap their content inside it.
        buttonlayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, UIHelper.dp2px(context, 48)));
        mCancelButton = new Button(context);
        buttonlayout.addView(mCancelButton);
        // Both buttons use zero width with weight 1, so they split the row evenly on either side
        // of the 1px middle line.
        mCancelButton.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        mCancelButton.setBackgroundColor(Color.TRANSPARENT);
        mCancelButton.setGravity(Gravity.CENTER);
        mCancelButton.setAllCaps(false);
        mCancelButton.setText(UiResources.Strings.cancelUpload);
        mCancelButton.setTextColor(UiResources.Colors.cancelText);

        mCancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mCancelButton.setBackground(new com.garsadex.sdk.sso.ui.widget.ButtonBackgroundDrawable(UiResources.Colors.buttonBackground,
                0,
                0,
                0,
                UIHelper.dp2px(context, 8)));
        // The listener is checked at each click. While no listener has been set, taps are logged
        // and ignored instead of throwing.
        mCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) {
                    SFLogN.warn2("UploadLogEventDialogVie", "upload cancel event ignored",
                            "mUploadLogEventListener is null");
                    return;
                }
                mListener.onCancel();
            }
        });
        View middleLine = new View(context);
        buttonlayout.addView(middleLine);
        middleLine.setBackgroundColor(lineColor);
        // The middle line is 1px wide, and its -1 height is MATCH_PARENT, so it spans the full
        // 48dp of the row.
        middleLine.setLayoutParams(new LinearLayout.LayoutParams(1, -1));
        mAllowButton = new Button(context);

        buttonlayout.addView(mAllowButton);
        mAllowButton.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        mAllowButton.setBackgroundColor(Color.TRANSPARENT);
        mAllowButton.setGravity(Gravity.CENTER);
        mAllowButton.setAllCaps(false);
        mAllowButton.setTextColor(UiResources.Colors.accent);
        mAllowButton.setText(UiResources.Strings.allow);
        mAllowButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mAllowButton.setBackground(new com.garsadex.sdk.sso.ui.widget.ButtonBackgroundDrawable(UiResources.Colors.buttonBackground,
                0,
                0,
                UIHelper.dp2px(context, 8),
                0));
        // Mirrors the cancel handler: a null listener means the tap is logged and dropped.
        mAllowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == mListener) {
                    SFLogN.warn2("UploadLogEventDialogVie", "allow upload event ignored",
                            "mUploadLogEventListener is null");
                    return;
                }
                mListener.onAllow();
            }
        });
    }

    /**
     * The normal measure runs first so the heights that fixScrollHeight reads are current. Any
     * exception from the fix is logged so that layout itself continues.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            fixScrollHeight();
        } catch (Exception e) {
            SFLogN.warn("UploadLogEventDialogVie", "fixScrollHeight error happens", e);
        }
    }

    /**
     * A null argument is rejected and any previously set listener is kept.
     */
    public void setListener(Listener logEventListener) {
        if (logEventListener == null) {
            SFLogN.warn2("UploadLogEventDialogVie", "setUploadLogEventListener failed", "logEventListener is null");
            return;
        }
        mListener = logEventListener;
    }

    /**
     * Chooses the scroll container height from the screen height and measured sizes, then
     * relayouts the dialog window. When neither case matches, the existing layout params are left
     * as they are.
     */
    private void fixScrollHeight() {
        android.view.ViewGroup.LayoutParams param = mScrollContainer.getLayoutParams();
        int messageHigh = mScrollContainer.getMeasuredHeight();
        // 小屏手机适配
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Screens shorter than 640dp get a fixed budget of 320dp minus the measured header image
        // and allow button heights. For example, an image of 142.5dp and a button of 48dp leave
        // 129.5dp for the scroll container.
        if (dm.heightPixels < UIHelper.dp2px(mContext, 640)) {
            SFLogN.info("UploadLogEventDialogVie", "screenHeight is to short, fix height now");
            param.height = UIHelper.dp2px(mContext, 320)
                    - mImageView.getMeasuredHeight()
                    - mAllowButton.getMeasuredHeight();
            mScrollContainer.setLayoutParams(param);
            if (mDialog != null) {
                // Re-applying the window's current attributes through its WindowManager resizes
                // the dialog window to the new container height. This step is skipped when no
                // dialog was given.
                mDialog.getWindow().getWindowManager().updateViewLayout(mDialog.getWindow().getDecorView(), mDialog.getWindow().getAttributes());
            }
        } else if (messageHigh > UIHelper.dp2px(mContext, 210)) {
            // On taller screens the container is capped at 210dp only when its measured height
            // exceeds 210dp; shorter content keeps its current height.
            SFLogN.info("UploadLogEventDialogVie", "scrollHeight is to high2, fix height now");
            // 高度过高时，限制滚动区域的高度
            param.height = UIHelper.dp2px(mContext, 210);
            mScrollContainer.setLayoutParams(param);
            if (mDialog != null) {
                mDialog.getWindow().getWindowManager().updateViewLayout(mDialog.getWindow().getDecorView(), mDialog.getWindow().getAttributes());
            }
        }
    }

    /**
     * Implemented by UploadLogEventDialog, which forwards each event to its own Listener together
     * with the dialog.
     */
    public interface Listener {
        void onCancel();

        void onAllow();
    }
}
