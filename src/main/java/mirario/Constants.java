package mirario;

public class Constants {
    // Prefs keys.
    public static final String sessionKey = "sessionKey";
    /**
     * These are keys into Prefs. Renaming one leaves values already stored under the old key
     * unread.
     */
    public static final String aliasKey = "alias";
    public static final String accountListKey = "accountList";
    public static final String clientIdKey = "clientId";
    public static final String deviceIdKey = "deviceId";

    /** The app server; the system property baseUrl points it elsewhere. Ends in "/". */
    public static final String baseUrl = System.getProperty("baseUrl", "http://127.0.0.1:8380/");
    /**
     * This matches the directory name FileUtil.getPortraitDir uses.
     */
    public static final String portraitFileName = "portrait";
    /** The DingTalk client the auth codes are issued for. */
    public static final String clientId = "xjmu-app";
    /** The home mini-program. */
    public static final String appId = "__UNI__HOME";

    /** The last nonce the server issued. */
    public static String NONCE = "";
}
