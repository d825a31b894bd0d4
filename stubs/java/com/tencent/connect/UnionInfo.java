// Stand-in for the QQ Open SDK (Tencent Connect) unionid lookup, which the registry doesn't serve:
// answers the token's openid and a unionid derived from it, as QQ's server would.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public class UnionInfo {
    private final QQToken token;

    public UnionInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUnionId(IUiListener listener) {
        String openId = token.getOpenId();
        String unionId = "UID_" + UUID.nameUUIDFromBytes(("unionid:" + openId).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").toUpperCase();
        listener.onComplete(new JSONObject(Map.of("openid", openId, "unionid", unionId)));
    }
}
