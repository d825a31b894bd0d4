package com.garsadex.sdk.sandbox.base.mirror;

import com.garsadex.sdk.sandbox.base.reflect.MethodParams;
import com.garsadex.sdk.sandbox.base.reflect.RefClass;
import com.garsadex.sdk.sandbox.base.reflect.RefStaticMethod;

public class ActivityManagerNative {
    /**
     * TYPE is null when the class cannot be loaded, and getDefault then stays null too.
     */
    public static Class<?> TYPE = RefClass.load(ActivityManagerNative.class, "android.app.ActivityManagerNative");
    /**
     * An empty list binds only the overload with no parameters.
     */
    @MethodParams({})
    public static RefStaticMethod<Object> getDefault;
}
