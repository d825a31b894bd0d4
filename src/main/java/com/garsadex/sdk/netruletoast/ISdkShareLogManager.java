package com.garsadex.sdk.netruletoast;

import android.app.Activity;

/**
 * 宿主应用提供的日志分享
 */
public interface ISdkShareLogManager {
    void shareFile(Activity activity);
}
