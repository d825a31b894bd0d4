package com.garsadex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garsadex.sdk.Internal.GarsadexCore;

/**
 * SDK的SharedPreferences存取，使用GarsadexCore的上下文
 */
public class SPUtil {

    public static final String SP_NAME = "garsadex_sdk_sp";

    private static SharedPreferences sp() {
        // Every read and write goes through GarsadexCore.getContext(), so it must return a context
        // before get or put is first called.
        return GarsadexCore.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @param def 默认值，其类型决定读取的类型
     */
    public static Object get(String key, Object def) {
        SharedPreferences sp = sp();
        if (def instanceof Integer) {
            return sp.getInt(key, (Integer) def);
        } else if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Long) {
            return sp.getLong(key, (Long) def);
        } else if (def instanceof Float) {
            return sp.getFloat(key, (Float) def);
        }
        // Any other default type, Double included, reads as a string through toString; a null
        // default reads as null.
        return sp.getString(key, def == null ? null : def.toString());
    }

    public static void put(String key, Object val) {
        SharedPreferences.Editor editor = sp().edit();
        if (val instanceof Integer) {
            editor.putInt(key, (Integer) val);
        } else if (val instanceof Boolean) {
            editor.putBoolean(key, (Boolean) val);
        } else if (val instanceof Long) {
            editor.putLong(key, (Long) val);
        } else if (val instanceof Float) {
            editor.putFloat(key, (Float) val);
        } else {
            // Other types, such as Double, are stored as their toString text, so reading them back
            // needs a String default.
            editor.putString(key, val == null ? null : val.toString());
        }
        // apply writes to disk in the background, but the in-memory value is updated at once, so
        // an immediate get sees it.
        editor.apply();
    }
}
