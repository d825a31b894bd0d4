/*
 * Stand-in: the Java side of the SDK native engine's JS bridge, file download, push, cross-process
 * and enhanced-auth parts. The stand-in native library (stubs/native/sfsdk.c) hands the arguments
 * of the project's native methods to these methods; they do the work and call back into the
 * project's Java methods as the engine does.
 * Bridge modules: LaunchService.onAppLaunched (to the launch entry's listener),
 * MessageService.subscribe (params: the topic) and MessageService.publish (params:
 * {"topic":..,"data":..}), which reaches the subscribed bridges of this process and, through
 * SFMultiProcessesEntry, those of the app's other processes. Process messages and clicked
 * notifications go out as NativeEventDispatcher events.
 * Net rules: an access to an address and port that a "forbid ADDRESS PORT" line of
 * stubs/resources/garsadex_gateway.txt refuses fails, and the engine hands the refused address to
 * the app's NetRuleToastManager.
 */
package com.garsadex.sdk;

import android.text.TextUtils;

import com.garsadex.atrust.JNIBridge.NativeEventDispatcher;
import com.garsadex.atrust.JNIBridge.NativeNotificationDispatcher;
import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.atrust.nativeFileDownload.DownloadParams;
import com.garsadex.sdk.atrust.nativeFileDownload.DownloadRequest;
import com.garsadex.sdk.atrust.nativeFileDownload.DownloadResponse;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFRegetRandCodeListener;
import com.garsadex.sdk.base.SFRegetSmsListener;
import com.garsadex.sdk.entry.SFLaunchEntry;
import com.garsadex.sdk.entry.SFLaunchInfo;
import com.garsadex.sdk.netruletoast.NetRuleToastManager;
import com.garsadex.sdk.utils.SFLogN;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SFNativeParts {

    private static final String TAG = "SFNativeParts";
    static final int BRIDGE_NOT_INIT = 1;
    static final int BRIDGE_UNKNOWN_MODULE = 2;
    static final int BRIDGE_UNKNOWN_METHOD = 3;
    static final int BRIDGE_BAD_PARAMS = 4;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static class Bridge {
        final long mPtr;
        volatile boolean mSubscribe;
        final Set<String> mTopics = Collections.synchronizedSet(new HashSet<>());

        Bridge(long ptr) {
            mPtr = ptr;
        }
    }

    private static final Map<Object, Bridge> sBridges = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Long, Object> sMultiProcessesEntries = new ConcurrentHashMap<>();
    private static final Map<Long, AtomicBoolean> sDownloads = new ConcurrentHashMap<>();
    private static final AtomicLong sNextRequest = new AtomicLong(1);
    private static volatile boolean sChannelAllowed = true;
    /** ADDRESS:PORT refused by the net rules */
    private static final Set<String> sForbidden = new HashSet<>();

    static {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                SFNativeParts.class.getClassLoader().getResourceAsStream("garsadex_gateway.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+");
                if (f[0].equals("forbid")) {
                    sForbidden.add(f[1] + ":" + f[2]);
                }
            }
        } catch (Exception e) {
            SFLogN.error2(TAG, "load gateway data failed", "", e);
        }
    }

    /** The net rule check of an access: a refused one is shown to the user and fails. */
    static boolean refused(URL url) {
        int port = url.getPort() < 0 ? url.getDefaultPort() : url.getPort();
        if (!sForbidden.contains(url.getHost() + ":" + port)) {
            return false;
        }
        try {
            NetRuleToastManager.getInstance().showNetRuleForbidToast(new JSONObject()
                    .put("appName", GarsadexCore.getPackageName()).put("forbidAddress", url.getHost())
                    .put("forbidPort", port).put("toastSwitch", true).toString());
        } catch (JSONException e) {
            SFLogN.error2(TAG, "net rule toast failed", url.toString(), e);
        }
        return true;
    }

    /** Calls a (private) Java method of the project, as native code can. */
    private static void callBack(Object target, String name, Object... args) {
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    method.setAccessible(true);
                    method.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    SFLogN.error2(TAG, "call back failed", name, e);
                }
                return;
            }
        }
    }

    // ---- SFBridge ----

    static void bridgeInit(Object bridge, long ptr) {
        sBridges.put(bridge, new Bridge(ptr));
    }

    static void bridgeEnableSubscribe(Object bridge) {
        Bridge state = sBridges.get(bridge);
        if (state != null) {
            state.mSubscribe = true;
        }
    }

    static void bridgeDispatch(Object bridge, String module, String method, String params, Object callback) {
        Bridge state = sBridges.get(bridge);
        SFSecuritySDK sdk = state == null ? null : SFCoreNative.get(state.mPtr);
        String answer;
        try {
            if (sdk == null) {
                answer = answer(BRIDGE_NOT_INIT, "bridge not initialised");
            } else if ("LaunchService".equals(module) && "onAppLaunched".equals(method)) {
                SFLaunchEntry.SFAppLaunchListener listener = sdk.getLaunchEntry().mAppLaunchListener;
                if (listener != null) {
                    listener.onAppLaunched(new SFLaunchInfo());
                }
                answer = answer(0, "");
            } else if ("MessageService".equals(module) && "subscribe".equals(method)) {
                state.mTopics.add(params);
                answer = answer(0, "");
            } else if ("MessageService".equals(module) && "publish".equals(method)) {
                JSONObject message = new JSONObject(params);
                String topic = message.getString("topic");
                String data = message.optString("data");
                deliver(state.mPtr, topic, data);
                Object entry = sMultiProcessesEntries.get(state.mPtr);
                if (entry != null) {
                    callBack(entry, "sendMultiProcessesBroadcast", topic, data);
                }
                answer = answer(0, "");
            } else if ("LaunchService".equals(module) || "MessageService".equals(module)) {
                answer = answer(BRIDGE_UNKNOWN_METHOD, "unknown method: " + method);
            } else {
                answer = answer(BRIDGE_UNKNOWN_MODULE, "unknown module: " + module);
            }
        } catch (JSONException e) {
            answer = "{\"code\":" + BRIDGE_BAD_PARAMS + "}";
        }
        callBack(bridge, "dispatchCallback", answer, callback);
    }

    private static String answer(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).toString();
    }

    /** Hands a topic's message to the subscribed bridges of the SDK. */
    private static void deliver(long ptr, String topic, String data) {
        List<Object> targets = new ArrayList<>();
        synchronized (sBridges) {
            for (Map.Entry<Object, Bridge> item : sBridges.entrySet()) {
                Bridge state = item.getValue();
                if (state.mPtr == ptr && state.mSubscribe && state.mTopics.contains(topic)) {
                    targets.add(item.getKey());
                }
            }
        }
        for (Object bridge : targets) {
            callBack(bridge, "subscribleMessageCallback", topic, data);
        }
    }

    // ---- SFMultiProcessesEntry ----

    static void multiProcessesInit(Object entry, long ptr) {
        sMultiProcessesEntries.put(ptr, entry);
    }

    /** A message from another process of the app: published to this process's subscribers. */
    static void multiProcessesAction(long ptr, String topic, String content) {
        SFLogN.info(TAG, "multi processes action, topic: " + topic);
        if (SFCoreNative.get(ptr) != null) {
            deliver(ptr, topic, content);
        }
    }

    /** A random nonce signed with the app's key, which every process of the app shares. */
    static String multiProcessesFlag(long ptr) {
        byte[] nonce = new byte[16];
        RANDOM.nextBytes(nonce);
        String text = hex(nonce);
        return text + "." + sign(text);
    }

    static boolean multiProcessesIsFlag(long ptr, String flag) {
        int dot = flag.indexOf('.');
        return dot > 0 && MessageDigest.isEqual(sign(flag.substring(0, dot)).getBytes(StandardCharsets.UTF_8),
                flag.substring(dot + 1).getBytes(StandardCharsets.UTF_8));
    }

    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appKey(), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException | IOException e) {
            SFLogN.error2(TAG, "sign failed", "", e);
            return "";
        }
    }

    /** Made once per install in the app's files directory. */
    private static synchronized byte[] appKey() throws IOException {
        File file = new File(GarsadexCore.getContext().getFilesDir(), "garsadex_process_key");
        if (!file.exists()) {
            byte[] key = new byte[32];
            RANDOM.nextBytes(key);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), key);
        }
        return Files.readAllBytes(file.toPath());
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    // ---- ProcessMsgManager, NativeNotificationDispatcher ----

    static void processMsg(String msg) {
        NativeEventDispatcher.getInstance().dispatchEvent("onProcessMessage", msg);
    }

    static void pushEnable(boolean channelPermission, boolean notificationPermission) {
        sChannelAllowed = channelPermission;
        SFLogN.info(TAG, "push enable, channel: " + channelPermission + ", notification: " + notificationPermission);
    }

    /** A push that the app's push agent received is shown through the notification listener. */
    static void pushReceived(String title, String content, int badgeNumber) {
        NativeNotificationDispatcher.notify(title, content, "{\"badgeNumber\":" + badgeNumber + "}", sChannelAllowed);
    }

    static void pushClicked(String title, String content, String customContent, int badgeNumber, String selfContent) {
        NativeEventDispatcher.getInstance().dispatchEvent("onNotificationClicked", selfContent);
    }

    static void pushToken(String token) {
        SFLogN.info(TAG, "push token set: " + !TextUtils.isEmpty(token));
    }

    // ---- SFEnhanceAuthEntry: the session's auth entry, answering the listener set here ----

    static void enhanceSetAuthResultListener(long ptr, Object listener) {
        SFSecuritySDK sdk = SFCoreNative.get(ptr);
        if (sdk != null) {
            sdk.setAuthResultListener((SFAuthResultListener) listener);
        }
    }

    static boolean enhanceDoSecondaryAuth(long ptr, int authType, HashMap<String, String> authInfo) {
        SFSecuritySDK sdk = SFCoreNative.get(ptr);
        if (sdk == null) {
            return false;
        }
        sdk.getAuthEntry().doSecondaryAuth(SFAuthType.valueOf(authType), authInfo);
        return true;
    }

    static void enhanceReGetRandCode(long ptr, Object listener) {
        SFSecuritySDK sdk = SFCoreNative.get(ptr);
        if (sdk != null) {
            sdk.getAuthEntry().reGetRandCode((SFRegetRandCodeListener) listener);
        }
    }

    static void enhanceReGetSmsCode(long ptr, Object listener) {
        SFSecuritySDK sdk = SFCoreNative.get(ptr);
        if (sdk != null) {
            sdk.getAuthEntry().reGetSmsCode((SFRegetSmsListener) listener);
        }
    }

    static void enhanceCancel(long ptr) {
        SFSecuritySDK sdk = SFCoreNative.get(ptr);
        if (sdk != null) {
            sdk.getAuthEntry().cancel();
        }
    }

    static void enhanceDestroy(long ptr) {
        SFLogN.info(TAG, "enhance auth entry destroyed, ptr: " + ptr);
    }

    // ---- DownloadRequest: HTTP GET into the file path, on a thread of its own ----

    static long download(DownloadParams params, Object callback, Object progress) {
        long request = sNextRequest.getAndIncrement();
        AtomicBoolean cancelled = new AtomicBoolean();
        sDownloads.put(request, cancelled);
        new Thread(() -> fetch(params, callback, progress, cancelled), "download-" + request).start();
        return request;
    }

    static void downloadCancel(long request) {
        AtomicBoolean cancelled = sDownloads.get(request);
        if (cancelled != null) {
            cancelled.set(true);
        }
    }

    static void downloadDestroy(long request) {
        sDownloads.remove(request);
    }

    private static void fetch(DownloadParams params, Object callback, Object progress, AtomicBoolean cancelled) {
        String url = params.getDownloadUrl();
        HttpURLConnection connection = null;
        DownloadResponse response;
        try {
            if (refused(new URL(url))) {
                throw new IOException("access refused by net rule: " + url);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (params.getTimeout() > 0) {
                connection.setConnectTimeout(params.getTimeout() * 1000);
                connection.setReadTimeout(params.getTimeout() * 1000);
            }
            if (params.getHeaders() != null) {
                for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = connection.getResponseCode();
            HashMap<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    headers.put(header.getKey(), TextUtils.join(",", header.getValue()));
                }
            }
            if (code / 100 != 2) {
                response = new DownloadResponse(false, code, "HTTP " + code + " " + connection.getResponseMessage(), null, url, headers);
            } else {
                File file = new File(params.getFilePath());
                file.getAbsoluteFile().getParentFile().mkdirs();
                long total = connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long now = 0;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        if (cancelled.get()) {
                            file.delete();
                            return;
                        }
                        out.write(buffer, 0, n);
                        now += n;
                        DownloadRequest.SdpDownloadFileProxyProgressCallback(now, total, progress);
                    }
                }
                response = new DownloadResponse(true, code, null, file.getPath(), url, headers);
            }
        } catch (IOException e) {
            response = new DownloadResponse(false, -1, e.toString(), null, url, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (!cancelled.get()) {
            DownloadRequest.SdpDownloadFileProxyCallback(response, callback);
        }
    }
}
