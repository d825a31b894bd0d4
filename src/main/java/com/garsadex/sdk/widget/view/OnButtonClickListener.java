package com.garsadex.sdk.widget.view;

/**
 * 按钮点击
 */
public interface OnButtonClickListener {
    /**
     * Called by BaseButton's click wrapper on the UI thread; no view is passed.
     */
    void onClick();
}
