package com.garsadex.sdk.base.applock;

/**
 * @brief APP 解锁类型
 */
public enum AppLockType {

    /**
     * @brief 不启用任何解锁
     */
    None(0),

    /**
     * @brief 手势解锁
     */
    Gesture(1),

    /**
     * @brief 触控指纹解锁
     */
    TouchID(2),

    /**
     * @brief 人脸解锁
     */
    FaceID(4);

    /**
     * Values are bit-like (1, 2, 4, no 3), but valueOf accepts only these exact single values, so
     * a combined value such as 3 or 6 is rejected.
     */
    public int value = 0;

    private AppLockType(int value) {
        this.value = value;
    }

    /**
     * @brief 获取对应的整形值
     * @return 整型值
     */
    public int value() {
        return this.value;
    }

    /**
     * @brief 根据整型参数确定解锁类型
     * @param value 解锁类型值
     * @return 解锁类型
     */
    public static AppLockType valueOf(int value)
    {
        // Any value outside 0, 1, 2 and 4 throws IllegalArgumentException rather than falling back
        // to None.
        switch (value)
        {
            case 0:
                return None;
            case 1:
                return Gesture;
            case 2:
                return TouchID;
            case 4:
                return FaceID;
            default:
                throw new IllegalArgumentException("AppLockType valueOf failed, invalid value = " + value);
        }
    }
}
