package com.garsadex.sdk.sso;

import android.app.Activity;
import android.view.View;

/**
 * 触发控件交互
 */
public interface ControlCallback {

    /**
     * It is given the activity, the control to act on and its view.
     */
    boolean handle(Activity activity, ControlInfo control, View view);
}
