package com.garsadex.sdk.base;

/**
 * 服务端推送的通用通知
 */
public class SFGenericNotification {
}
