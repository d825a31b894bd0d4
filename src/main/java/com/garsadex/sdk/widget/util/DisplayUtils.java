package com.garsadex.sdk.widget.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.garsadex.sdk.sso.activity.utils.UIHelper;

/**
 * SDK界面的尺寸、屏幕与图片，由UIHelper完成
 */
public class DisplayUtils {

    public static int dp2px(float dp) {
        // Uses system resources rather than an Activity's, so the result follows the device
        // density and ignores per-context configuration.
        return UIHelper.dp2px(Resources.getSystem(), dp);
    }

    public static Bitmap loadBitmapFromAssets(Context context, String fileName) {
        return UIHelper.loadBitmapFromAssets(context, fileName);
    }

    public static boolean isTablet(Context context) {
        return UIHelper.isTablet(context);
    }

    /**
     * @return 屏幕宽度(px)
     */
    public static int screenWidth() {
        // Comes from system resources, so it is the display's size, not the size of this window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * @return 屏幕高度(px)
     */
    public static int screenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
