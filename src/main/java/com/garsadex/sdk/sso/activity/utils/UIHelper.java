package com.garsadex.sdk.sso.activity.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class UIHelper {

    /**
     * The size bits are masked out of screenLayout first, so large and extra-large layouts both
     * count as tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        return dp2px(context.getResources(), dp);
    }

    /**
     * 无Context时按系统的显示参数换算
     */
    public static int dp2px(Resources resources, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 1 dp at density 2.75 gives 2.75 + 0.5 =
        // 3.25, so 3 px.
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    /**
     * @return assets中的图片，不存在或无法解码时为null
     */
    public static Bitmap loadBitmapFromAssets(Context context, String fileName) {
        // try-with-resources closes the stream; a missing file returns null through the
        // IOException branch, an undecodable one through decodeStream.
        try (java.io.InputStream in = context.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(in);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /**
     * 白底矩形，边框为color
     */
    public static Drawable createRectDrawable(Context context, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        // The 1 dp border is converted to pixels, so it stays the same visual width on any
        // density.
        drawable.setStroke(dp2px(context, 1), color);
        return drawable;
    }
}
