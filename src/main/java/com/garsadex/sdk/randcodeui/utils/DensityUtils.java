package com.garsadex.sdk.randcodeui.utils;

import android.content.res.Resources;
import android.util.TypedValue;

import com.garsadex.sdk.sso.activity.utils.UIHelper;

/**
 * 无Context的尺寸换算，按系统的显示参数
 */
public class DensityUtils {

    public static int dp2px(float dp) {
        // Uses the system's display metrics, not any density set in the app's own resources.
        return UIHelper.dp2px(Resources.getSystem(), dp);
    }

    public static float sp2px(float sp) {
        // The result is a float in pixels. For example, 14sp at a scaledDensity of 2 gives 28.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }
}
