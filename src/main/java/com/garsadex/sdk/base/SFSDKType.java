package com.garsadex.sdk.base;

/**
 * 服务器(SDK)类型
 */
public enum SFSDKType {

    SDK_TYPE_UNKNOWN(0),
    SDK_TYPE_VPN(1),
    SDK_TYPE_SDP(2);

    private final int mValue;

    SFSDKType(int value) {
        mValue = value;
    }

    public int intValue() {
        return mValue;
    }

    /**
     * Maps a stored int back to a type; only 0, 1 and 2 are valid, anything else throws.
     */
    public static SFSDKType valueOf(int value) {
        for (SFSDKType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("SFSDKType valueOf failed, invalid value = " + value);
    }
}
