package mirario;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

/** Reads the push alias and tags out of the session key, whose first part is its Base64url JSON claims. */
public class AliasUtil {
    private static JSONObject claims(String sessionKey) {
        // The part before the first '.' is decoded; a key with no dot makes indexOf return -1 and
        // substring throw.
        String payload = sessionKey.substring(0, sessionKey.indexOf('.'));
        return JSON.parseObject(new String(Base64.decode(payload, Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8));
    }

    public static String getAlias(String sessionKey) {
        return claims(sessionKey).getString("alias");
    }

    public static String[] getTags(String sessionKey) {
        // getJSONArray returns null when there is no tags claim, so a key without tags throws
        // here.
        return claims(sessionKey).getJSONArray("tags").toArray(new String[0]);
    }
}
