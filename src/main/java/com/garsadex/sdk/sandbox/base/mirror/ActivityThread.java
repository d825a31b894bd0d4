package com.garsadex.sdk.sandbox.base.mirror;

import com.garsadex.sdk.sandbox.base.reflect.RefClass;
import com.garsadex.sdk.sandbox.base.reflect.RefObject;
import com.garsadex.sdk.sandbox.base.reflect.RefStaticMethod;
import com.garsadex.sdk.sandbox.base.reflect.MethodParams;

public class ActivityThread {
    /**
     * When the class is missing, TYPE and both members stay null.
     */
    public static Class<?> TYPE = RefClass.load(ActivityThread.class, "android.app.ActivityThread");
    @MethodParams({})
    public static RefStaticMethod<Object> currentActivityThread;
    /**
     * Bound by field name to the real class's declared field. Reads give null if access fails.
     */
    public static RefObject<Object> mInstrumentation;
}
