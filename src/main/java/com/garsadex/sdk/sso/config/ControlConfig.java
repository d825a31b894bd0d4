package com.garsadex.sdk.sso.config;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * 一个页面（key为url）的控件配置，value为要填入的值
 */
public class ControlConfig {

    public final String key;
    public final String value;

    public ControlConfig(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /**
     * 有文本控件时取其文本，否则取该key配置的值
     */
    public String resolveValue(View view, String key) {
        // Any TextView, EditText included, takes precedence over the configured value, even when
        // its text is empty.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        // A null key matches only a null this.key; any other mismatch gives null.
        return TextUtils.equals(key, this.key) ? value : null;
    }
}
