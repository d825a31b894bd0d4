/*
 * Maps the device-binding application states to the integer codes 1, 2 and 3 and back, so
 * valueOf(int) is the inverse of intValue().
 */
package com.garsadex.sdk.base.authdevice;

/**
 * 注释：设备绑定申请状态
 */
public enum SFApplyStatus{

    /**
     * 审批中
     */
    Approvaling(1),

    /**
     * 审批状态通过并绑定成功
     */
    BindSuccess(2),

    /**
     * 审批被拒绝而失败
     */
    ApprovalReject(3);

    public int mValue;

    private SFApplyStatus(int value)
    {
        mValue = value;
    }

    public int intValue()
    {
        return mValue;
    }

    /**
     * Any code outside 1 to 3, such as 0, throws IllegalArgumentException instead of returning
     * null.
     */
    public static SFApplyStatus valueOf(int value)
    {
        switch (value)
        {
            case 1:
                return Approvaling;
            case 2:
                return BindSuccess;
            case 3:
                return ApprovalReject;
            default:
                throw new IllegalArgumentException("SFApplyStatus valueOf failed, invalid value = " + value);
        }
    }
}
