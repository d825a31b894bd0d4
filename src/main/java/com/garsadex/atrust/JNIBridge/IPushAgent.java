package com.garsadex.atrust.JNIBridge;

/**
 * 推送服务代理，由app通过NativeNotificationDispatcher.configPushAgent配置
 */
public interface IPushAgent {

    void registerUPush();

    int getBadgeNum();

    String getPushToken();

    boolean isSysNotificationEnabled();

    void launchSysNotificationPage();

    void clearNotifationMessage();

    void setBadgeNum(int num);

    void setPushNotificationEnable(boolean isEnable);
}
