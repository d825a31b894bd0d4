package com.garsadex.sdk.sandbox.business.Garsadex_f.Garsadex_k;

import android.content.pm.ParceledListSlice;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * The package manager's list answers (ParceledListSlice) as lists and back.
 */
public class Garsadex_a {

    @SuppressWarnings("unchecked")
    public static List<ResolveInfo> Garsadex_a(Object slice) {
        return slice instanceof ParceledListSlice ? ((ParceledListSlice<ResolveInfo>) slice).getList() : (List<ResolveInfo>) slice;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object Garsadex_a(List<?> list) {
        return new ParceledListSlice(list);
    }
}
