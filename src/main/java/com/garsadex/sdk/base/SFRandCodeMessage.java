package com.garsadex.sdk.base;

/**
 * 图形验证码消息
 */
public class SFRandCodeMessage extends SFBaseMessage {

    private final byte[] mImageBytes;

    public SFRandCodeMessage(long errCode, String errStr, String serverInfo, byte[] imageBytes) {
        super(errCode, errStr, serverInfo);
        // Every instance is tagged as a rand-code auth step, whatever its error code.
        currentAuthType = SFAuthType.AUTH_TYPE_RAND;
        mImageBytes = imageBytes;
    }

    /**
     * @return 验证码图片数据
     */
    public byte[] getImageBytes() {
        return mImageBytes;
    }
}
