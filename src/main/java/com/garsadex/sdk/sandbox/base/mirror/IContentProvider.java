package com.garsadex.sdk.sandbox.base.mirror;

import com.garsadex.sdk.sandbox.base.reflect.RefClass;

public class IContentProvider {
    /**
     * Only the class is mirrored. TYPE is null where it cannot be loaded.
     */
    public static Class<?> TYPE = RefClass.load(IContentProvider.class, "android.content.IContentProvider");
}
