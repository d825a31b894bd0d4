package com.garsadex.sdk.sandbox.base.mirror;

import com.garsadex.sdk.sandbox.base.reflect.RefClass;
import com.garsadex.sdk.sandbox.base.reflect.RefObject;

public class ContentProviderHolder {
    /**
     * The holder's class name depends on the release and is picked here by SDK level. O and later
     * use the top-level name.
     */
    public static Class<?> TYPE = RefClass.load(ContentProviderHolder.class, android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
            ? "android.app.ContentProviderHolder" : "android.app.IActivityManager$ContentProviderHolder");
    public static RefObject<Object> provider;
}
