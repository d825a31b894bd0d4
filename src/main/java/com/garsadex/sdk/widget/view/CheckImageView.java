/*
 * Shows a fixed-size square check mark drawn from two asset images. It loads the unchecked image
 * at construction and swaps bitmaps in setChecked.
 */
package com.garsadex.sdk.widget.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsadex.sdk.widget.dimen.Dimens;
import com.garsadex.sdk.widget.util.DisplayUtils;

public class CheckImageView extends ImageView {
    public final String checkedImage = "checked.png";
    public final String uncheckedImage = "uncheck.png";

    public CheckImageView(Context context) {
        super(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            Dimens.CHECK_ICON_SIZE,
            Dimens.CHECK_ICON_SIZE
        );
        setLayoutParams(layoutParams);
        setImageBitmap(DisplayUtils.loadBitmapFromAssets(context, uncheckedImage));
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Reloads the bitmap from assets on every call and stores no checked flag, so the caller has
     * to keep track of the current state.
     */
    public void setChecked(boolean checked) {
        if (checked) {
            setImageBitmap(DisplayUtils.loadBitmapFromAssets(getContext(), checkedImage));
        } else {
            setImageBitmap(DisplayUtils.loadBitmapFromAssets(getContext(), uncheckedImage));
        }
    }
}
