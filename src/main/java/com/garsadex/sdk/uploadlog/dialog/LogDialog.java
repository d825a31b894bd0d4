/*
 * Builds a centered, fixed-width dialog from fluent settings. Builder setters only store values in
 * public fields. create() then makes a LogDialog and fills a LogDialogView's title, message and
 * two buttons from those fields, hiding any part whose text is empty, and sizes the window through
 * applyWindow. Unset values are marked by -1 for colors, by a non-positive number for message size
 * and gravity, and by null for cancelable. Button clicks are passed on to the stored
 * DialogInterface listeners with the dialog and the matching button constant.
 */
package com.garsadex.sdk.uploadlog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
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

import com.garsadex.sdk.sso.ui.widget.ButtonBackgroundDrawable;
import com.garsadex.sdk.sso.activity.utils.UIHelper;

/**
 * Dialog subclass that only keeps the Context it was built with; its content and window setup come
 * from Builder.create().
 */
public class LogDialog extends Dialog {
    public Context context;

    public LogDialog(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }


    /**
     * Fields are public and can be assigned directly; backgroundColor, negativeColor, maxLines and
     * scrollable have no setter here, so create() sees them only if assigned that way.
     */
    public static class Builder {
        /**
         * For every color field -1 means unset; as an int, opaque white is also -1, so passing
         * that exact color leaves the view's default in place.
         */
        public int backgroundColor = -1;
        public String message;
        public String title;
        public String positiveText;
        public String negativeText;
        public android.content.DialogInterface.OnClickListener positiveListener;
        public android.content.DialogInterface.OnClickListener negativeListener;
        /**
         * Boxed so null can mean "leave Dialog's own default"; create() calls setCancelable only
         * when a value was given.
         */
        public Boolean cancelable;
        public Context context;
        public int positiveColor = -1;
        public int negativeColor = -1;
        /**
         * Read only when scrollable is true, and it defaults to 0.
         */
        public int maxLines;
        public boolean scrollable = false;
        public int messageTextSize = -1;
        public int messageGravity = -1;
        public int messageColor = -1;
        public boolean messageBold = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessageTextSize(int size) {
            this.messageTextSize = size;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessageBold(boolean bold) {
            this.messageBold = bold;
            return this;
        }

        public Builder setMessageColor(int color) {
            this.messageColor = color;
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            this.messageGravity = gravity;
            return this;
        }

        /**
         * Unlike the two-argument overload, this one also replaces positiveColor; the other leaves
         * it at -1 unless set earlier.
         */
        public Builder setPositiveButton(String positiveText, android.content.DialogInterface.OnClickListener listener, int positiveColor) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            this.positiveColor = positiveColor;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String positiveText, android.content.DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeText, android.content.DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Each call builds a new dialog and view from the current fields, so one Builder can
         * produce several dialogs.
         */
        public LogDialog create() {
            final LogDialog dialog = new LogDialog(context);
            // A touch outside never dismisses it; the back key still follows cancelable.
            dialog.setCanceledOnTouchOutside(false);
            final LogDialogView view = new LogDialogView(context);
            // setBackground needs API 16, so below that the content view gets no rounded
            // background here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(new com.garsadex.sdk.sso.ui.widget.RoundRectDrawable(Color.WHITE, 35));
            }
            // Must come before addContentView, because Android refuses a window feature request
            // once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // A null or empty title hides the whole title view so no blank row is left above the
            // message.
            if (TextUtils.isEmpty(title)) {
                view.titleView.setVisibility(View.GONE);
            } else {
                view.titleView.setVisibility(View.VISIBLE);
                view.titleView.setText(title);
            }
            if (TextUtils.isEmpty(positiveText)) {
                view.positiveButton.setVisibility(View.GONE);
            } else {
                view.positiveButton.setVisibility(View.VISIBLE);
                view.positiveButton.setText(positiveText);
                if (positiveColor != -1) {
                    view.positiveButton.setTextColor(positiveColor);
                }
                // Without a listener the button is shown but does nothing. The handler does not
                // dismiss the dialog, so a listener must call dismiss itself if the dialog should
                // close.
                if (positiveListener != null) {
                    view.positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            }

            if (TextUtils.isEmpty(negativeText)) {
                view.negativeButton.setVisibility(View.GONE);
            } else {
                view.negativeButton.setVisibility(View.VISIBLE);
                view.negativeButton.setText(negativeText);
                if (negativeColor != -1) {
                    view.negativeButton.setTextColor(negativeColor);
                }
                if (negativeListener != null) {
                    view.negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }

            // Read back from visibility, so a button counts as shown only when its text was
            // non-empty.
            boolean hasPositive = view.positiveButton.getVisibility() == View.VISIBLE;
            boolean hasNegative = view.negativeButton.getVisibility() == View.VISIBLE;
            // Round the bottom corners of whichever buttons are shown
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // With both buttons shown, each gets its own corner values. With one, it fills the
                // row alone, so the vertical divider is hidden and that button gets 35 on both
                // sides. With neither, the divider is hidden and no button background is set.
                if (hasPositive && hasNegative) {
                    view.positiveButton.setBackground(new ButtonBackgroundDrawable(0xfefefe, 0, 0, 35, 0));
                    view.negativeButton.setBackground(new ButtonBackgroundDrawable(0xfefefe, 0, 0, 0, 35));
                } else {
                    view.buttonDivider.setVisibility(View.GONE);
                    if (hasPositive) {
                        view.positiveButton.setBackground(new ButtonBackgroundDrawable(0xfefefe, 0, 0, 35, 35));
                    } else if (hasNegative) {
                        view.negativeButton.setBackground(new ButtonBackgroundDrawable(0xfefefe, 0, 0, 35, 35));
                    }
                }
            }


            // With no message the view keeps its built-in empty text, and none of the message
            // styling below is applied.
            if (!TextUtils.isEmpty(message)) {
                view.messageView.setText(message);

                if (messageTextSize > 0) {
                    view.messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);
                }
                // Gravity constants are positive, so 0 or the default -1 keeps the START gravity
                // set by LogDialogView.
                if (messageGravity > 0)
                    view.messageView.setGravity(messageGravity);
                if (messageBold) {
                    view.messageView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                if (messageColor != -1) {
                    view.messageView.setTextColor(messageColor);
                }
                // The movement method lets the TextView scroll its own text, maxLines caps its
                // height, and the scrollbar stays visible instead of fading.
                if (scrollable) {

                    view.messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
                    view.messageView.setMaxLines(maxLines);
                    view.messageView.setScrollbarFadingEnabled(false);
                }
            }

            if (cancelable != null) {
                dialog.setCancelable(cancelable);
            }
            // Recolors the horizontal line above the buttons, not the dialog background.
            if (backgroundColor != -1) {
                view.divider.setBackgroundColor(backgroundColor);
            }
            // The window is sized before setContentView, which puts the same view back as the
            // window's content.
            applyWindow(dialog);
            dialog.setContentView(view);
            return dialog;
        }

        /**
         * Makes the window background transparent so the view's own drawable sets the visible
         * shape. Width is 311 dp converted to pixels by UIHelper.dp2px and the window is centered;
         * with no window, nothing changes.
         */
        private void applyWindow(Dialog dialog) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                Display dode = null;
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager manager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                if (manager != null) {
                    dode = manager.getDefaultDisplay();
                    dode.getMetrics(metrics);
                }
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = UIHelper.dp2px(context, 311);
                params.gravity = Gravity.CENTER;
                window.setAttributes(params);
            }
        }

        /**
         * Returns the stored listener, or null if the button was never given one.
         */
        public static DialogInterface.OnClickListener getPositiveListener(Builder builder) {
            return builder.positiveListener;
        }

        public static DialogInterface.OnClickListener getNegativeListener(Builder builder) {
            return builder.negativeListener;
        }
    }

}
