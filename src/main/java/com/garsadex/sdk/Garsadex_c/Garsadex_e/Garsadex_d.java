package com.garsadex.sdk.Garsadex_c.Garsadex_e;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.garsadex.sdk.sso.activity.utils.UIHelper;

/**
 * SDK界面的尺寸、屏幕与图片，由UIHelper完成
 */
public class Garsadex_d {

    public static int Garsadex_a(float dp) {
        return UIHelper.dp2px(Resources.getSystem(), dp);
    }

    public static Bitmap Garsadex_a(Context context, String fileName) {
        return UIHelper.loadBitmapFromAssets(context, fileName);
    }

    public static boolean Garsadex_c(Context context) {
        return UIHelper.isTablet(context);
    }

    /**
     * @return 屏幕宽度(px)
     */
    public static int Garsadex_b() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * @return 屏幕高度(px)
     */
    public static int Garsadex_a() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
