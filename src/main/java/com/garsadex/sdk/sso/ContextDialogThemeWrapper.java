/*
 * A ContextWrapper that creates its own Resources.Theme on the first getTheme call and applies
 * themeResId to it, so callers asking this context for a theme get that style instead of the base
 * context's theme. setTheme stores a new id and applies it on top of the same theme object rather
 * than starting a fresh one.
 */
package com.garsadex.sdk.sso;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.garsadex.sdk.utils.SFLogN;

public class ContextDialogThemeWrapper extends ContextWrapper {

    public int themeResId;
    public Resources.Theme theme;

    public ContextDialogThemeWrapper(Context base, int themeres) {
        super(base);
        this.themeResId = themeres;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    /**
     * Applies the style with force set to true, so its attributes override values already in the
     * theme; the first flag is not read here.
     */
    public void applyTheme(Resources.Theme theme, int resid, boolean first) {
        SFLogN.error("ContextDialogThemeWrapper","apply resid:"+resid);
        theme.applyStyle(resid, true);
    }

    @Override
    public Resources.Theme getTheme() {
        if (theme != null) {
            return theme;
        }
        initTheme();
        return theme;
    }

    @Override
    public void setTheme(int resid) {
        SFLogN.error("ContextDialogThemeWrapper","resid:"+resid);
        themeResId = resid;
        initTheme();
    }

    private void initTheme() {
        boolean first = theme == null;
        if (first) {
            theme = getResources().newTheme();
        }
        applyTheme(theme, themeResId, first);
    }
}
