/*
 * Routes IClipboard calls from the host hook through a sandboxed clipboard model. That model mixes
 * the real system clip with a secure clip, which peer apps share through broadcasts guarded by a
 * permission. The constructor runs init, which resolves the context and binder, finds which
 * IClipboard signature form exists and caches parameter types for a reflective fallback. It also
 * takes a system clip snapshot, asks peers for the current secure clip, and attaches a system
 * change listener. initBusiness then installs the handler, so handleInvoke dispatches by method
 * name to the get, set, has and listener methods. Shared state is mSystemClipData (slot 0 system,
 * slot 1 secure), mLatest, mPrimaryClip and the listener list, while the bit flags of
 * mConfig.getMode() decide which source answers.
 */
package com.garsadex.sdk.sandbox.business.clipboard;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.IOnPrimaryClipChangedListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IInterface;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.garsadex.atrust.JNIBridge.JniTool;
import com.garsadex.sdk.device.utils.RomUtils;
import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.log.SandboxLog;
import com.garsadex.sdk.sandbox.base.mirror.clip.IClipboard;
import com.garsadex.sdk.sandbox.base.reflect.RefMethod;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.common.utils.DataIsolation;
import com.garsadex.sdk.sandbox.common.utils.VendorIdentifyUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import lombok.SneakyThrows;

/**
 * clip monitor and proxy for IClipboard.
 */
public class DefaultClipBusinessV29 extends com.garsadex.sdk.sandbox.common.BaseBusiness {

    private static final String TAG = "DefaultClipBusinessV29";

    /**
     * Mode bit 1: a clip set inside the sandbox goes to the system clipboard at full length,
     * wrapped with the latest marker.
     */
    private static final int FLAG_CAN_COPY_TO_SYSTEM_CLIPBOARD = 1;

    /**
     * Mode bit 2: system clipboard content is visible to the sandbox and becomes the primary clip
     * when it changes.
     */
    private static final int FLAG_SYSTEM_CLIPBOARD = 2;

    /**
     * Mode bit 4: setPrimaryClip broadcasts the new clip to peers under the secure permission.
     */
    private static final int FLAG_NEED_NOTIFY_OUTSIDE_PROCESS = 4;

    /**
     * Mode bit 8: the secure clip from peers is offered to this app, subject to the isolation
     * check. Bits combine, e.g. mode 10 (2 | 8) enables both the system and the secure source.
     */
    private static final int FLAG_SECURE_CLIPBOARD = 8;

    /**
     * systemClipData and secureClipData, index 0 refer system, index 1 refer secure.
     */
    public ClipData[] mSystemClipData = new ClipData[2];

    /**
     * index of latest clip data, 0 refer system, 1 refer secure.
     */
    public int mLatest = 0;

    /**
     * The clip handed to getPrimaryClip callers. It may come from the system slot, the secure slot
     * or a placeholder, and it stays null until one of them is assigned.
     */
    public ClipData mPrimaryClip = null;

    /**
     * Listeners the app registered through addPrimaryClipChangedListener. They are guarded by
     * synchronizing on this list itself.
     */
    public final List<IOnPrimaryClipChangedListener> mPrimaryClipListeners = new ArrayList<>();

    /**
     * Ordered broadcast sent during init; a peer holding secure state answers on the respond
     * action named in its extra.
     */
    private static final String ACTION_REQUEST_SECURE_CLIPBOARD = "com.garsadex.action.ACTION_REQUEST_SECURE_CLIPBOARD_DATA";

    /**
     * action of secure clipboard.
     */
    private static final String ACTION_SECURE_CLIPBOARD_CHANGED = "com.garsadex.action.ACTION_SECURE_CLIPBOARD_CHANGED";

    /**
     * action of clipboard changed caused by switch to H5 app.
     */
    private static final String ACTION_SWITCH_TO_H5_APP = "com.garsadex.action.ACTION_SECURE_CLIPBOARD_SWITCH_TO_H5";

    /**
     * Intent extra flag on a clip whose text was cut to the permitted copy length before it was
     * written to the system clipboard.
     */
    private static final String KEY_INTERCEPTEDCLIPDATA = "is_interceptedClipData";

    /**
     * Intent extra flag on a full-length clip that this sandbox wrote to the system clipboard.
     */
    private static final String KEY_SECURE_LATEST = "key_secure_latest";

    /**
     * Extra carrying mLatest (0 or 1) between peers in the request and respond exchange.
     */
    private static final String KEY_LATEST = "extra_latest";

    /**
     * Extra naming the sandbox package that wrote a marked clip, so the system listener can
     * recognise its own writes.
     */
    private static final String KEY_SECURE_PACKAGE = "key_secure_package";

    /**
     * Extra naming the app that copied the secure clip; read back by extractPackageName.
     */
    private static final String EXTRA_PACKAGENAME = "extra_packagename";

    /**
     * Extra key that holds the clip only where Intent clip data isn't supported.
     */
    private static final String EXTRA_CLIPDATA = "extra_clipdata";

    /**
     * Message posted by the system listener so the state update runs on the handler's thread.
     */
    private static final int MSG_SYSTEM_CLIPBOARD_CHANGED = 1;

    /**
     * indicate if respond of secure clipboard data has been received.
     */
    public boolean mWaitingForRespond = false;

    /**
     * Extra in the request broadcast that names the action the answer must be sent on.
     */
    private static final String KEY_EXTRA_RESPOND_ACTION = "extra_respond_action";

    // Signature-level permission of the manifest: only apps signed alike send or receive the secure clipboard
    private static final String PERMISSION_SECURE_CLIPBOARD = "com.garsadex.permission.SECURE_CLIPBOARD";

    /**
     * received when init clipboard.
     */
    public final BroadcastReceiver mRespondReceiver = new BroadcastReceiver() {
        // Accepts only the first answer, because it sets mWaitingForRespond to true and later
        // calls return early. The secure slot, the copying package and mLatest are taken from the
        // intent, and mLatest keeps its old value if the extra is absent. It calls with needUpdate
        // false, so app listeners are not notified.
        @Override
        public void onReceive(Context context, Intent intent) {
            // when init success, update secure clip data & mLatestCopiedSecureApp
            if (mWaitingForRespond || null == intent) {
                return;
            }
            mWaitingForRespond = true;
            mSystemClipData[1] = getClipDataFromIntent(intent);
            mLatestCopiedSecureApp = getPackageNameFromIntent(intent);
            mLatest = intent.getIntExtra(KEY_LATEST, mLatest);

            SandboxLog.info(TAG,
                    "Clipboard Init Done,mLatest: " + mLatest + ",mLatestCopiedSecureApp: " + mLatestCopiedSecureApp);

            // When the peer reports the secure clip as latest (1) and secure mode is on, the
            // primary clip becomes the secure clip or a placeholder, depending on isolation.
            if (mLatest == 1 && (mConfig.getMode() & FLAG_SECURE_CLIPBOARD)
                    != 0) {
                updateClipDataForIsolateEvent(mLatestCopiedSecureApp, false);
            }
        }
    };

    /**
     * Package that produced the secure clip in slot 1; it is the key for the isolation check.
     */
    public String mLatestCopiedSecureApp;

    /**
     * received when need clipboard data.
     */
    public final BroadcastReceiver mRequestReceiver = new BroadcastReceiver() {
        // Answers a peer only after this instance holds secure state (mWaitingForRespond true);
        // until then it returns without aborting, so the ordered broadcast moves on to the next
        // receiver. abortBroadcast comes before the action check, so a request with an empty
        // action is still consumed.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!mWaitingForRespond || null == intent) {
                return;
            }

            // intercept
            abortBroadcast();

            String action = intent.getStringExtra(KEY_EXTRA_RESPOND_ACTION);
            if (TextUtils.isEmpty(action)) {
                return;
            }

            // The answer carries the secure clip, its copying package and mLatest, and only
            // receivers holding the secure permission get it.
            Intent data = new Intent(action);
            addClipData(data, mSystemClipData[1]);
            addPackageName(data, mLatestCopiedSecureApp);
            data.putExtra(KEY_LATEST, mLatest);
            mContext.sendBroadcast(data, PERMISSION_SECURE_CLIPBOARD);
        }
    };

    /**
     * received when data of secure clipboard changed.
     */
    public final BroadcastReceiver mSecureChangedReceiver = new BroadcastReceiver() {
        // A peer copied inside its sandbox, so the secure slot becomes the latest source. This
        // instance now counts as holding secure state and can answer later requests.
        @Override
        public void onReceive(Context context, Intent intent) {
            SandboxLog.info(TAG, "Secure Clipboard Changed: " + SandboxManager.getContext().getPackageName());

            // update mLatest and SecureClip
            mWaitingForRespond = true;
            mSystemClipData[1] = getClipDataFromIntent(intent);
            mLatest = 1;
            mLatestCopiedSecureApp = getPackageNameFromIntent(intent);

            // Here needUpdate is true, so app listeners hear about the new clip.
            if ((mConfig.getMode() & FLAG_SECURE_CLIPBOARD) != 0) {
                updateClipDataForIsolateEvent(mLatestCopiedSecureApp, true);
            }
        }
    };

    public final BroadcastReceiver mSwitchToH5Receiver = new BroadcastReceiver() {
        // Re-evaluates the primary clip. With secure mode on it becomes the secure clip or a
        // placeholder and listeners are notified. Otherwise it falls back to the last system
        // snapshot without notification.
        @Override
        public void onReceive(Context context, Intent intent) {
            SandboxLog.info(TAG, "onReceive: switch to H5 app " );
            if ((mConfig.getMode() & FLAG_SECURE_CLIPBOARD)!= 0) {
                updateClipDataForIsolateEvent(mLatestCopiedSecureApp, true);
            } else {
                mPrimaryClip = mSystemClipData[0];
            }
        }
    };


    /**
     * handler for clipboard monitor.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        // The no-arg Handler binds to the Looper of the thread that constructed this instance, so
        // this runs there. It refetches the system clip and marks system as latest. With system
        // mode off, the snapshot is stored but mPrimaryClip and listeners are left untouched.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SYSTEM_CLIPBOARD_CHANGED:
                    SandboxLog.info(TAG, "System Clipboard Changed");

                    // 1. update mLatest and mSystemClipData
                    mSystemClipData[0] = fetchSystemClip();
                    mLatest = 0;
                    // 2. notify listeners if must
                    if ((mConfig.getMode() & FLAG_SYSTEM_CLIPBOARD) != 0) {
                        mPrimaryClip = mSystemClipData[0];
                        notifyListeners();
                    }
                    break;
                default:
                    // do nothing
            }
        }
    };

    public final IOnPrimaryClipChangedListener.Stub mPrimaryClipChangedListener
                                                             = new IOnPrimaryClipChangedListener.Stub() {
        // Called by the system service on each system clip change. A clip whose first item's
        // intent names this sandbox's package in the secure-package extra was written by this
        // sandbox, so it is dropped instead of replacing state with its own wrapped copy. Any
        // other clip, including one without an intent or with no items, is posted to the handler.
        @Override
        public void dispatchPrimaryClipChanged() {
            ClipData systemClipData = fetchSystemClip();
            if (systemClipData != null && systemClipData.getItemCount() > 0
                    && systemClipData.getItemAt(0) != null) {
                Intent intent = systemClipData.getItemAt(0).getIntent();
                if (intent != null) {
                    SandboxLog.info(TAG, "dispatchPrimaryClipChanged has intent");
                    if (TextUtils.equals(intent.getStringExtra(KEY_SECURE_PACKAGE),
                            JniTool.getPackageName())) {
                        SandboxLog.warning(TAG, "dispatchPrimaryClipChanged is return");
                        return;
                    }
                } else {
                    SandboxLog.warning(TAG, "dispatchPrimaryClipChanged intent is null");
                }
            } else {
                SandboxLog.warning(TAG, "dispatchPrimaryClipChanged systemClipData is null");
            }
            mHandler.sendEmptyMessage(MSG_SYSTEM_CLIPBOARD_CHANGED);
        }
    };

    /**
     * Base IClipboard binder that all direct and reflective calls are made on.
     */
    public IInterface mClipboard;

    public Context mContext;

    /**
     * 宿主清贴版配置.
     */
    public com.garsadex.sdk.sandbox.config.ClipboardConfig mConfig =
            (com.garsadex.sdk.sandbox.config.ClipboardConfig) ConfigManager.getConfig("clipboard");

    /**
     * Hook whose handler list initBusiness adds to; may be null, in which case nothing is
     * installed.
     */
    public com.garsadex.sdk.sandbox.hook.clipboard.ClipboardHook mHost;

    /**
     * Created lazily in getInstance; a host passed on later calls is ignored.
     */
    public static DefaultClipBusinessV29 sInstance;

    /**
     * Signature forms found by detectClipboardVersions. It probes E, D and C in that order and
     * returns at the first hit, so at most one of these three is true.
     */
    public boolean mIsClipboardC;
    public boolean mIsClipboardD;
    public boolean mIsClipboardE;

    /**
     * Integer quotient of the application uid by 100000, e.g. uid 1010123 gives 10; it is passed
     * wherever a form takes this int.
     */
    public int mUid;
    /**
     * Always 0; only the E form receives it.
     */
    public int mUserId;
    /**
     * Set only above Android R; it stays null on older releases.
     */
    public String mAttributionTag;

    /**
     * Probed only when none of E, D or C matched. Set and listener calls branch on
     * mHasPrimaryClipB, while fetches branch on mHasGetPrimaryClipB.
     */
    public boolean mHasPrimaryClipB;
    public boolean mHasGetPrimaryClipB;
    public String mPackageName;

    /**
     * Parameter types of android.content.IClipboard methods whose names match field names of
     * IClipboardA. Filled once during init and read by the reflective fallback.
     */
    public final Map<String, Class<?>[]> mIClipboardMethodTypes = new HashMap<>();
    public List<String> mIClipboardFieldNames = new ArrayList<>();

    /**
     * Construction runs init, so creating an instance already makes binder calls and registers
     * receivers.
     */
    public DefaultClipBusinessV29(com.garsadex.sdk.sandbox.hook.clipboard.ClipboardHook host) {
        mHost = host;
        init();
    }

    /**
     * Checks and assigns sInstance under the class lock, so concurrent first calls create one
     * instance.
     */
    public static DefaultClipBusinessV29 getInstance(com.garsadex.sdk.sandbox.hook.clipboard.ClipboardHook host) {
        synchronized (DefaultClipBusinessV29.class) {
            if (sInstance == null) {
                sInstance = new DefaultClipBusinessV29(host);
            }
        }
        return sInstance;
    }

    /**
     * With both modes on, the result is the OR of the system answer and whether mPrimaryClip has
     * at least one item. With neither mode on it is false, and no binder call is made unless bit 2
     * is set.
     */
    private boolean hasClipboardText(String pkgName) {
        SandboxLog.info(TAG, "hasClipboardText");
        boolean ret = false;
        if ((mConfig.getMode() & FLAG_SYSTEM_CLIPBOARD) != 0) {
            ret = callSystemHasClipboardText(pkgName);
            SandboxLog.info(TAG, "hasClipboardText SYSTEM_CLIPBOARD:" + ret);
        }

        if ((mConfig.getMode() & FLAG_SECURE_CLIPBOARD) != 0) {
            SandboxLog.info(TAG, "hasClipboardText SECURE_CLIPBOARD:" + (mPrimaryClip != null
                    && mPrimaryClip.getItemCount() > 0));
            ret = ret || (mPrimaryClip != null && mPrimaryClip.getItemCount() > 0);
        }
        return ret;
    }

    /**
     * Treats getPrimaryClip and getUserPrimaryClip alike; any other name gives false.
     */
    private boolean isGetPrimaryClipMethod(String methodName) {
        boolean ret = false;
        switch (methodName) {
            case "getPrimaryClip":
            case "getUserPrimaryClip":
                ret = true;
                break;
            default:
                break;
        }
        SandboxLog.info(TAG, "methodIsGetPrimaryClip  methodName:" + methodName + "  result:" + ret);
        return ret;
    }

    /**
     * If system mode is on and the system clip is not a marked sandbox clip, the system
     * description is returned directly. Otherwise mPrimaryClip answers, fetched from the system on
     * Android S and above when still null. isMarkedSystemClip is false whenever the secure slot is
     * empty, so then any non-null system clip qualifies.
     */
    private ClipDescription getPrimaryClipDescription() {
        ClipDescription clipDescription = null;
        ClipData systemClipData = fetchSystemClip();
        if (systemClipData != null && !isMarkedSystemClip(systemClipData)
                && (mConfig.getMode() & FLAG_SYSTEM_CLIPBOARD) != 0) {
            SandboxLog.info(TAG, "getPrimaryClipDescription need use system clipData");
            clipDescription = systemClipData.getDescription();
            return clipDescription;
        }
        if (mPrimaryClip == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mPrimaryClip = fetchSystemClip();
        }
        if (mPrimaryClip != null) {
            clipDescription = mPrimaryClip.getDescription();
            SandboxLog.info(TAG, "getPrimaryClipDescription " + clipDescription);
        }
        return clipDescription;
    }

    /**
     * Tries signature forms from most to fewest arguments. An exception in E or D falls through to
     * the next flag check. For C, an exception retries the four-argument form with an empty
     * trailing string, and a failure there reaches the outer catch. B or A is used only when none
     * of E, D or C is set.
     */
    private ClipData fetchSystemClip() {
        ClipData clipData = null;
        try {
            if (mIsClipboardE) {
                try {
                    return IClipboard.IClipboardE.getPrimaryClip
                            .call(mClipboard, mPackageName, mAttributionTag,
                                    mUid, mUserId);
                } catch (Exception e) {
                    SandboxLog.error(TAG, "IClipboardE getPrimaryClip Failed", e);
                }
            }
            if (mIsClipboardD) {
                try {
                    return IClipboard.IClipboardD.getPrimaryClip
                            .call(mClipboard, mPackageName, mAttributionTag, mUid);
                } catch (Exception e) {
                    SandboxLog.error(TAG, "IClipboardD getPrimaryClip Failed", e);
                }
            }
            if (mIsClipboardC) {
                try {
                    return IClipboard.IClipboardC.getPrimaryClip
                            .call(mClipboard, mPackageName, mUid);
                } catch (Exception e) {
                    SandboxLog.error(TAG, "IClipboardC getPrimaryClip Failed", e);
                }
                return IClipboard.IClipboardMagicOS.getPrimaryClip
                        .call(mClipboard, mPackageName, mUid, "");
            }
            if (mHasGetPrimaryClipB) {
                return IClipboard.IClipboardB.getPrimaryClip.call(mClipboard);
            } else {
                return IClipboard.IClipboardA.getPrimaryClip.call(mClipboard, mPackageName);
            }
        } catch (Exception e) {
            // Last resort is a reflective call built from the cached parameter types; if that also
            // fails, null is returned.
            SandboxLog.warn(TAG, "Get SystemClipboard Data Failed, try default method", e);
            try {
                Object[] args = generateDefaultArgs("getPrimaryClip", null, mPackageName);
                return (ClipData) callDefaultMethod("getPrimaryClip", args);
            } catch (Exception ex) {
                SandboxLog.error(TAG, "getPrimaryClip try default method Failed", ex);
            }
        }
        return clipData;
    }

    /**
     * With system mode on, the placeholder is simply the current system clip. Otherwise it is a
     * one-item plain-text clip holding the isolated-paste text, so the app sees content but not
     * the secure clip.
     */
    private void setPlaceholderClip() {
        if ((mConfig.getMode() & FLAG_SYSTEM_CLIPBOARD) != 0) {
            mPrimaryClip = fetchSystemClip();
        } else {
            ClipData.Item item = new ClipData.Item(com.garsadex.sdk.sandbox.common.text.SandboxText.ISOLATED_PASTE_TEXT, null, null);
            String[] stringArray = new String[1];
            stringArray[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
            mPrimaryClip = new ClipData("text", stringArray, item);
        }
    }

    private void init() {
        mContext = SandboxManager.getContext();
        mPackageName = mContext.getPackageName();
        mClipboard = SandboxManager.getBaseClipBoardManager();
        // Computed before detection because every signature form except B takes it.
        mUid = mContext.getApplicationInfo().uid / 100000;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            mAttributionTag = mContext.getAttributionTag();
        }
        mUserId = 0;
        // Detection must come before the method cache, the snapshot and the monitor, because each
        // of them branches on these flags.
        detectClipboardVersions();
        extractIClipboardMethods();
        // Starts with the system clip as the latest source. mPrimaryClip takes it only when system
        // mode is on; otherwise it stays null until a secure clip or placeholder arrives.
        mSystemClipData[0] = fetchSystemClip();
        mLatest = 0;
        if ((mConfig.getMode() & FLAG_SYSTEM_CLIPBOARD) != 0) {
            mPrimaryClip = mSystemClipData[0];
        }

        // the first step is to send a broadcast of request and register receiver
        registerRespondReceiver();

        // Each instance registers its request receiver with a clock-seeded random priority from 0
        // to 999. The first receiver in priority order that holds secure state answers and aborts,
        // so which peer answers varies; equal priorities are possible.
        Random random = new Random(System.currentTimeMillis());
        IntentFilter requestFilter = new IntentFilter(ACTION_REQUEST_SECURE_CLIPBOARD);
        requestFilter.setPriority(random.nextInt(1000));
        // RECEIVER_EXPORTED lets the receiver take broadcasts from other apps, while the
        // permission argument still limits senders to holders of the secure permission.
        if (RomUtils.checkVersionAboveAndroid10()) {
            mContext.registerReceiver(mRequestReceiver, requestFilter, PERMISSION_SECURE_CLIPBOARD, null, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mRequestReceiver, requestFilter, PERMISSION_SECURE_CLIPBOARD, null);
        }
        IntentFilter filter = new IntentFilter(ACTION_SECURE_CLIPBOARD_CHANGED);
        if (RomUtils.checkVersionAboveAndroid10()) {
            mContext.registerReceiver(mSecureChangedReceiver, filter, PERMISSION_SECURE_CLIPBOARD, null, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mSecureChangedReceiver, filter, PERMISSION_SECURE_CLIPBOARD, null);
        }
        IntentFilter filter1 = new IntentFilter(ACTION_SWITCH_TO_H5_APP);
        if (RomUtils.checkVersionAboveAndroid10()) {
            mContext.registerReceiver(mSwitchToH5Receiver, filter1, PERMISSION_SECURE_CLIPBOARD, null, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mSwitchToH5Receiver, filter1, PERMISSION_SECURE_CLIPBOARD, null);
        }
        // The system listener is attached last, after the snapshot and the receivers are in place.
        startSystemClipboardMonitor();
    }

    /**
     * Same combination rule as hasClipboardText: the system answer under bit 2, ORed with a
     * non-empty mPrimaryClip under bit 8.
     */
    public boolean hasPrimaryClip(String pkgName) {
        SandboxLog.info(TAG, "hasPrimaryClip");
        boolean ret = false;
        if ((mConfig.getMode() & FLAG_SYSTEM_CLIPBOARD) != 0) {
            ret = callSystemHasPrimaryClip(pkgName);
            SandboxLog.info(TAG, "hasPrimaryClip SYSTEM_CLIPBOARD:" + ret);
        }
        if ((mConfig.getMode() & FLAG_SECURE_CLIPBOARD) != 0) {
            SandboxLog.info(TAG, "hasPrimaryClip SECURE_CLIPBOARD:" + (mPrimaryClip != null
                    && mPrimaryClip.getItemCount() > 0));
            ret = ret || (mPrimaryClip != null && mPrimaryClip.getItemCount() > 0);
        }
        return ret;
    }

    @SneakyThrows
    private Object handleInvoke(Object proxy, Method method, Object[] args) {
        String methodName = method.getName();
        String defaultPackageName = mPackageName;
        SandboxLog.info(TAG, "defaultInvoke called, methodName: " + methodName);

        if (methodName.equals("setPrimaryClip")
                || (VendorIdentifyUtils.isXiaomiBrand() && methodName.equals("setUserPrimaryClip"))) {
            String pkgName = defaultPackageName;
            // A call with two or more arguments supplies the caller's package in args[1];
            // otherwise this app's package is used.
            if (args.length >= 2) {
                pkgName = (String) args[1];
            }
            setPrimaryClip((ClipData) args[0], pkgName);
            return null;
        }

        if (isGetPrimaryClipMethod(methodName)) {
            String pkgName = defaultPackageName;
            if (args != null && args.length >= 1) {
                pkgName = (String) args[0];
            }
            return getPrimaryClip();
        }

        if (methodName.equals("getPrimaryClipDescription")) {
            String pkgName = defaultPackageName;
            if (args != null && args.length >= 1) {
                pkgName = (String) args[0];
            }
            return getPrimaryClipDescription();
        }

        if (methodName.equals("hasPrimaryClip")) {
            String pkgName = defaultPackageName;
            if (args != null && args.length >= 1) {
                pkgName = (String) args[0];
            }
            return hasPrimaryClip(pkgName);
        }

        if (methodName.equals("addPrimaryClipChangedListener")) {
            String pkgName = defaultPackageName;
            // With two or more arguments the caller's package is read from args[1], but only the
            // listener in args[0] is stored.
            if (args.length >= 2) {
                pkgName = (String) args[1];
            }
            addListener((IOnPrimaryClipChangedListener) args[0]);
            return null;
        }

        if (methodName.equals("removePrimaryClipChangedListener")) {
            removeListener((IOnPrimaryClipChangedListener) args[0]);
        }

        if (methodName.equals("hasClipboardText")) {
            String pkgName = defaultPackageName;
            if (args != null && args.length >= 1) {
                pkgName = (String) args[0];
            }
            return hasClipboardText(pkgName);
        }

        if (methodName.equals("UpdateClipboardDB")) {
            return null;
        }

        if (methodName.equals("addData")) {
            return null;
        }

        if (methodName.equals("getData")) {
            return Collections.EMPTY_LIST;
        }

        return com.garsadex.sdk.sandbox.hook.handler.MethodHandler.invoke(proxy, method, args);
    }

    /**
     * With system mode on, the current system clip is fetched. An unmarked clip becomes the new
     * system snapshot and primary clip through updateClipData. A marked one is left alone, so
     * mPrimaryClip keeps the sandbox value. The wrapAsLatestClip result only feeds the log, and
     * without system mode no binder call is made.
     */
    public ClipData getPrimaryClip() {
        SandboxLog.debug(TAG, "getPrimaryClip");
        if ((mConfig.getMode() & FLAG_SYSTEM_CLIPBOARD) != 0) {
            ClipData systemClip = fetchSystemClip();
            SandboxLog.info(TAG, "getPrimaryClip data: " + systemClip);
            if (isMarkedSystemClip(systemClip)) {
                SandboxLog.info(TAG, "getPrimaryClip SYSTEM_CLIPBOARD system:" + systemClip);
                SandboxLog.info(TAG, "getPrimaryClip SYSTEM_CLIPBOARD secure:" + mSystemClipData[1]);
            } else {
                updateClipData(systemClip);
                SandboxLog.info(TAG, "getPrimaryClip 2:" + wrapAsLatestClip(systemClip));
            }
        }
        return mPrimaryClip;
    }

    @Override
    public void initBusiness() {
        // Installs one catch-all handler named hook_all. isEnabled asks the config on each check,
        // and enabled calls go to handleInvoke.
        if (mHost != null) {
            mHost.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {
                @Override
                public boolean isEnabled() {
                    return mConfig.isMethodEnable(getMethodName());
                }

                @Override
                public Object handleCall(Object proxy, Method method, Object... args) {
                    return handleInvoke(proxy, method, args);
                }

                @Override
                public String getMethodName() {
                    return "hook_all";
                }
            });
        }
    }

    /**
     * Uses the single form chosen at detection. Any exception switches to the reflective fallback,
     * which puts wrapClip into the ClipData-typed parameter and pkgName into the first
     * String-compatible one.
     */
    private void callSystemSetPrimaryClip(ClipData wrapClip, String pkgName) {
        SandboxLog.info(TAG, "callOriSetPrimaryClip called");
        boolean needDefault = false;

        try {
            if (mIsClipboardE) {
                IClipboard.IClipboardE.setPrimaryClip
                        .call(mClipboard, wrapClip, pkgName, mAttributionTag, mUid, mUserId);
            } else if (mIsClipboardD) {
                IClipboard.IClipboardD.setPrimaryClip
                        .call(mClipboard, wrapClip, pkgName, mAttributionTag, mUid);
            } else if (mIsClipboardC) {
                IClipboard.IClipboardC.setPrimaryClip
                        .call(mClipboard, wrapClip, pkgName, mUid);
            } else if (mHasPrimaryClipB) {
                IClipboard.IClipboardB.setPrimaryClip
                        .call(mClipboard, wrapClip);
            } else {
                IClipboard.IClipboardA.setPrimaryClip
                        .call(mClipboard, wrapClip, pkgName);
            }
        } catch (Exception e) {
            SandboxLog.warn(TAG, "setPrimaryClip Failed, try default method", e);
            needDefault = true;
        }

        if (needDefault) {
            try {
                Object[] args = generateDefaultArgs("setPrimaryClip", wrapClip, pkgName);
                callDefaultMethod("setPrimaryClip", args);
            } catch (Exception ex) {
                SandboxLog.error(TAG, "setPrimaryClip try default method Failed", ex);
            }
        }
    }

    /**
     * Keeps only the first item's text and drops other items, any URI and the original
     * description. The new item's intent carries the latest marker and this sandbox's package,
     * which isMarkedSystemClip and the system listener both check.
     */
    private ClipData wrapAsLatestClip(ClipData originClip) {
        if (originClip == null) {
            SandboxLog.warning(TAG, "interceptClipData clipdata is null");
            return null;
        }

        CharSequence origin = getClipText(originClip);

        Intent intent = new Intent();
        intent.putExtra(KEY_SECURE_LATEST, true);
        intent.putExtra(KEY_SECURE_PACKAGE, JniTool.getPackageName());

        ClipData.Item item = new ClipData.Item(origin, intent, null);

        String[] mimeTypes = new String[1];
        mimeTypes[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
        return new ClipData("text", mimeTypes, item);
    }

    /**
     * Local state and app listeners are updated first, then the system write depends on the mode.
     * Bit 1 writes a full marked copy. A positive copy length writes a cut intercepted copy.
     * Otherwise the current system clip is re-wrapped and written back, so the system clip becomes
     * marked without receiving sandbox text.
     */
    public void setPrimaryClip(ClipData clip, String pkgName) {
        SandboxLog.debug(TAG, "setPrimaryClip");
        mPrimaryClip = clip;
        notifyListeners();
        if ((mConfig.getMode() & FLAG_CAN_COPY_TO_SYSTEM_CLIPBOARD) != 0) {
            SandboxLog.info(TAG, "setPrimaryClip FLAG_CAN_COPY_TO_SYSTEM_CLIPBOARD:");
            ClipData wrapClip = wrapAsLatestClip(clip);
            callSystemSetPrimaryClip(wrapClip, pkgName);
        } else if (mConfig.getCopyLength() > 0) {
            SandboxLog.info(TAG, "setPrimaryClip mPermittedCopyLen:" + mConfig.getCopyLength());
            ClipData interceptClip = wrapAsInterceptedClip(clip);
            callSystemSetPrimaryClip(interceptClip, pkgName);
        } else {
            // the scene that clipboard is disabled, re-mark the current system clip instead
            ClipData systemClip = fetchSystemClip();
            if (systemClip != null) {
                ClipData wrapClip = wrapAsLatestClip(systemClip);
                callSystemSetPrimaryClip(wrapClip, pkgName);
            }
        }

        // Peers receive the unwrapped clip together with the package id from ConfigManager; their
        // secure-changed receivers then make it their latest secure clip.
        if ((mConfig.getMode() & FLAG_NEED_NOTIFY_OUTSIDE_PROCESS) != 0) {
            Intent intent = new Intent(ACTION_SECURE_CLIPBOARD_CHANGED);
            addClipData(intent, clip);
            addPackageName(intent, ConfigManager.getPackageId());
            mContext.sendBroadcast(intent, PERMISSION_SECURE_CLIPBOARD);
            SandboxLog.info(TAG, "setPrimaryClip sendBroadcast:" + clip);
        }
    }

    /**
     * Returns the clip unchanged under bit 1, a cut intercepted copy when a copy length is set,
     * and null otherwise.
     */
    public ClipData filterClipData(ClipData originClip) {
        if ((mConfig.getMode() & FLAG_CAN_COPY_TO_SYSTEM_CLIPBOARD) != 0) {
            return originClip;
        }
        if (mConfig.getCopyLength() > 0) {
            return wrapAsInterceptedClip(originClip);
        }
        return null;
    }

    /**
     * Duplicates are kept, so a listener added twice is notified twice per change.
     */
    private void addListener(IOnPrimaryClipChangedListener listener) {
        SandboxLog.debug(TAG, "addPrimaryClipChangedListener");
        synchronized (mPrimaryClipListeners) {
            mPrimaryClipListeners.add(listener);
        }
    }

    /**
     * call system hasClipboardText, fall back to default method on failure.
     *
     * @param pkgName package name
     * @return if has clip
     */
    private boolean callSystemHasClipboardText(String pkgName) {
        SandboxLog.info(TAG, "callOrihasClipboardText");
        try {
            if (mIsClipboardE) {
                return IClipboard.IClipboardE.hasClipboardText.call(
                        mClipboard, pkgName, mAttributionTag, mUid, mUserId);
            } else if (mIsClipboardD) {
                return IClipboard.IClipboardD.hasClipboardText.call(
                        mClipboard, pkgName, mAttributionTag, mUid);
            } else {
                // When neither E nor D was detected, the C form is tried even if C itself wasn't;
                // its failure leads to the reflective fallback.
                return IClipboard.IClipboardC.hasClipboardText.call(
                        mClipboard, pkgName, mUid);
            }
        } catch (Exception e) {
            SandboxLog.warn(TAG, "callOrihasClipboardText failed, try default method", e);
            try {
                Object[] args = generateDefaultArgs("hasClipboardText", null, pkgName);
                // Boolean.TRUE.equals turns a null or non-boolean fallback result into false.
                return Boolean.TRUE.equals(callDefaultMethod("hasClipboardText", args));
            } catch (Exception ex) {
                SandboxLog.error(TAG, "hasClipboardText try default method Failed", ex);
            }
            return false;
        }
    }

    private boolean callSystemHasPrimaryClip(String pkgName) {
        SandboxLog.info(TAG, "callOrihasPrimaryClip");
        try {
            if (mIsClipboardE) {
                return IClipboard.IClipboardE.hasPrimaryClip.call(
                        mClipboard, pkgName, mAttributionTag, mUid, mUserId);
            } else if (mIsClipboardD) {
                return IClipboard.IClipboardD.hasPrimaryClip.call(
                        mClipboard, pkgName, mAttributionTag, mUid);
            } else {
                // Same shape as callSystemHasClipboardText: E, then D, otherwise C, with the
                // reflective fallback on any exception.
                return IClipboard.IClipboardC.hasPrimaryClip.call(
                        mClipboard, pkgName, mUid);
            }
        } catch (Exception e) {
            SandboxLog.warn(TAG, "callOrihasPrimaryClip failed, try default method", e);
            try {
                Object[] args = generateDefaultArgs("hasPrimaryClip", null, pkgName);
                return Boolean.TRUE.equals(callDefaultMethod("hasPrimaryClip", args));
            } catch (Exception ex) {
                SandboxLog.error(TAG, "hasPrimaryClip try default method Failed", ex);
            }
            return false;
        }
    }

    /**
     * Gives null when the clip has no items or the first item has no text; getFirstItem requires a
     * non-null clip.
     */
    private CharSequence getClipText(ClipData originClip) {
        CharSequence origin = null;
        ClipData.Item item = getFirstItem(originClip);
        if (item != null) {
            origin = item.getText();
        }
        return origin;
    }

    /**
     * Cuts the first item's text to the configured copy length, e.g. length 5 turns "HelloWorld"
     * into "Hello"; shorter or null text passes unchanged. The check and the cut happen under this
     * instance's lock. The result carries the intercepted marker and this sandbox's package.
     */
    private ClipData wrapAsInterceptedClip(ClipData originClip) {
        if (originClip == null) {
            SandboxLog.warning(TAG, "interceptClipData clipdata is null");
            return null;
        }

        CharSequence origin = getClipText(originClip);
        synchronized (this) {
            if (mConfig.getCopyLength() > 0 &&
                    origin != null && origin.length() > mConfig.getCopyLength()) {
                origin = origin.subSequence(0, mConfig.getCopyLength());
            }
        }

        Intent intent = new Intent();
        intent.putExtra(KEY_INTERCEPTEDCLIPDATA, true);
        intent.putExtra(KEY_SECURE_PACKAGE, JniTool.getPackageName());

        ClipData.Item item = new ClipData.Item(origin, intent, null);

        String[] mimeTypes = new String[1];
        mimeTypes[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
        return new ClipData("text", mimeTypes, item);
    }

    /**
     * Decides whether a system clip came from a sandbox write and so must not replace sandbox
     * state. With no secure clip held, nothing counts as marked. With one held, a null or empty
     * clip counts as marked, a clip without an intent does not, and an intent with either marker
     * flag does.
     */
    private boolean isMarkedSystemClip(ClipData clipData) {
        // if scene of empty clip data in secure environment, none of them is secure clip
        if (mSystemClipData[1] == null) {
            return false;
        }

        if (clipData == null || clipData.getItemCount() < 1 || clipData.getItemAt(0) == null) {
            SandboxLog.warning(TAG, "isMarkedSysClipData clipdata is null");
            return true;
        }

        Intent intent = clipData.getItemAt(0).getIntent();
        if (intent == null) {
            return false;
        }

        if (intent.getBooleanExtra(KEY_SECURE_LATEST, false) ||
                intent.getBooleanExtra(KEY_INTERCEPTEDCLIPDATA, false)) {
            return true;
        }

        return false;
    }

    /**
     * Copies the list under the lock and calls listeners outside it, so a listener added or
     * removed during dispatch doesn't affect this round. A RemoteException from one listener is
     * logged and the rest still run.
     */
    private void notifyListeners() {
        Object[] objects;
        synchronized (mPrimaryClipListeners) {
            if (mPrimaryClipListeners.size() <= 0) {
                return;
            }
            objects = mPrimaryClipListeners.toArray();
        }
        for (int i = 0; i < objects.length; ++i) {
            try {
                ((IOnPrimaryClipChangedListener) objects[i]).dispatchPrimaryClipChanged();
            } catch (RemoteException e) {
                SandboxLog.error(TAG, "", e);
            }
        }
    }

    /**
     * register receiver for respond of secure clipboard data, then send the request.
     */
    private void registerRespondReceiver() {
        // The respond action is unique per package, e.g. package a.b listens on
        // a.b.action.ACTION_RESPOND_SECURE_CLIPBOARD_DATA.
        String action = mContext.getPackageName() + ".action.ACTION_RESPOND_SECURE_CLIPBOARD_DATA";
        IntentFilter filter = new IntentFilter(action);
        if (RomUtils.checkVersionAboveAndroid10()) {
            mContext.registerReceiver(mRespondReceiver, filter, PERMISSION_SECURE_CLIPBOARD, null, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mRespondReceiver, filter, PERMISSION_SECURE_CLIPBOARD, null);
        }
        // Cleared before sending so that the first answer is accepted by the respond receiver.
        mWaitingForRespond = false;
        Intent intent = new Intent(ACTION_REQUEST_SECURE_CLIPBOARD);
        intent.putExtra(KEY_EXTRA_RESPOND_ACTION, action);
        // Sent as an ordered broadcast with no receiver permission. Peers' request receivers run
        // in priority order, and the first that holds secure state aborts it and answers.
        mContext.sendOrderedBroadcast(intent, null);
    }

    /**
     * Registers mPrimaryClipChangedListener with the system service using the detected form. On
     * failure, the reflective fallback puts the same listener into the listener-typed parameter.
     */
    private void startSystemClipboardMonitor() {
        boolean needDefault = false;
        try {
            if (mIsClipboardE) {
                IClipboard.IClipboardE.addPrimaryClipChangedListener
                        .call(mClipboard, mPrimaryClipChangedListener, mPackageName, mAttributionTag, mUid, mUserId);
            } else if (mIsClipboardD) {
                IClipboard.IClipboardD.addPrimaryClipChangedListener
                        .call(mClipboard, mPrimaryClipChangedListener, mPackageName, mAttributionTag, mUid);
            } else if (mIsClipboardC) {
                IClipboard.IClipboardC.addPrimaryClipChangedListener
                        .call(mClipboard, mPrimaryClipChangedListener, mPackageName, mUid);
            } else if (mHasPrimaryClipB) {
                IClipboard.IClipboardB.addPrimaryClipChangedListener
                        .call(mClipboard, mPrimaryClipChangedListener);
            } else {
                IClipboard.IClipboardA.addPrimaryClipChangedListener.
                        call(mClipboard, mPrimaryClipChangedListener, mPackageName);
            }
        } catch (Exception e) {
            SandboxLog.error(TAG, "startSystemClipboardMonitor failed ", e);
            needDefault = true;
        }
        if (needDefault) {
            try {
                Object[] args = generateDefaultArgs("addPrimaryClipChangedListener",
                            null, mPackageName);
                callDefaultMethod("addPrimaryClipChangedListener", args);
            } catch (Exception ex) {
                SandboxLog.error(TAG, "addPrimaryClipChangedListener try default method Failed", ex);
            }
        }
    }

    /**
     * Probes hasPrimaryClip of E, D and C in order and stops at the first that exists; a probe
     * exception counts as absent. Only when none exists are B's getPrimaryClip and hasPrimaryClip
     * probed, each separately. If nothing is found, calls use the A forms.
     */
    private void detectClipboardVersions() {
        try {
            mIsClipboardE = IClipboard.IClipboardE.hasPrimaryClip.isExist();
            if (mIsClipboardE) {
                return;
            }
        } catch (Exception e) {
            // ignore
        }
        try {
            mIsClipboardD = IClipboard.IClipboardD.hasPrimaryClip.isExist();
            if (mIsClipboardD) {
                return;
            }
        } catch (Exception e) {
            // ignore
        }
        try {
            mIsClipboardC = IClipboard.IClipboardC.hasPrimaryClip.isExist();
            if (mIsClipboardC) {
                return;
            }
        } catch (Exception e) {
            // ignore
        }
        try {
            mHasGetPrimaryClipB = IClipboard.IClipboardB.getPrimaryClip.isExist();
        } catch (Exception e) {
            // ignore
        }
        try {
            mHasPrimaryClipB = IClipboard.IClipboardB.hasPrimaryClip.isExist();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Returns null for a null intent or when the package extra is absent.
     */
    public static String extractPackageName(Intent intent) {
        String pkname = null;
        if (null == intent) {
            SandboxLog.warning(TAG, "getPackageNameFromIntent failed, reason: intent is null");
            return pkname;
        }
        pkname = intent.getStringExtra(EXTRA_PACKAGENAME);
        return pkname;
    }

    /**
     * Writes into the given intent and returns that same object; a null intent gives null.
     */
    public static Intent addPackageName(Intent intent, String packageName) {
        Intent ret = null;
        if (null == intent) {
            SandboxLog.warning(TAG, "putPackageNameIntoIntent failed, reason: intent is null");
            return ret;
        }
        intent.putExtra(EXTRA_PACKAGENAME, packageName);
        ret = intent;
        return ret;
    }

    /**
     * If DataIsolation reports paste-in from pkgName as isolated, the primary clip becomes the
     * placeholder; otherwise it becomes the secure clip in slot 1. Listeners are told only when
     * needUpdate is true.
     */
    private void updateClipDataForIsolateEvent(String pkgName, boolean needUpdate) {
        if (DataIsolation.isIsolated(DataIsolation.Event.ISOLATE_EVENT_PASTEBOARD_IN,
                pkgName)) {
            SandboxLog.info(TAG, "updateClipDataForIsolateEvent needIsolateForEvent, ture");
            setPlaceholderClip();
        } else {
            SandboxLog.info(TAG, "updateClipDataForIsolateEvent needIsolateForEvent, false");
            mPrimaryClip = mSystemClipData[1];
        }

        if (needUpdate) {
            notifyListeners();
        }
    }

    /**
     * Reads from Intent clip data where VersionUtils says it is supported, else from the
     * parcelable extra. It must match the branch writeClipData took on the sender.
     */
    @SuppressLint("NewApi")
    public static ClipData readClipDataFromIntent(Intent data) {
        if (com.garsadex.sdk.sandbox.common.utils.VersionUtils.isIntentClipDataSupported()) {
            return data.getClipData();
        }
        return (ClipData) data.getParcelableExtra(EXTRA_CLIPDATA);
    }

    /**
     * check if the clip is wrapped clip data.
     *
     * @param clipData original clip data
     * @return  if is wrapped clip data
     */
    private boolean isInterceptedClipData(ClipData clipData) {
        if (clipData == null) {
            SandboxLog.warning(TAG, "isInterceptedClipData clipdata is null");
            return false;
        }

        if (clipData.getItemCount() < 1) {
            return false;
        }

        ClipData.Item item = clipData.getItemAt(0);
        if (item == null) {
            return false;
        }

        Intent intent = item.getIntent();
        if (intent == null) {
            return false;
        }

        // Only the cut-copy marker counts here, so a latest-marked full copy returns false.
        return intent.getBooleanExtra(KEY_INTERCEPTEDCLIPDATA, false);
    }

    /**
     * Adopts a system clip as the latest system clip and the primary clip, unless it is null or a
     * cut intercepted copy. Listeners are not notified.
     */
    private void updateClipData(ClipData clipData) {
        if (clipData == null) {
            SandboxLog.info(TAG, "handleMessage clipData is null: ");
            return;
        }
        if (isInterceptedClipData(clipData)) {
            SandboxLog.info(TAG, "handleMessage isInterceptedClipData:" + true
                    + " " + clipData);
            return;
        }

        mSystemClipData[0] = clipData;
        mLatest = 0;
        mPrimaryClip = mSystemClipData[0];
        SandboxLog.info(TAG, "updateClipData success " + clipData);
    }

    /**
     * Caches types only for names that match fields declared on IClipboardA. For an overloaded
     * name, the entry ends up with whichever overload getDeclaredMethods lists last. A failure
     * leaves the map partly filled or empty, and the fallback then builds empty argument arrays.
     */
    private void extractIClipboardMethods() {
        try {
            SandboxLog.info(TAG, "extractIClipboardMethods called");
            Class clipboardClass = Class.forName("android.content.IClipboard");
            Method[] methods = clipboardClass.getDeclaredMethods();

            Class clipboardAClass = IClipboard.IClipboardA.class;
            Field[] fields = clipboardAClass.getDeclaredFields();
            for (Field field : fields) {
                mIClipboardFieldNames.add(field.getName());
            }

            for (Method method : methods) {
                String methodName = method.getName();
                if (!mIClipboardFieldNames.contains(methodName)) {
                    continue;
                }
                mIClipboardMethodTypes.put(methodName, method.getParameterTypes());
                SandboxLog.info(TAG, "extractIClipboardMethods name: "
                        + methodName + ", types:"
                        + Arrays.asList(method.getParameterTypes()).toString());
            }
        } catch (Exception e) {
            SandboxLog.warn(TAG, "generateIClipboardClass failed", "", e);
        }
    }

    /**
     * call default IClipboard method by reflection.
     *
     * @param methodName methodName
     * @param args       args
     * @return result
     */
    private Object callDefaultMethod(String methodName, Object... args) {
        Object result = null;
        try {
            SandboxLog.info(TAG, "callDefaultIClipboardMethod called, methodName: "
                    + methodName);
            Class clipboardClass = Class.forName("android.content.IClipboard");
            Class[] methodTypes = mIClipboardMethodTypes.get(methodName);
            RefMethod<Object> method = new RefMethod<Object>(clipboardClass, methodTypes, methodName);
            // Exceptions are logged and give null, so callers see the same value for failure as
            // for a null return.
            result = method.call(mClipboard, args);
        } catch (Exception e) {
            SandboxLog.warn(TAG, "occur exception", "", e);
        }
        return result;
    }

    /**
     * generate default IClipboard method params.
     *
     * @param methodName methodName
     * @param clipData   clipData
     * @param pkgName    pkgName
     * @return Object[]
     */
    private Object[] generateDefaultArgs(String methodName, ClipData clipData, String pkgName) {
        Object[] args = new Object[0];
        try {
            Class[] paramsTypes = mIClipboardMethodTypes.get(methodName);
            if (paramsTypes == null || paramsTypes.length == 0) {
                SandboxLog.info(TAG, "methodName " + methodName + " has no params");
                return args;
            }

            args = new Object[paramsTypes.length];
            boolean havePassPackage = false;
            for (int i = 0; i < paramsTypes.length; i++) {
                // isAssignableFrom(String.class) is true for String, CharSequence and Object
                // parameters alike. The first such parameter gets pkgName, or this app's package
                // when pkgName is empty, and later ones get an empty string. For example, types
                // (String, String, int) become {package, "", mUid}.
                if (paramsTypes[i].isAssignableFrom(String.class)) {
                    if (!havePassPackage) {
                        havePassPackage = true;
                        args[i] = mPackageName;

                        if (!TextUtils.isEmpty(pkgName)) {
                            args[i] = pkgName;
                        }
                    } else {
                        args[i] = "";
                    }
                } else if (paramsTypes[i].isAssignableFrom(ClipData.class)) {
                    args[i] = clipData;
                } else if (paramsTypes[i].isAssignableFrom(int.class)) {
                    // Every int parameter receives mUid.
                    args[i] = mUid;
                } else if (paramsTypes[i]
                                   .isAssignableFrom(IOnPrimaryClipChangedListener.class)) {
                    args[i] = mPrimaryClipChangedListener;
                } else if (paramsTypes[i].isAssignableFrom(Long.class)) {
                    args[i] = 0;
                } else if (paramsTypes[i].isAssignableFrom(Boolean.class)) {
                    // A parameter type matching none of these branches keeps a null slot.
                    args[i] = false;
                }
            }
            SandboxLog.info(TAG, "generateDefaultIClipboardArgs " + methodName + ": " + Arrays.toString(args));
        } catch (Exception exception) {
            SandboxLog.warn(TAG, "generateDefaultIClipboardArgs exception", "", exception);
            return new Object[0];
        }
        return args;
    }

    /**
     * Removes one occurrence; a listener that was never added is ignored.
     */
    private void removeListener(IOnPrimaryClipChangedListener listener) {
        SandboxLog.debug(TAG, "removePrimaryClipChangedListener");
        synchronized (mPrimaryClipListeners) {
            mPrimaryClipListeners.remove(listener);
        }
    }

    /**
     * Same as extractPackageName, kept as a second entry point.
     */
    public static String getPackageNameFromIntent(Intent data) {
        return extractPackageName(data);
    }

    /**
     * Mirror of readClipDataFromIntent; returns the same intent it was given.
     */
    @SuppressLint("NewApi")
    public static Intent writeClipData(Intent data, ClipData clip) {
        if (com.garsadex.sdk.sandbox.common.utils.VersionUtils.isIntentClipDataSupported()) {
            data.setClipData(clip);
        } else {
            data.putExtra(EXTRA_CLIPDATA, clip);
        }
        return data;
    }

    /**
     * Same as readClipDataFromIntent, so a null intent isn't accepted here either.
     */
    public static ClipData getClipDataFromIntent(Intent data) {
        return readClipDataFromIntent(data);
    }

    /**
     * Gives null when the clip has no items; a null clip isn't accepted.
     */
    private ClipData.Item getFirstItem(ClipData clip) {
        ClipData.Item firstItem = null;
        if (clip.getItemCount() > 0) {
            firstItem = clip.getItemAt(0);
        }
        return firstItem;
    }

    /**
     * Same as writeClipData; the peer broadcasts use it to attach the clip.
     */
    public static Intent addClipData(Intent data, ClipData clip) {
        return writeClipData(data, clip);
    }
}
