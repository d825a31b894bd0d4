/*
 * Replaces the hooked app's view of the Android clipboard with a local primaryClip. That clip is
 * fed from the real system clipboard and from a "secure clipboard" that apps holding a common
 * permission share by broadcast. Calls to the clipboard service reach defaultInvoke through the
 * handler added in initBusiness. Reads are answered from primaryClip, while writes update
 * primaryClip, go to the system clipboard (possibly as a truncated, marked copy) and may be
 * broadcast to peers. Construction runs init, which detects the binder method shapes, seeds the
 * cache, asks peers for their secure data, registers four receivers and then listens for system
 * clipboard changes. Bits of clipConfig.getMode() choose the behavior: 1 lets copies out
 * unchanged, 2 mirrors system changes, 4 broadcasts copies, and 8 checks DataIsolation before
 * showing secure data.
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
import android.os.Handler;
import android.os.IInterface;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.garsadex.sdk.device.utils.RomUtils;
import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.base.mirror.clip.IClipboard;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.common.utils.DataIsolation;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class DefaultClipBusiness extends com.garsadex.sdk.sandbox.common.BaseBusiness {

    /**
     * Returns the first item's text, or null when the clip has no items or that item holds no
     * text; clipCopy itself must not be null.
     */
    private CharSequence getFirstText(ClipData clipCopy) {
        ClipData.Item firstItem = getFirstItem(clipCopy);
        return firstItem != null ? firstItem.getText() : null;
    }

    /**
     * Reads the extra written by putPackageNameIntoIntent; gives null for a null intent or when
     * the extra is absent.
     */
    public static String getPackageNameFromIntent(Intent intent) {
        if (intent == null) {
            com.garsadex.sdk.sandbox.log.SandboxLog.warning("DefaultClipBusiness", "getPackageNameFromIntent failed, reason: intent is null");
            return null;
        }
        return intent.getStringExtra("extra_packagename");
    }

    /**
     * @see DefaultClipBusiness#writeClipData(Intent, ClipData)
     * @see DefaultClipBusiness#readClipData(Intent)
     */
    private static final String EXTRA_CLIPDATA = "extra_clipdata";

    /**
     * Boolean extra set on the Intent of every item built by interceptClipData, so that
     * isInterceptedClipData can recognise this class's own writes when the system reports them
     * back.
     */
    private static final String EXTRA_INTERCEPTED_CLIPDATA = "is_interceptedClipData";
    private static final String ACTION_REQUEST_SECURE_CLIPBOARD_DATA = "com.garsadex.action.ACTION_REQUEST_SECURE_CLIPBOARD_DATA";
    /**
     * Prefixed with the requesting app's package name, so each requester gets its own respond
     * action and only its respondReceiver matches the reply.
     */
    private static final String ACTION_RESPOND_SECURE_CLIPBOARD_DATA_SUFFIX = ".action.ACTION_RESPOND_SECURE_CLIPBOARD_DATA";
    private static final String ACTION_SECURE_CLIPBOARD_CHANGED = "com.garsadex.action.ACTION_SECURE_CLIPBOARD_CHANGED";
    private static final String ACTION_SWITCH_TO_H5 = "com.garsadex.action.ACTION_SECURE_CLIPBOARD_SWITCH_TO_H5";
    // Signature-level permission of the manifest: only apps signed alike send or receive the secure clipboard
    private static final String PERMISSION_SECURE_CLIPBOARD = "com.garsadex.permission.SECURE_CLIPBOARD";
    /**
     * Extra on the request naming the action the answering peer must broadcast back.
     */
    private static final String EXTRA_RESPOND_ACTION = "extra_respond_action";
    private static final String EXTRA_PACKAGE_NAME = "extra_packagename";
    /**
     * Carries the responder's latestSource, so the requester learns whether the system clip or the
     * secure clip was copied last.
     */
    private static final String EXTRA_LATEST = "extra_latest";
    private static final String TAG = "DefaultClipBusiness";

    // Index into clipCache and value of latestSource
    private static final int SOURCE_SYSTEM = 0;
    private static final int SOURCE_SECURE = 1;

    /**
     * Set once by getInstance.
     */
    public static DefaultClipBusiness sInstance = null;
    public com.garsadex.sdk.sandbox.hook.clipboard.ClipboardHook hookManager;
    public Context context;
    public String packageName;
    public int userId;
    /**
     * Binder proxy of the real clipboard service, called only through the IClipboard mirrors.
     */
    public IInterface clipboardManager;
    /**
     * Indexed by SOURCE_SYSTEM and SOURCE_SECURE; holds the last clip seen from each source, and
     * either slot may be null.
     */
    public ClipData[] clipCache = new ClipData[]{null, null};
    public int latestSource = 0;

    /**
     * The clip every hooked read returns; null means the app sees an empty clipboard.
     */
    public ClipData primaryClip = null;
    /**
     * Package id of the app that produced the cached secure clip, as read from the incoming
     * broadcast; DataIsolation checks it before the clip is shown.
     */
    public String latestCopiedSecureApp;

    /**
     * Chosen once by detectClipboardApi. The C form takes a package and a user id, B takes no
     * package, and A, used when neither flag applies, takes the package only.
     */
    public boolean supportsClipboardC;
    public boolean supportsGetPrimaryClipB;
    public boolean supportsHasPrimaryClipB;
    /**
     * Guarded by its own monitor; notifyClipListeners copies it before dispatching.
     */
    public final List<IOnPrimaryClipChangedListener> clipListeners = new ArrayList<>();

    /**
     * Gate for the secure-data handshake: respondReceiver accepts only the first answer after
     * requestSecureClipData clears it, and requestReceiver answers peers only once it is true.
     */
    public boolean receivedSecureData = false;

    /**
     * Handles a peer's answer to requestSecureClipData and stores the peer's secure clip, its
     * source app and which source was copied last.
     */
    public final BroadcastReceiver respondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!receivedSecureData && intent != null) {
                receivedSecureData = true;
                clipCache[SOURCE_SECURE] = extractClipData(intent);
                latestCopiedSecureApp = getPackageNameFromIntent(intent);
                // Falls back to the current latestSource when the peer sent no value.
                latestSource =
                        intent.getIntExtra(EXTRA_LATEST,
                                latestSource);
                com.garsadex.sdk.sandbox.log.SandboxLog.info(TAG, "Clipboard Init Done,mLatest: "
                        + latestSource + ",mLatestCopiedSecureApp: " + latestCopiedSecureApp);
                // Only a secure clip copied last, with mode bit 8 set, is shown at start-up;
                // notify is false because this runs while the app's clipboard state is first being
                // built.
                if (latestSource == SOURCE_SECURE
                        && (clipConfig.getMode() & 8) != 0) {
                    updateClipDataForIsolateEvent(latestCopiedSecureApp, false);
                }
            }
        }
    };

    /**
     * Answers other apps' requests with this app's secure clip, but only once this app holds
     * secure data itself.
     */
    public final BroadcastReceiver requestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Answer the request with the secure clipboard data held by this app
            if (receivedSecureData && intent != null) {
                // Aborting the ordered broadcast stops lower-priority peers from also answering,
                // so the requester gets one reply, from the first holder reached.
                abortBroadcast();
                String respondAction = intent.getStringExtra(EXTRA_RESPOND_ACTION);
                // With no respond action there is nowhere to reply, though the broadcast has
                // already been aborted.
                if (TextUtils.isEmpty(respondAction)) {
                    return;
                }
                Intent respond = new Intent(respondAction);
                putClipData(respond, clipCache[SOURCE_SECURE]);
                putPackageName(respond, latestCopiedSecureApp);
                respond.putExtra(EXTRA_LATEST, latestSource);
                // Sent with the permission, so only receivers holding it get the clip.
                DefaultClipBusiness.this.context.sendBroadcast(respond, PERMISSION_SECURE_CLIPBOARD);
            }
        }
    };

    /**
     * Runs when a peer's setPrimaryClip broadcast a copy under mode bit 4, and marks secure data
     * as held so this app can answer later requests. Without bit 8 only the cache changes, and
     * primaryClip keeps its value until another event copies it in.
     */
    public final BroadcastReceiver secureChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            com.garsadex.sdk.sandbox.log.SandboxLog.info(TAG, "Secure Clipboard Changed: " + SandboxManager.getContext().getPackageName());
            receivedSecureData = true;
            clipCache[SOURCE_SECURE] = extractClipData(intent);
            latestSource = SOURCE_SECURE;
            latestCopiedSecureApp = getPackageNameFromIntent(intent);
            if ((clipConfig.getMode() & 8) != 0) {
                updateClipDataForIsolateEvent(latestCopiedSecureApp, true);
            }
        }
    };

    /**
     * Acts only in an H5 app. With bit 8 set it re-applies the isolation check to the cached
     * secure clip and notifies; otherwise it shows the last system clip without notifying.
     */
    public final BroadcastReceiver switchToH5Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            com.garsadex.sdk.sandbox.log.SandboxLog.info(TAG, "onReceive: switch to H5 app ");
            if (ConfigManager.isH5App()) {
                if ((clipConfig.getMode() & 8) != 0) {
                    updateClipDataForIsolateEvent(latestCopiedSecureApp, true);
                } else {
                    primaryClip = clipCache[SOURCE_SYSTEM];
                }
            }
        }
    };

    /**
     * Built with no looper argument, so it binds to the looper of the thread that constructs this
     * object; binder callbacks from clipChangedListener are moved onto that thread as message 1.
     */
    @SuppressLint("HandlerLeak")
    public final Handler clipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                com.garsadex.sdk.sandbox.log.SandboxLog.info(TAG, "System Clipboard Changed");
                ClipData clipData = getSystemClipData();
                // A marked clip was written by setPrimaryClip through interceptClipData. Skipping
                // it keeps primaryClip as the full clip the app copied rather than the truncated
                // copy, and leaves latestSource unchanged.
                if (isInterceptedClipData(clipData)) {
                    com.garsadex.sdk.sandbox.log.SandboxLog.info(TAG, "handleMessage isInterceptedClipData:true " + clipData);
                    return;
                }
                clipCache[SOURCE_SYSTEM] = clipData;
                latestSource = SOURCE_SYSTEM;
                // Without bit 2 the cache is updated, but the app does not see copies made outside
                // it.
                if ((clipConfig.getMode() & 2) != 0) {
                    primaryClip = clipCache[SOURCE_SYSTEM];
                    notifyClipListeners();
                }
            }
        }
    };

    /**
     * Registered with the system clipboard by startSystemClipboardMonitor; it only posts a
     * message, so no state is touched on the binder thread.
     */
    public final IOnPrimaryClipChangedListener.Stub clipChangedListener = new IOnPrimaryClipChangedListener.Stub() {
        @Override
        public void dispatchPrimaryClipChanged() throws android.os.RemoteException {
            clipHandler.sendEmptyMessage(1);
        }
    };

    /**
     * Creates the single instance lazily under the class lock; a hookManager passed on later calls
     * is ignored.
     */
    public static DefaultClipBusiness getInstance(com.garsadex.sdk.sandbox.hook.clipboard.ClipboardHook hookManager) {
        synchronized (DefaultClipBusiness.class) {
            if (sInstance == null) {
                sInstance = new DefaultClipBusiness(hookManager);
            }
        }

        return sInstance;
    }

    /**
     * Field initializers run before the constructor body wherever they appear in the source, so
     * clipConfig is already set when init reads its mode.
     */
    public com.garsadex.sdk.sandbox.config.ClipboardConfig clipConfig =
            (com.garsadex.sdk.sandbox.config.ClipboardConfig) ConfigManager
                    .getConfig("clipboard");

    public DefaultClipBusiness(com.garsadex.sdk.sandbox.hook.clipboard.ClipboardHook hookManager) {
        this.hookManager = hookManager;
        // init registers receivers and a system listener, so every construction adds another set
        // of them.
        init();

    }

    /**
     * Reads the live system clipboard using the form found by detectClipboardApi: C first, then
     * B's getPrimaryClip, then A. Any failure, including a missing method, is logged and yields
     * null.
     */
    private ClipData getSystemClipData() {
        try {
            if (supportsClipboardC) {
                return IClipboard.IClipboardC.getPrimaryClip.call(clipboardManager, packageName, userId);
            }

            if (supportsGetPrimaryClipB) {
                return IClipboard.IClipboardB.getPrimaryClip.call(clipboardManager);
            }

            return IClipboard.IClipboardA.getPrimaryClip.call(clipboardManager,
                    packageName);
        } catch (Exception e) {
            com.garsadex.sdk.sandbox.log.SandboxLog.error(TAG, "Get SystemClipboard Data Failed", e);
            return null;
        }
    }

    /**
     * The app always sees its own copy at once: primaryClip takes the full clip and listeners are
     * notified before any system write.
     */
    public void setPrimaryClip(ClipData clip, String callingPackage) {
        com.garsadex.sdk.sandbox.log.SandboxLog.debug(TAG, "setPrimaryClip");
        primaryClip = clip;
        notifyClipListeners();
        // Bit 1 clear means restricted copying. With copyLength > 0 the system gets a truncated,
        // marked copy; with copyLength ≤ 0 nothing is written to the system clipboard. For
        // example, copyLength 5 and "HelloWorld" writes "Hello".
        if ((clipConfig.getMode() & 1) == 0) {
            synchronized (this) {
                int clipboardLimit = clipConfig.getCopyLength();
                if (clipboardLimit > 0) {
                    ClipData tmp = interceptClipData(clip);
                    try {
                        if (supportsClipboardC) {
                            IClipboard.IClipboardC.setPrimaryClip.call(clipboardManager,
                                    tmp, callingPackage, userId);
                        } else if (supportsHasPrimaryClipB) {
                            IClipboard.IClipboardB.setPrimaryClip.call(clipboardManager, tmp);
                        } else {
                            IClipboard.IClipboardA.setPrimaryClip.call(clipboardManager,
                                    tmp, callingPackage);
                        }
                    } catch (Exception e) {
                        com.garsadex.sdk.sandbox.log.SandboxLog.error(TAG, "setPrimaryClip Failed", e);
                    }
                }

            }
        } else {
            // Bit 1 set: the clip goes to the system unchanged. The system listener then fires,
            // and unless the clip already carries the marker, clipHandler stores it as the system
            // source.
            try {
                if (supportsClipboardC) {
                    IClipboard.IClipboardC.setPrimaryClip.call(clipboardManager, clip, callingPackage, userId);
                } else if (supportsHasPrimaryClipB) {
                    IClipboard.IClipboardB.setPrimaryClip.call(clipboardManager, clip);
                } else {
                    IClipboard.IClipboardA.setPrimaryClip.call(clipboardManager, clip, callingPackage);
                }
            } catch (Exception e) {
                com.garsadex.sdk.sandbox.log.SandboxLog.error(TAG, "setPrimaryClip Failed", e);
            }
        }

        // Bit 4 sends peers the full, untruncated clip, tagged with ConfigManager.getPackageId();
        // their secureChangedReceiver stores that tag as latestCopiedSecureApp.
        if ((clipConfig.getMode() & 4) != 0) {
            Intent broadcast = new Intent(ACTION_SECURE_CLIPBOARD_CHANGED);
            writeClipData(broadcast, clip);
            putPackageNameIntoIntent(broadcast, ConfigManager.getPackageId());
            context.sendBroadcast(broadcast, PERMISSION_SECURE_CLIPBOARD);
        }
    }

    /**
     * The package argument is ignored; every caller gets the same primaryClip.
     */
    public ClipData getPrimaryClip(String pkg) {
        com.garsadex.sdk.sandbox.log.SandboxLog.debug(TAG, "getPrimaryClip");
        return primaryClip;
    }

    private ClipDescription getPrimaryClipDescription(String callingPackage) {
        return this.primaryClip != null ? this.primaryClip.getDescription() : null;
    }

    /**
     * A ClipData with no items counts as no clip.
     */
    public boolean hasPrimaryClip(String pkg) {
        com.garsadex.sdk.sandbox.log.SandboxLog.debug(TAG, "hasPrimaryClip");
        return primaryClip != null && primaryClip.getItemCount() > 0;
    }

    private void addPrimaryClipChangedListener(IOnPrimaryClipChangedListener listener,
                                               String callingPackage) {
        com.garsadex.sdk.sandbox.log.SandboxLog.debug(TAG, "addPrimaryClipChangedListener");
        synchronized (this.clipListeners) {
            this.clipListeners.add(listener);
        }
    }

    private void removePrimaryClipChangedListener(IOnPrimaryClipChangedListener listener) {
        com.garsadex.sdk.sandbox.log.SandboxLog.debug(TAG, "removePrimaryClipChangedListener");
        synchronized (this.clipListeners) {
            this.clipListeners.remove(listener);
        }
    }

    /**
     * Registers respondReceiver on this package's own respond action before asking, so an early
     * answer is not missed. It then sends the request as an ordered broadcast, which lets the
     * first peer that answers abort it.
     */
    private void requestSecureClipData() {
        String respondAction = context.getPackageName() + ACTION_RESPOND_SECURE_CLIPBOARD_DATA_SUFFIX;
        IntentFilter respondFilter = new IntentFilter(respondAction);

        // The overload with a flag marks the receiver as exported so other apps' broadcasts reach
        // it; the older overload takes no flags.
        if (RomUtils.checkVersionAboveAndroid10()) {
            context.registerReceiver(respondReceiver, respondFilter, PERMISSION_SECURE_CLIPBOARD, null, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(respondReceiver, respondFilter, PERMISSION_SECURE_CLIPBOARD, null);
        }

        // Cleared before the request is sent, so the first answer to this request is accepted.
        receivedSecureData = false;
        Intent request = new Intent(ACTION_REQUEST_SECURE_CLIPBOARD_DATA);
        request.putExtra(EXTRA_RESPOND_ACTION, respondAction);
        context.sendOrderedBroadcast(request, null);
    }

    private void init() {
        context = SandboxManager.getContext();
        packageName = context.getPackageName();
        clipboardManager = SandboxManager.getBaseClipBoardManager();
        // On Android uid = userId * 100000 + appId, so a uid of 1010123 gives user 10.
        userId = context.getApplicationInfo().uid / 100000;
        // Must run before any system call, since the flags pick the binder method form.
        detectClipboardApi();

        // Seeds the system slot; primaryClip stays null here unless bit 2 is set.
        clipCache[SOURCE_SYSTEM] = getSystemClipData();
        latestSource = SOURCE_SYSTEM;
        if ((clipConfig.getMode() & 2) != 0) {
            primaryClip = clipCache[SOURCE_SYSTEM];
        }
        // The request goes out before requestReceiver is registered. Because requestSecureClipData
        // has just cleared receivedSecureData, this instance would not answer a request with empty
        // data anyway.
        requestSecureClipData();

        Random random = new Random(System.currentTimeMillis());
        IntentFilter requestFilter = new IntentFilter(ACTION_REQUEST_SECURE_CLIPBOARD_DATA);
        // Priority is drawn from 0 to 999 with a clock seed, so which peer is reached first for a
        // request varies from process to process.
        requestFilter.setPriority(random.nextInt(1000));

        if (RomUtils.checkVersionAboveAndroid10()) {
            context.registerReceiver(requestReceiver, requestFilter, PERMISSION_SECURE_CLIPBOARD, null, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(requestReceiver, requestFilter, PERMISSION_SECURE_CLIPBOARD, null);
        }

        IntentFilter changedFilter = new IntentFilter(ACTION_SECURE_CLIPBOARD_CHANGED);
        if (RomUtils.checkVersionAboveAndroid10()) {
            context.registerReceiver(secureChangedReceiver, changedFilter, PERMISSION_SECURE_CLIPBOARD, null, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(secureChangedReceiver, changedFilter, PERMISSION_SECURE_CLIPBOARD, null);
        }

        IntentFilter h5Filter = new IntentFilter(ACTION_SWITCH_TO_H5);
        if (RomUtils.checkVersionAboveAndroid10()) {
            context.registerReceiver(switchToH5Receiver, h5Filter, PERMISSION_SECURE_CLIPBOARD, null, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(switchToH5Receiver, h5Filter, PERMISSION_SECURE_CLIPBOARD, null);
        }
        // Registered last, once the caches and receivers are in place, so clipHandler never runs
        // against half-built state.
        startSystemClipboardMonitor();
    }

    /**
     * Probes each binder method form by existence. When C exists the B flags stay false. An
     * exception from a probe leaves its flag false, and A is the fallback, which has no probe.
     */
    private void detectClipboardApi() {
        try {
            supportsClipboardC = IClipboard.IClipboardC.hasPrimaryClip.isExist();
            if (supportsClipboardC) {
                return;
            }
        } catch (Exception e) {
            // Try another clipboard API level
        }

        try {
            supportsGetPrimaryClipB = IClipboard.IClipboardB.getPrimaryClip.isExist();
        } catch (Exception e) {
            // Try another clipboard API level
        }

        try {
            supportsHasPrimaryClipB = IClipboard.IClipboardB.hasPrimaryClip.isExist();
        } catch (Exception e) {
            // Try another clipboard API level
        }
    }

    /**
     * A failure here is only logged; after that, system clipboard changes never reach clipHandler.
     */
    private void startSystemClipboardMonitor() {
        try {
            if (supportsClipboardC) {
                IClipboard.IClipboardC.addPrimaryClipChangedListener.call(clipboardManager,
                        clipChangedListener, packageName, userId);
            } else if (supportsHasPrimaryClipB) {
                IClipboard.IClipboardB.addPrimaryClipChangedListener.call(clipboardManager, clipChangedListener);
            } else {
                IClipboard.IClipboardA.addPrimaryClipChangedListener.call(clipboardManager,
                        clipChangedListener, packageName);
            }
        } catch (Exception e) {
            com.garsadex.sdk.sandbox.log.SandboxLog.error(TAG, "startSystemClipboardMonitor failed ", e);
        }
    }


    /**
     * clipData must not be null; a clip with no items gives null.
     */
    private ClipData.Item getFirstItem(ClipData clipData) {
        return clipData.getItemCount() > 0 ? clipData.getItemAt(0) : null;
    }

    /**
     * pkg is the app that produced the secure clip. If DataIsolation blocks pasting in from it,
     * refreshPrimaryClip replaces what the app sees; otherwise the cached secure clip is shown as
     * is.
     */
    private void updateClipDataForIsolateEvent(String pkg, boolean notify) {
        if (DataIsolation.isIsolated(DataIsolation.Event.ISOLATE_EVENT_PASTEBOARD_IN, pkg)) {
            com.garsadex.sdk.sandbox.log.SandboxLog.info(TAG, "updateClipDataForIsolateEvent needIsolateForEvent, ture");
            refreshPrimaryClip();
        } else {
            com.garsadex.sdk.sandbox.log.SandboxLog.info(TAG, "updateClipDataForIsolateEvent needIsolateForEvent, false");
            primaryClip = clipCache[SOURCE_SECURE];
        }
        if (notify) {
            notifyClipListeners();
        }
    }

    /**
     * With bit 2 the live system clip is shown in place of the blocked secure clip. Otherwise the
     * app gets a one-item plain-text clip holding ISOLATED_PASTE_TEXT.
     */
    private void refreshPrimaryClip() {
        if ((clipConfig.getMode() & 2) != 0) {
            primaryClip = getSystemClipData();
        } else {
            String label = com.garsadex.sdk.sandbox.common.text.SandboxText.ISOLATED_PASTE_TEXT;
            ClipData.Item contentItem = new ClipData.Item(label, null, null);
            primaryClip = new ClipData("text", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, contentItem);
        }
    }

    /**
     * Only the first item is checked, and an empty string counts as no text.
     */
    private boolean hasClipboardText(String callingPackage) {
        com.garsadex.sdk.sandbox.log.SandboxLog.debug(TAG, "hasClipboardText");
        if (primaryClip != null && primaryClip.getItemCount() > 0) {
            CharSequence text = primaryClip.getItemAt(0).getText();
            if (!TextUtils.isEmpty(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks from the clip to its first item, then to that item's Intent and its marker extra; any
     * missing step answers false.
     */
    private boolean isInterceptedClipData(ClipData clip) {
        if (clip == null) {
            com.garsadex.sdk.sandbox.log.SandboxLog.warning(TAG, "isInterceptedClipData clipdata is null");
            return false;
        }
        if (clip.getItemCount() < 1) {
            return false;
        }

        ClipData.Item firstItem = getFirstItem(clip);
        if (firstItem == null) {
            return false;
        }

        Intent intent = firstItem.getIntent();
        if (intent == null) {
            return false;
        }

        return intent.getBooleanExtra(EXTRA_INTERCEPTED_CLIPDATA, false);
    }

    /**
     * Copies the list under its lock and dispatches outside it, so a listener can add or remove
     * listeners during dispatch. A RemoteException from one listener is logged, the rest are still
     * called, and that listener stays in the list.
     */
    private void notifyClipListeners() {
        Object[] clipListener;
        synchronized (clipListeners) {
            if (clipListeners.size() <= 0) {
                return;
            }

            clipListener = clipListeners.toArray();
        }
        for (int i = 0; i < clipListener.length; i++) {
            try {
                ((IOnPrimaryClipChangedListener) clipListener[i]).dispatchPrimaryClipChanged();
            } catch (RemoteException e) {
                com.garsadex.sdk.sandbox.log.SandboxLog.error(TAG, "", e);

            }
        }
    }

    /**
     * Applies the same rule as setPrimaryClip's system write, but returns the result: the clip
     * unchanged with bit 1, a truncated marked copy with a positive copyLength, otherwise null.
     */
    public ClipData filterClipData(ClipData clip) {
        if ((clipConfig.getMode() & 1) == 0) {
            if (clipConfig.getCopyLength() > 0) {
                clip = interceptClipData(clip);
            } else {
                clip = null;
            }
        }
        return clip;
    }

    /**
     * Keeps only the first item's text; other items, any URI and the original label are dropped.
     * The result is one plain-text item labelled "text", and a clip with no items or no text
     * yields an item with null text.
     */
    private ClipData interceptClipData(ClipData clip) {
        if (clip == null) {
            com.garsadex.sdk.sandbox.log.SandboxLog.warning(TAG, "interceptClipData clipdata is null");
            return null;
        }
        CharSequence charSequence = getFirstText(clip);
        int clipMode;
        // Uses the same monitor as setPrimaryClip's write block, which already holds it when
        // calling here; Java monitors are reentrant.
        synchronized (this) {
            clipMode = clipConfig.getCopyLength();
        }
        // 长度截取
        if (clipMode > 0) {
            if (charSequence != null && charSequence.length() > clipMode) {
                charSequence = charSequence.subSequence(0, clipMode);
            }
        }
        // This Intent carries the marker that clipHandler later uses to ignore this write.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_INTERCEPTED_CLIPDATA, true);
        ClipData.Item contentItem = new ClipData.Item(charSequence, intent, null);
        ClipData ret = new ClipData("text", new String[]{
                ClipDescription.MIMETYPE_TEXT_PLAIN}, contentItem);
        return ret;
    }

    /**
     * Handles calls made to the hooked clipboard service.
     */
    private Object defaultInvoke(Object what, Method method, Object... args) {
        // Matches clipboard service methods by name. The package, when present, is args[1] for
        // setPrimaryClip and addPrimaryClipChangedListener and args[0] for the read methods;
        // otherwise this app's packageName is used.
        try {
            String methodName = method.getName();
            String defaultPackageName = packageName;
            com.garsadex.sdk.sandbox.log.SandboxLog.info(TAG, "defaultInvoke called " + methodName);

            if (methodName.equals("setPrimaryClip")) {
                String pkg = defaultPackageName;
                if (args.length >= 2) {
                    pkg = (String) args[1];
                }

                setPrimaryClip((ClipData) args[0], pkg);
                return null;
            } else if (methodName.equals("getPrimaryClip")) {
                String pkg = (args == null || args.length < 1) ? defaultPackageName : (String) args[0];
                ClipData clipData = getPrimaryClip(pkg);
                return clipData;

            } else if (methodName.equals("getPrimaryClipDescription")) {
                String pkg = (args == null || args.length < 1) ? defaultPackageName : (String) args[0];
                Object obj = getPrimaryClipDescription(pkg);
                return obj;

            } else if (methodName.equals("hasPrimaryClip")) {
                String pkg = (args == null || args.length < 1) ? defaultPackageName : (String) args[0];
                return hasPrimaryClip(pkg);

            } else if (methodName.equals("addPrimaryClipChangedListener")) {
                String pkg = defaultPackageName;
                if (args.length >= 2) {
                    pkg = (String) args[1];
                }

                addPrimaryClipChangedListener((IOnPrimaryClipChangedListener) args[0], pkg);
                return null;
            } else if (methodName.equals("removePrimaryClipChangedListener")) {
                // There is no return here, so after the local removal the call also goes on to
                // MethodHandler.invoke below.
                removePrimaryClipChangedListener((IOnPrimaryClipChangedListener) args[0]);

            } else if (methodName.equals("hasClipboardText")) {
                String pkg = (args == null || args.length < 1) ? defaultPackageName : (String) args[0];
                return hasClipboardText(pkg);

            } else if (methodName.equals("UpdateClipboardDB")) {
                // Do nothing
                return null;

            } else if (methodName.equals("addData")) {
                // Drop the data
                return null;
            } else if (methodName.equals("getData")) {
                // Return an empty list
                return Collections.EMPTY_LIST;
            }

            // Every method not matched above is passed to MethodHandler.invoke.
            return com.garsadex.sdk.sandbox.hook.handler.MethodHandler.invoke(what, method, args);
        } catch (Throwable t) {
            // Any throwable, including a ClassCastException from an argument of an unexpected
            // type, reaches the hooked caller as is.
            throw sneakyThrow(t);
        }
    }

    @Override
    public void initBusiness() {
        if (hookManager != null) {
            hookManager.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {
                @Override
                public boolean isEnabled() {
                    return clipConfig.isMethodEnable(getMethodName());
                }

                @Override
                public Object handleCall(Object what, Method method, Object... args) {

                    return defaultInvoke(what, method, args);
                }

                @Override
                public String getMethodName() {
                    return "hook_all";
                }
            });
        }
    }

    /**
     * @see DefaultClipBusiness#EXTRA_CLIPDATA
     * @see android.content.Intent#getClipData()
     */
    @SuppressLint("NewApi")
    public static Intent writeClipData(Intent intent, ClipData clipData) {
        // readClipData applies the same VersionUtils check, so it looks in the same place this
        // method stored the clip.
        if (com.garsadex.sdk.sandbox.common.utils.VersionUtils.isIntentClipDataSupported()) {
            intent.setClipData(clipData);
        } else {
            intent.putExtra(EXTRA_CLIPDATA, clipData);
        }
        return intent;
    }

    /**
     * @see DefaultClipBusiness#EXTRA_CLIPDATA
     * @see android.content.Intent#getClipData()
     */
    @SuppressLint("NewApi")
    public static ClipData readClipData(Intent intent) {
        // Gives null when the clip is absent from the place the check selects.
        return com.garsadex.sdk.sandbox.common.utils.VersionUtils.isIntentClipDataSupported() ? intent.getClipData()
                : (ClipData) intent.getParcelableExtra(EXTRA_CLIPDATA);
    }

    /**
     * Same as readClipData; the receivers use this name.
     */
    public static ClipData extractClipData(Intent intent) {
        return readClipData(intent);
    }

    /**
     * Returns null for a null intent instead of throwing.
     */
    public static Intent putPackageNameIntoIntent(Intent intent, String pkg) {
        if (intent == null) {
            com.garsadex.sdk.sandbox.log.SandboxLog.warning(TAG, "putPackageNameIntoIntent failed, reason: intent is null");
            return null;
        }

        return intent.putExtra(EXTRA_PACKAGE_NAME, pkg);
    }

    public static Intent putClipData(Intent intent, ClipData clipData) {
        return writeClipData(intent, clipData);
    }

    public static Intent putPackageName(Intent intent, String pkg) {
        return putPackageNameIntoIntent(intent, pkg);
    }

    public static String getIntentPackageName(Intent intent) {
        return getPackageNameFromIntent(intent);
    }

    // Rethrows checked exceptions from reflective calls unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(t) so the compiler
        // sees the branch end.
        throw (T) thrown;
    }
}
