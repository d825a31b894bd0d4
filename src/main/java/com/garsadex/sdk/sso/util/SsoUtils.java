package com.garsadex.sdk.sso.util;

import android.text.TextUtils;

import java.util.Locale;

public class SsoUtils {

    /**
     * 去掉锚点与末尾的'/'，scheme和host转小写；null为""
     */
    public static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int hash = url.indexOf('#');
        if (hash >= 0) {
            url = url.substring(0, hash);
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        int start = url.indexOf("://");
        int end = start < 0 ? -1 : url.indexOf('/', start + 3);
        if (start >= 0) {
            end = end < 0 ? url.length() : end;
            url = url.substring(0, end).toLowerCase(Locale.ROOT) + url.substring(end);
        }
        return url;
    }

    public static String toTextValue(Object value) {
        return value == null ? "" : value.toString();
    }

    public static String formatCall(String method, Object[] args) {
        StringBuilder sb = new StringBuilder(method).append('(');
        for (int i = 0; args != null && i < args.length; i++) {
            // Null or empty args give "method()".
            sb.append(i == 0 ? "" : ", ").append(args[i]);
        }
        return sb.append(')').toString();
    }
}
