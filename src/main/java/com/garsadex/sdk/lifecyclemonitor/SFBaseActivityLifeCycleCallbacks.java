package com.garsadex.sdk.lifecyclemonitor;

import android.app.Application;

/**
 * SDK内部的Activity生命周期回调
 */
public interface SFBaseActivityLifeCycleCallbacks extends Application.ActivityLifecycleCallbacks {
}
