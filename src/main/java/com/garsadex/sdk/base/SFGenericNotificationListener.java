package com.garsadex.sdk.base;

public interface SFGenericNotificationListener {

    /**
     * Called with each generic notification pushed by the server.
     */
    void onNotify(SFGenericNotification notification);
}
