package com.garsadex.sdk.sandbox.business.share.compat;

import android.content.pm.ParceledListSlice;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * The package manager's list answers (ParceledListSlice) as lists and back.
 */
public class ParceledListSliceCompat {

    @SuppressWarnings("unchecked")
    public static List<ResolveInfo> toList(Object slice) {
        // A ParceledListSlice gives its inner list; anything else is cast as it is, so null gives
        // null.
        return slice instanceof ParceledListSlice ? ((ParceledListSlice<ResolveInfo>) slice).getList() : (List<ResolveInfo>) slice;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object toSlice(List<?> list) {
        // Wraps the list back into the slice type that the package manager's calls return.
        return new ParceledListSlice(list);
    }
}
