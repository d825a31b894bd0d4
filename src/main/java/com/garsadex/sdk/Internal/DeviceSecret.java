package com.garsadex.sdk.Internal;

import android.text.TextUtils;
import android.util.Base64;

import com.garsadex.sdk.utils.SPUtil;

import java.security.SecureRandom;

/**
 * 本机的设备密钥：首次使用时随机生成并保存，此后不变
 */
public class DeviceSecret {

    private static final String SP_DEVICE_SECRET = "SP_DEVICE_SECRET";

    private static final DeviceSecret INSTANCE = new DeviceSecret();

    public static DeviceSecret getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so two first calls cannot each generate and store a different secret.
     */
    public synchronized String getSecret() {
        String secret = (String) SPUtil.get(SP_DEVICE_SECRET, "");
        if (TextUtils.isEmpty(secret)) {
            // 32 random bytes encode to a 44-character Base64 string with NO_WRAP.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            secret = Base64.encodeToString(bytes, Base64.NO_WRAP);
            SPUtil.put(SP_DEVICE_SECRET, secret);
        }
        return secret;
    }
}
