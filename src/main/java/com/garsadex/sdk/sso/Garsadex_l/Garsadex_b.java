package com.garsadex.sdk.sso.Garsadex_l;

import android.util.Base64;
import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base64编码
 */
public class Garsadex_b {

    public static String Garsadex_a(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Base64OutputStream base64 = new Base64OutputStream(out, Base64.NO_WRAP);
        base64.write(data);
        base64.close();
        return out.toString("US-ASCII");
    }
}
