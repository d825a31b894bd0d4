/*
 * Builds a centered, untitled alert dialog from a fluent Builder. Setters and public fields record
 * the text, buttons and layout options, and create() turns them into a new MessageDialog whose
 * content is a new MessageDialogView. create stores that view in the static holder and reads it
 * back through getHolder at every step. It hides the header, the subtitle and any button with
 * empty text, styles button backgrounds by how many buttons stay visible, and sizes the window to
 * a share of the shorter screen side. Button clicks call the builder's OnClickListener with the
 * dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package com.garsadex.sdk.sso.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.garsadex.sdk.sso.ui.widget.RoundRectDrawable;
import com.garsadex.sdk.sso.ui.widget.MessageDialogView;
import com.garsadex.sdk.sso.ui.widget.ButtonBackgroundDrawable;
import com.garsadex.sdk.sso.activity.utils.UIHelper;

public class MessageDialog extends Dialog {

    /**
     * This is shared by all dialogs. Each create replaces it, so getHolder returns only the view
     * built most recently; dismissing the dialog that shows it clears it.
     */
    public static MessageDialogView sHolder;

    public MessageDialog(Context context) {
        super(context);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The static field must not keep a dismissed dialog's view, and with it its activity.
        if (sHolder != null && sHolder.getRootView() == getWindow().getDecorView()) {
            // A holder built by a later create() sits in another window, so it is left in place.
            setHolder(null);
        }
    }

    public static MessageDialogView getHolder() {
        return sHolder;
    }

    public static MessageDialogView setHolder(MessageDialogView holder) {
        sHolder = holder;
        return holder;
    }

    /**
     * Its fields are read only by create, so values changed between two create calls shape only
     * the later dialog. Each setter returns the builder for chaining.
     */
    public static class Builder {
        public Context context;

        //control params
        public String title;
        public String positiveText;
        /**
         * -1 keeps the button's own color. As an ARGB int, -1 is also opaque white.
         */
        public int positiveColor = -1;
        public String negativeText;
        public int negativeColor = -1;
        public OnClickListener positiveListener;
        public OnClickListener negativeListener;
        public MessageDialog dialog;
        /**
         * Boxed, so null leaves the dialog's default cancel behavior untouched.
         */
        public Boolean cancelable;
        public boolean scrollable = false;
        /**
         * Read only when scrollable is true, as the title's line limit.
         */
        public int maxLines;
        /**
         * textSize is in sp and gravity is a Gravity value. Each is applied only when above zero,
         * so the -1 defaults leave the title as laid out.
         */
        public int textSize = -1;
        public int gravity = -1;
        public boolean showHeader = false;
        public boolean showSubtitle = false;
        public String subtitle = "";
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The string goes into titleView only if it is non-empty. Null or empty leaves titleView's
         * text untouched.
         */
        public Builder setTitle(String resid) {
            this.title = resid;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;

            return this;
        }

        public Builder setNegativeButton(String text,OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;

            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;

            return this;
        }

        /**
         * With show false the subtitle view is hidden and the string is ignored.
         */
        public Builder setSubtitle(boolean show, String subtitle) {
            this.showSubtitle = show;
            this.subtitle = subtitle;
            return this;
        }

        public MessageDialog create() {
            // Each create builds a new dialog and a new MessageDialogView, so one builder can
            // produce several dialogs.
            final MessageDialog dialog = this.dialog = new MessageDialog(context);
            // Outside touches never cancel the dialog. Back-key cancel is still governed by
            // cancelable below.
            dialog.setCanceledOnTouchOutside(false);
            MessageDialog.setHolder(new MessageDialogView(context));
            // View.setBackground exists only from API 16 on. Older devices keep the default
            // backgrounds here and for the buttons below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getHolder().setBackground(new RoundRectDrawable(Color.WHITE, 35));
            }
            // Must come before addContentView, since window features cannot be requested once
            // content exists.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.addContentView(getHolder(),
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            //隐藏Header
            if(!showHeader){
                getHolder().headerView.setVisibility(View.GONE);
            }
            //隐藏Subtitle
            if(!showSubtitle){
                getHolder().subtitleView.setVisibility(View.GONE);
            }else{
                getHolder().subtitleView.setText(subtitle);
            }
            // positive
            if (TextUtils.isEmpty(positiveText)) {

                // TextUtils.isEmpty is true for null and for an empty string, so unset text hides
                // the button and its listener is never attached.
                getHolder().positiveButton.setVisibility(View.GONE);
            } else {
                getHolder().positiveButton.setVisibility(View.VISIBLE);
                getHolder().positiveButton.setText(positiveText);
                if (positiveColor != -1) {
                    getHolder().positiveButton.setTextColor(positiveColor);
                }
                if (positiveListener != null) {
                    getHolder().positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes this create()'s dialog, also after a later create() on the builder.
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            }

            // negative
            if (TextUtils.isEmpty(negativeText)) {
                getHolder().negativeButton.setVisibility(View.GONE);
            } else {
                getHolder().negativeButton.setVisibility(View.VISIBLE);
                getHolder().negativeButton.setText(negativeText);
                if (negativeColor != -1) {
                    getHolder().negativeButton.setTextColor(negativeColor);
                }
                if (negativeListener != null) {
                    getHolder().negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }

            // button layout
            boolean positiveVisible = getHolder().positiveButton.getVisibility() == View.VISIBLE;
            // Visibility is read back from the views just configured, so a button with empty text
            // counts as absent.
            boolean negativeVisible = getHolder().negativeButton.getVisibility() == View.VISIBLE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Two visible buttons each get one of the two 35 arguments. A lone button gets
                // both and the divider is hidden. With no button visible, the divider is hidden
                // and no background is set.
                if (positiveVisible && negativeVisible) {
                    getHolder().positiveButton.setBackground(new ButtonBackgroundDrawable(0x00fefefe, 0, 0, 35, 0));
                    getHolder().negativeButton.setBackground(new ButtonBackgroundDrawable(0x00fefefe, 0, 0, 0, 35));
                } else {
                    getHolder().divider.setVisibility(View.GONE);
                    if (positiveVisible) {
                        getHolder().positiveButton.setBackground(new ButtonBackgroundDrawable(0x00fefefe, 0, 0, 35, 35));
                    } else if (negativeVisible) {
                        getHolder().negativeButton.setBackground(new ButtonBackgroundDrawable(0x00fefefe, 0, 0, 35, 35));
                    }
                }
            }
            // text
            if (!TextUtils.isEmpty(title)) {
                getHolder().titleView.setText(title);

                if (textSize > 0) {
                    getHolder().titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                }

                if (gravity > 0) {
                    getHolder().titleView.setGravity(gravity);
                }

                if (scrollable) {
                    // The movement method plus maxLines lets long text scroll within a fixed
                    // height. Turning fading off keeps the scrollbar visible.
                    getHolder().titleView.setMovementMethod(ScrollingMovementMethod.getInstance());
                    getHolder().titleView.setMaxLines(maxLines);
                    getHolder().titleView.setScrollbarFadingEnabled(false);
                }
            }

            if (cancelable != null) {
                dialog.setCancelable(this.cancelable);
            }

            Window window;
            if ((window = dialog.getWindow()) != null) {
                // A transparent window background lets the holder's rounded background show at the
                // corners.
                window.setBackgroundDrawableResource(android.R.color.transparent);
                DisplayMetrics dm = new DisplayMetrics();
                Display display;
                WindowManager manager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                if (null != manager) {
                    display = manager.getDefaultDisplay();
                    display.getMetrics(dm);
                }
                WindowManager.LayoutParams params = window.getAttributes();

               // Width is half the shorter screen side on tablets and 80% of it otherwise. For
               // sides 1080 and 2340 that is 1080 * 0.80 = 864, and for a tablet with 1600 and
               // 2560 it is 800.
               if(UIHelper.isTablet(context)){
                   params.width =(int) (Math.min(UIHelper.screenWidth(context), UIHelper.screenHeight(context)) * 0.5f);
               }else{
                   params.width =(int) (Math.min(UIHelper.screenWidth(context), UIHelper.screenHeight(context)) * 0.80f);
               }
                params.gravity = Gravity.CENTER;
                window.setAttributes(params);
            }

            // setContentView clears the content area before adding, so the holder already added by
            // addContentView is not attached twice.
            dialog.setContentView(getHolder());

            return dialog;
        }
    }
}
