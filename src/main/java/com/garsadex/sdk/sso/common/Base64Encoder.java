package com.garsadex.sdk.sso.common;

import android.util.Base64;
import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base64编码
 */
public class Base64Encoder {

    public static String encode(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Base64OutputStream base64 = new Base64OutputStream(out, Base64.NO_WRAP);
        base64.write(data);
        // close flushes the last partial group and padding; reading out before closing would lose
        // the final bytes.
        base64.close();
        return out.toString("US-ASCII");
    }
}
