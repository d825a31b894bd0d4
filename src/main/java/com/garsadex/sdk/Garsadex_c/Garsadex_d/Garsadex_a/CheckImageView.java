package com.garsadex.sdk.Garsadex_c.Garsadex_d.Garsadex_a;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsadex.sdk.Garsadex_c.Garsadex_c.Garsadex_c_2;
import com.garsadex.sdk.Garsadex_c.Garsadex_e.Garsadex_d;

/**
 * Shows one of two bitmaps, loaded by file name, to mirror a checked state; the view keeps no
 * state of its own.
 */
public class CheckImageView extends ImageView {
    public final String checkedImage = "checked.png";
    public final String uncheckedImage = "uncheck.png";

    public CheckImageView(Context context) {
        super(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            Garsadex_c_2.Garsadex_g,
            Garsadex_c_2.Garsadex_g
        );
        setLayoutParams(layoutParams);
        // Starts unchecked until setChecked is called.
        setImageBitmap(Garsadex_d.Garsadex_a(context, uncheckedImage));
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Reloads the bitmap on every call, even when the state is unchanged.
     */
    public void setChecked(boolean checked) {
        if (checked) {
            setImageBitmap(Garsadex_d.Garsadex_a(getContext(), checkedImage));
        } else {
            setImageBitmap(Garsadex_d.Garsadex_a(getContext(), uncheckedImage));
        }
    }
}
