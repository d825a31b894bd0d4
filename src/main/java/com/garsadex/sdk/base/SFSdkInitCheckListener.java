package com.garsadex.sdk.base;

/**
 * Lets the host reinitialise the SDK for a given server type.
 */
public interface SFSdkInitCheckListener {

    /**
     * @return 是否已按新类型重新初始化
     */
    boolean checkToReInitSDKAndOnline(SFSDKType type);
}
