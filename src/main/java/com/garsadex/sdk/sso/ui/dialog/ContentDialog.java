/*
 * Wraps a LoadingView as the whole content of an untitled dialog and forwards setMessage to it.
 */
package com.garsadex.sdk.sso.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class ContentDialog extends Dialog {
    public com.garsadex.sdk.sso.ui.dialog.view.LoadingView contentView;
    public ContentDialog(Context context) {
        super(context);
        // Window features must be requested before any content is set, so this call precedes
        // initContent.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        initContent(context);
    }

    private void initContent(Context context) {
        contentView = new com.garsadex.sdk.sso.ui.dialog.view.LoadingView(context);
        this.setContentView(contentView);
    }

    public void setMessage(String message) {
        this.contentView.setMessage(message);
    }
}
