package com.garsadex.sdk.base;

/**
 * 上线结果消息
 */
public class SFOnlineMessage extends SFBaseMessage {

    /**
     * Carries only the base fields and adds no state of its own.
     */
    public SFOnlineMessage(long errCode, String errStr, String serverInfo) {
        super(errCode, errStr, serverInfo);
    }
}
