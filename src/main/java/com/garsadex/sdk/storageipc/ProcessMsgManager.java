/*
 * Passes string messages between processes of the same app by broadcast and hands each received
 * one to native code. sendProcessMsg broadcasts the message with the current SDK type attached.
 * The static receiver, once registered with registerProcessMsgReceiver, drops broadcasts whose
 * type is unknown or differs from the current SDK's, and forwards nonempty messages to
 * notifyNativeProcessListener. Because the receiver is a single static instance,
 * unregisterProcessMsgReceiver removes the same object that was registered earlier.
 */
package com.garsadex.sdk.storageipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.SFSecuritySDKFactory;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.sdk.device.utils.RomUtils;
import com.garsadex.sdk.utils.SFLogN;

public class ProcessMsgManager {

    public static final BroadcastReceiver processMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing extra falls back to SDK_TYPE_UNKNOWN's integer, so broadcasts without
                // a type are rejected by the check below.
                SFSDKType sfsdkType = SFSDKType.valueOf(intent.getIntExtra("key_sfsdk_type", SFSDKType.SDK_TYPE_UNKNOWN.intValue()));
                SFSDKType currentSdkType = SFSecuritySDKFactory.getInstance().getSecuritySDK().getSdkType();

                // 只处理与当前SDK类型相同的广播
                if (sfsdkType == SFSDKType.SDK_TYPE_UNKNOWN || sfsdkType != currentSdkType) {
                    SFLogN.info("ProcessMessageManager",
                            "sfsdkType is unknown or not same with currentSdkType, ignore this broadcast. sfsdkType:" + sfsdkType + "  currentSdkType:" +
                                    currentSdkType);
                    return;
                }

                String msg = intent.getStringExtra("com_garsadex_process_msg_key");
                // Empty or missing messages are dropped without reaching native code.
                if (!TextUtils.isEmpty(msg)) {
                    SFLogN.info("ProcessMessageManager",
                            "ProcessMessageManager onReceive");
                    ProcessMsgManager.notifyNativeProcessListener(msg);
                }
            }
        }
    };

    public static void registerProcessMsgReceiver() {
        Context context = GarsadexCore.getContext();
        // Registering, sending and unregistering all require GarsadexCore's context to be set
        // first; otherwise they throw.
        if (context == null) {
            throw new NullPointerException("ProcessMessageManager registerProcessMsgReceiver context null");
        }

        // The action must equal the one set in sendProcessMsg, and the intent's category must be
        // one the filter lists, so both strings have to change together.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com_garsadex_process_msg_action");
        intentFilter.addCategory("com_garsadex_process_msg_catagory");
        SFLogN.info("ProcessMessageManager",
                "registerProcessMsgReceiver done");
        // The receiver is not exported: the flag keeps other apps out from Android 13, the
        // signature-level permission of the manifest before it. Only broadcasts from this app
        // reach it, which matches the package set in sendProcessMsg.
        String permission = context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
        // With a null scheduler Android runs onReceive on the main thread; the two branches differ
        // only in the export flag.
        if (RomUtils.checkVersionAboveAndroid10()) {
            context.registerReceiver(processMsgReceiver, intentFilter, permission, null, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(processMsgReceiver, intentFilter, permission, null);
        }
    }


    /**
     * The package set on the intent limits delivery to this app's receivers. Every process that
     * registered the receiver and runs the same SDK type gets msg, including the sender if it
     * registered.
     */
    public static void sendProcessMsg(String msg) {
        Context context = GarsadexCore.getContext();
        if (context == null) {
            throw new NullPointerException("ProcessMessageManager sendProcessMsg context null");
        }

        Intent intent = new Intent();
        intent.setAction("com_garsadex_process_msg_action");
        intent.addCategory("com_garsadex_process_msg_catagory");
        intent.setPackage(context.getPackageName());
        intent.putExtra("com_garsadex_process_msg_key", msg);
        // The sender's SDK type travels with the message so that receivers of another SDK type
        // ignore it.
        intent.putExtra("key_sfsdk_type", SFSecuritySDKFactory.getInstance().getSecuritySDK().getSdkType().intValue());
        context.sendBroadcast(intent);
        SFLogN.info("ProcessMessageManager",
                "ProcessMessageManager sendProcessMsg call");
    }

    public static void unregisterProcessMsgReceiver() {
        Context context = GarsadexCore.getContext();
        if (context == null) {
            throw new NullPointerException("ProcessMessageManager registerProcessMsgReceiver context null");
        }

        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered; the exception is caught and only logged, so calling this twice does not
        // throw.
        try {
            SFLogN.info("ProcessMessageManager",
                    "unregisterProcessMsgReceiver done");
            context.unregisterReceiver(processMsgReceiver);
        } catch (Exception e) {
            SFLogN.warn("ProcessMessageManager",
                    "unregisterProcessMsgReceiver ignore");
        }
    }

    /**
     * Implemented in native code; the library defining it must be loaded before a message arrives,
     * or the call throws UnsatisfiedLinkError.
     */
    public static native void notifyNativeProcessListener(String msg);

}
