/*
 * Provides a rounded white dialog built around a CustomDialogView, with an optional title,
 * subtitle, top view and up to two buttons, whose dismissal fades the content out before the
 * window closes. The nested Builder collects settings in public fields and chained setters, and
 * create() builds a fresh view and dialog, shows or hides each part, picks button backgrounds from
 * which buttons are visible, and sizes the window. The Builder's update and visibility methods act
 * on the view made by the last create() call. FadeOutAnimation supplies the 300 ms fade that
 * dismiss() plays.
 */
package com.garsadex.sdk.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

public class CustomDialog extends Dialog {
    /**
     * Corner radius of 8 converted by DisplayUtils.dp2px once at class load, shared by the card
     * background and the button corner arguments.
     */
    public static final int RADIUS = com.garsadex.sdk.widget.util.DisplayUtils.dp2px(8.0F);
    public Context context;
    public View contentView;

    public CustomDialog(Context context, View view) {
        super(context);
        this.contentView = view;
        this.setContext(context);
    }

    public static int getRadius() {
        return RADIUS;
    }

    @Override
    public void dismiss() {
        // The superclass dismiss is deferred to onAnimationEnd, so the window stays visible for
        // the 300 ms fade after dismiss() returns.
        Animation animation = new FadeOutAnimation();
        contentView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                CustomDialog.super.dismiss();
            }
        });
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public static class Builder {
        public Context context;
        /**
         * Null until create() runs, and replaced by each later create() call.
         */
        public CustomDialog dialog;
        public String title;
        public String positiveText;
        public String negativeText;
        /**
         * -1 means keep the view's own color; because opaque white is also -1 as an int, white is
         * treated as unset too.
         */
        public int positiveTextColor = -1;
        public int negativeTextColor = -1;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public CustomDialogView content;
        //scrollable
        public int maxLines;
        public boolean scrollable = false;
        //showTopView
        public boolean showTopView = false;
        //showSubTitle
        public boolean showSubtitle = false;
        public String subtitleText = "";
        //textSize
        public int textSize = -1;
        public int gravity = -1;
        /**
         * Boxed so that null leaves the dialog's default cancelable setting untouched.
         */
        public Boolean cancelable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public CustomDialog getDialog() {
            return dialog;
        }

        /**
         * Needs create() to have run first, since content is only assigned there.
         */
        public void setSubtitleVisible(boolean b) {
            content.subtitleView.setVisibility(b == true ? View.VISIBLE : View.GONE);
        }

        public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setCancelable(boolean b) {
            this.cancelable = b;
            return this;
        }

        /**
         * Changes the live button text only after create(); before it the call does nothing and
         * positiveText keeps its old value, so a later create() still uses that value.
         */
        public Builder setPositiveButtonText(String positiveText) {
            if (content != null) {
                if (content.positiveButton != null) {
                    content.positiveButton.setText(positiveText);
                }
            }
            return this;
        }

        public void updateTitleText(String title){
            content.titleView.setText(title);
        }

        /**
         * The flag decides subtitle visibility in create(); the text is applied only when the flag
         * is true.
         */
        public Builder setSubtitle(boolean isSetTopView, String subtitle) {
            showSubtitle = isSetTopView;
            this.subtitleText = subtitle;
            return this;
        }

        public void updateSubtitleText(String subtitle){
            content.subtitleView.setText(subtitle);
        }

        public CustomDialog create() {
            // Each call builds a new view and dialog, so settings changed after create() reach the
            // screen only through the update methods or another create().
            content = new CustomDialogView(context);
            final CustomDialog dialog = this.dialog = new CustomDialog(context, content);
            dialog.setCanceledOnTouchOutside(false);
            // The rounded background is set only on API 16 and higher, where View.setBackground
            // exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                content.setBackground(new com.garsadex.sdk.sso.ui.widget.RoundRectDrawable(Color.WHITE, getRadius()));
            }
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.addContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (!showTopView) {
                content.topView.setVisibility(View.GONE);
            }

            if (!showSubtitle) {
                content.subtitleView.setVisibility(View.GONE);
            } else {
                content.subtitleView.setText(subtitleText);
            }
            // An empty or null text hides the button; a visible button with no listener gets no
            // click handler from this method.
            if (TextUtils.isEmpty(positiveText)) {
                content.positiveButton.setVisibility(View.GONE);
            } else {
                content.positiveButton.setVisibility(View.VISIBLE);
                content.positiveButton.setText(positiveText);
                if (positiveTextColor != -1) {
                    content.positiveButton.setTextColor(positiveTextColor);
                }
                if (positiveListener != null) {
                    content.positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener receives the dialog rather than the view, so it can
                            // call dismiss() and trigger the fade.
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            }
            if (TextUtils.isEmpty(negativeText)) {
                content.negativeView.setVisibility(View.GONE);
            } else {
                content.negativeView.setVisibility(View.VISIBLE);
                content.negativeView.setText(negativeText);
                if (negativeTextColor != -1) {
                    content.negativeView.setTextColor(negativeTextColor);
                }
                if (negativeListener != null) {
                    content.negativeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }
            // Visibility is read back from the views because the branches above decide it.
            // Example: both texts set gives each button one rounded corner argument and keeps the
            // divider; only positive text set hides the divider and gives that button both corner
            // arguments.
            boolean posHasVisible = content.positiveButton.getVisibility() == View.VISIBLE;
            boolean negHasVisible = content.negativeView.getVisibility() == View.VISIBLE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (posHasVisible && negHasVisible) {
                    content.positiveButton.setBackground(
                            new com.garsadex.sdk.sso.ui.widget.ButtonBackgroundDrawable(com.garsadex.sdk.sso.common.UiResources.Colors.divider, 0, 0, getRadius(), 0));
                    content.negativeView.setBackground(new com.garsadex.sdk.sso.ui.widget.ButtonBackgroundDrawable(com.garsadex.sdk.sso.common.UiResources.Colors.divider, 0, 0, 0, getRadius()));
                } else {
                    content.divider.setVisibility(View.GONE);
                    if (posHasVisible) {
                        content.positiveButton.setBackground(
                                new com.garsadex.sdk.sso.ui.widget.ButtonBackgroundDrawable(com.garsadex.sdk.sso.common.UiResources.Colors.divider, 0, 0, getRadius(), getRadius()));
                    } else if (negHasVisible) {
                        content.negativeView.setBackground(
                                new com.garsadex.sdk.sso.ui.widget.ButtonBackgroundDrawable(com.garsadex.sdk.sso.common.UiResources.Colors.divider, 0, 0, getRadius(), getRadius()));
                    }
                }
            }
            // Size, gravity and scrolling are applied only when a title is present.
            if (!TextUtils.isEmpty(title)) {
                content.titleView.setText(title);
                if (textSize > 0) {
                    content.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                }
                if (gravity > 0) {
                    content.titleView.setGravity(gravity);
                }
                if (scrollable == true) {
                    //使其滚动 大于maxLines行时滚动
                    content.titleView.setMovementMethod(ScrollingMovementMethod.getInstance());
                    content.titleView.setMaxLines(maxLines);
                    content.titleView.setScrollbarFadingEnabled(false);
                }
            }

            if (cancelable != null) {
                dialog.setCancelable(cancelable);
            }
            setWindowLayout(dialog);
            dialog.setContentView(content);
            return dialog;
        }

        private void setWindowLayout(Dialog dialog) {
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
                // Dims what lies behind to 20 percent and sizes the width from the shorter screen
                // side: half of it on tablets, 80 percent otherwise. Example: a 1080 by 2340 phone
                // gives min 1080 times 0.8 = 864 px.
                dialogWindow.setDimAmount(0.2f);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                if (com.garsadex.sdk.widget.util.DisplayUtils.isTablet(context)) {
                    lp.width = (int) (Math.min(com.garsadex.sdk.widget.util.DisplayUtils.screenWidth(),
                            com.garsadex.sdk.widget.util.DisplayUtils.screenHeight()) * 0.5f);
                } else {
                    lp.width = (int) (Math.min(com.garsadex.sdk.widget.util.DisplayUtils.screenWidth(),
                            com.garsadex.sdk.widget.util.DisplayUtils.screenHeight()) * 0.8f);
                }
                lp.gravity = Gravity.CENTER;
                dialogWindow.setAttributes(lp);
            }
        }
    }

    public static class FadeOutAnimation extends AnimationSet {

        public FadeOutAnimation() {
            // Passing false lets each child animation keep its own interpolator instead of sharing
            // the set's.
            super(false);
            init();
        }

        private void init() {
            // Runs from fully opaque to fully transparent over 300 ms, the delay dismiss() waits
            // out.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
            alphaAnimation.setDuration(300);
            addAnimation(alphaAnimation);
        }
    }
}
