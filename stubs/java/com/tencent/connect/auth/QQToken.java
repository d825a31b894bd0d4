// Stand-in for the QQ Open SDK (Tencent Connect) session token, which the registry doesn't serve.
package com.tencent.connect.auth;

public class QQToken {
    private String accessToken;
    private String openId;

    /**
     * The expires argument is dropped in this stub; the real token keeps the expiry.
     */
    public void setAccessToken(String accessToken, String expires) {
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
