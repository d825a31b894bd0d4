/*
 * Bridges push notifications between native code and Java. The static notify passes a notification
 * to the single registered listener and reports whether one was there. The native methods carry
 * events and the token the other way. Every agent method delegates to the push agent set by
 * configPushAgent. When no agent has been set, it logs a warning and returns a default: 0, "",
 * false, or nothing.
 */
package com.garsadex.atrust.JNIBridge;

import com.garsadex.sdk.utils.SFLogN;

public class NativeNotificationDispatcher<T extends IPushAgent> {
    public static final String TAG = "NativeNotificationDispatcher";
    /**
     * Holds at most one listener; registering again replaces the previous one.
     */
    public NotifyListener mListener;
    public T mPushAgent;

    public static class InstanceHolder {
        public static NativeNotificationDispatcher get() {
            return INSTANCE;
        }

        /**
         * The holder class, and so the instance, is created the first time get is called.
         */
        public static final NativeNotificationDispatcher INSTANCE = new NativeNotificationDispatcher<>();
    }

    public static NativeNotificationDispatcher getInstance() {
        return InstanceHolder.get();
    }

    public interface NotifyListener {
        void onEvent(String title, String content, String customContent, boolean bChannelPermissionAllowed);
    }

    public void registerListener(NotifyListener listener) {
        synchronized (this) {
            this.mListener = listener;
        }
    }

    public void configPushAgent(T agent) {
        mPushAgent = agent;
    }

    /**
     * Returns true only when a listener was present and was called, and false when none is
     * registered.
     */
    public static boolean notify(String title, String content, String customContent, boolean bChannelPermissionAllowed) {
        NotifyListener listener = getInstance().mListener;
        if (listener != null) {
            listener.onEvent(title, content, customContent, bChannelPermissionAllowed);
            return true;
        }
        SFLogN.info(TAG, "listeners is Empty");
        return false;
    }

    public NativeNotificationDispatcher() {
    }

    public void registerUPush() {
        if (isConfigAgent()) {
            mPushAgent.registerUPush();
        }
    }

    /**
     * Shared guard for every agent method, so a call made before configPushAgent is logged instead
     * of throwing NullPointerException.
     */
    private boolean isConfigAgent() {
        if (null == mPushAgent) {
            SFLogN.warn2(TAG, "PushAgent`s method called failed", "PushAgent set nothing, we should config PushAgent");
            return false;
        }
        return true;
    }

    /**
     * The native methods are implemented outside Java through JNI, and the library that provides
     * them has to be loaded before they are called.
     */
    public native void notifyClickedEvent(String title, String content, String customContent, int badgeNumber, String selfContent);

    public native void notifyPushEnableEvent(boolean bChannelPermission, boolean bNotificationPermission);

    public native void notifyReceivedEvent(String title, String content, int badgeNumber);

    public native void setPushToken(String token);

    /**
     * Returns 0 when no agent is configured, so callers cannot tell this from a real count of
     * zero.
     */
    public int getBadgeNum() {
        if (isConfigAgent()) {
            return mPushAgent.getBadgeNum();
        }
        return 0;
    }

    /**
     * Returns an empty string when no agent is configured.
     */
    public String getPushToken() {
        if (isConfigAgent()) {
            return mPushAgent.getPushToken();
        }
        return "";
    }

    public boolean isSysNotificationEnabled() {
        if (isConfigAgent()) {
            return mPushAgent.isSysNotificationEnabled();
        }
        return false;
    }

    public void launchSysNotificationPage() {
        if (isConfigAgent()) {
            mPushAgent.launchSysNotificationPage();
        }
    }

    public void clearNotifationMessage() {
        if (isConfigAgent()) {
            mPushAgent.clearNotifationMessage();
        }
    }

    public void setBadgeNum(int num) {
        if (isConfigAgent()) {
            mPushAgent.setBadgeNum(num);
        }
    }

    public void setPushNotificationEnable(boolean isEnable) {
        if (isConfigAgent()) {
            mPushAgent.setPushNotificationEnable(isEnable);
        }
    }
}
