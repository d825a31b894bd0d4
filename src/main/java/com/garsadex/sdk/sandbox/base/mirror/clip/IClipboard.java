package com.garsadex.sdk.sandbox.base.mirror.clip;

import android.content.ClipData;
import android.content.IOnPrimaryClipChangedListener;

import com.garsadex.sdk.sandbox.base.reflect.MethodParams;
import com.garsadex.sdk.sandbox.base.reflect.RefClass;
import com.garsadex.sdk.sandbox.base.reflect.RefMethod;

/**
 * The shapes that android.content.IClipboard has had; a method absent from this release stays null.
 */
public class IClipboard {

    /** Methods taking the package. */
    public static class IClipboardA {
        /**
         * All variants load the same class, so TYPE is non-null in each one whenever the class
         * exists. Only the bound methods show which shape this release has.
         */
        public static Class<?> TYPE = RefClass.load(IClipboardA.class, "android.content.IClipboard");
        /**
         * Exact parameter types are required, so a method binds only in the variant whose list
         * matches this release.
         */
        @MethodParams({String.class})
        public static RefMethod<ClipData> getPrimaryClip;
        @MethodParams({ClipData.class, String.class})
        public static RefMethod<Void> setPrimaryClip;
        @MethodParams({String.class})
        public static RefMethod<Boolean> hasPrimaryClip;
        @MethodParams({String.class})
        public static RefMethod<Boolean> hasClipboardText;
        @MethodParams({IOnPrimaryClipChangedListener.class, String.class})
        public static RefMethod<Void> addPrimaryClipChangedListener;
    }

    /** Methods taking no arguments. */
    public static class IClipboardB {
        public static Class<?> TYPE = RefClass.load(IClipboardB.class, "android.content.IClipboard");
        /**
         * An empty list matches only the no-argument overload, unlike a missing annotation.
         */
        @MethodParams({})
        public static RefMethod<ClipData> getPrimaryClip;
        @MethodParams({ClipData.class})
        public static RefMethod<Void> setPrimaryClip;
        @MethodParams({})
        public static RefMethod<Boolean> hasPrimaryClip;
        /**
         * This variant mirrors no hasClipboardText, so there is no such field to check here.
         */
        @MethodParams({IOnPrimaryClipChangedListener.class})
        public static RefMethod<Void> addPrimaryClipChangedListener;
    }

    /** Methods taking package and user id. */
    public static class IClipboardC {
        public static Class<?> TYPE = RefClass.load(IClipboardC.class, "android.content.IClipboard");
        @MethodParams({String.class, int.class})
        public static RefMethod<ClipData> getPrimaryClip;
        @MethodParams({ClipData.class, String.class, int.class})
        public static RefMethod<Void> setPrimaryClip;
        @MethodParams({String.class, int.class})
        public static RefMethod<Boolean> hasPrimaryClip;
        @MethodParams({String.class, int.class})
        public static RefMethod<Boolean> hasClipboardText;
        @MethodParams({IOnPrimaryClipChangedListener.class, String.class, int.class})
        public static RefMethod<Void> addPrimaryClipChangedListener;
    }

    /** Methods taking package, attribution tag and user id. */
    public static class IClipboardD {
        public static Class<?> TYPE = RefClass.load(IClipboardD.class, "android.content.IClipboard");
        @MethodParams({String.class, String.class, int.class})
        public static RefMethod<ClipData> getPrimaryClip;
        @MethodParams({ClipData.class, String.class, String.class, int.class})
        public static RefMethod<Void> setPrimaryClip;
        @MethodParams({String.class, String.class, int.class})
        public static RefMethod<Boolean> hasPrimaryClip;
        @MethodParams({String.class, String.class, int.class})
        public static RefMethod<Boolean> hasClipboardText;
        @MethodParams({IOnPrimaryClipChangedListener.class, String.class, String.class, int.class})
        public static RefMethod<Void> addPrimaryClipChangedListener;
    }

    /** Methods taking package, attribution tag, user id and device id. */
    public static class IClipboardE {
        public static Class<?> TYPE = RefClass.load(IClipboardE.class, "android.content.IClipboard");
        @MethodParams({String.class, String.class, int.class, int.class})
        public static RefMethod<ClipData> getPrimaryClip;
        @MethodParams({ClipData.class, String.class, String.class, int.class, int.class})
        public static RefMethod<Void> setPrimaryClip;
        @MethodParams({String.class, String.class, int.class, int.class})
        public static RefMethod<Boolean> hasPrimaryClip;
        @MethodParams({String.class, String.class, int.class, int.class})
        public static RefMethod<Boolean> hasClipboardText;
        @MethodParams({IOnPrimaryClipChangedListener.class, String.class, String.class, int.class, int.class})
        public static RefMethod<Void> addPrimaryClipChangedListener;
    }

    /** Package, user id and a third string (MagicOS). */
    public static class IClipboardMagicOS {
        /**
         * Only getPrimaryClip is mirrored for this shape.
         */
        public static Class<?> TYPE = RefClass.load(IClipboardMagicOS.class, "android.content.IClipboard");
        @MethodParams({String.class, int.class, String.class})
        public static RefMethod<ClipData> getPrimaryClip;
    }
}
