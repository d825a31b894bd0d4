package com.garsadex.sdk.sso.dispatch;

import android.graphics.Bitmap;

public class ResultHolder {

    /**
     * Public and non-final; null until a bitmap is assigned.
     */
    public Bitmap bitmap;
}
