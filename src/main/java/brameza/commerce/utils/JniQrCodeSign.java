/*
 * Declares Java bindings to a native library and shares one instance, which is created on first
 * access to the nested holder class.
 */
package brameza.commerce.utils;

public class JniQrCodeSign {

    static {
        // Class loading fails with UnsatisfiedLinkError if the library is not on the library path.
        System.loadLibrary("JniQrCodeSign");
    }

    public static class InstanceHolder {
        public static final JniQrCodeSign instance = new JniQrCodeSign();
    }

    public native String QqrInitParam(String qid, String qkey, int mode, String qtoken);

    public static final int defaultCode = 0;

    public native String OqrGetQrcode(int type, int timers, String appId, String param);

    public native String OqrSetPackageName(String appId, String name, String packageName);

}
