package com.garsadex.sdk.sandbox.base.mirror.clip;

import com.garsadex.sdk.sandbox.base.reflect.RefClass;
import com.garsadex.sdk.sandbox.base.reflect.RefMethod;

/**
 * The vendor clipboard service (Samsung); absent on other systems, where its members stay null.
 */
public class IClipboardService {

    public static class IClipboardServiceA {
        public static Class<?> TYPE = RefClass.load(IClipboardServiceA.class, "android.sec.clipboard.IClipboardService");
        /**
         * It has no parameter list, so it binds to the first declared method named addClip,
         * whatever its signature.
         */
        public static RefMethod<Void> addClip;
    }
}
