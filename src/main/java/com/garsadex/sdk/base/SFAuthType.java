package com.garsadex.sdk.base;

/**
 * 认证方式
 */
public enum SFAuthType {

    /**
     * valueOf(int) returns this for any value not listed, such as 17.
     */
    AUTH_TYPE_UNKNOWN(-1),
    AUTH_TYPE_SESSION(0),
    AUTH_TYPE_PASSWORD(1),
    AUTH_TYPE_CERTIFICATE(2),
    AUTH_TYPE_EXDINGTALK(3),
    AUTH_TYPE_FORGET_PWD_PRE(4),
    AUTH_TYPE_PRIMARY_SMS_PRE(5),
    AUTH_TYPE_RAND(6),
    AUTH_TYPE_SMS(7),
    AUTH_TYPE_TOKEN_TOTP(8),
    AUTH_TYPE_TOKEN_RADIUS(9),
    AUTH_TYPE_TOKEN_HTTPS(10),
    AUTH_TYPE_PURE_BIND_AUTH_DEVICE(11),
    AUTH_TYPE_AUTH_CHECK(12),
    AUTH_TYPE_APPLY_BIND_AUTH_DEVICE(13),
    AUTH_TYPE_UNBIND_AUTH_DEVICE(14),
    AUTH_TYPE_APPLY_TRUST_DEVICE(15),
    AUTH_TYPE_UNBIND_TRUST_DEVICE(16);

    private final int mValue;

    SFAuthType(int value) {
        mValue = value;
    }

    public int intValue() {
        return mValue;
    }

    /**
     * 未知的值返回AUTH_TYPE_UNKNOWN
     */
    public static SFAuthType valueOf(int value) {
        for (SFAuthType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return AUTH_TYPE_UNKNOWN;
    }
}
