/*
 * Relays topic and content messages between processes of one app, using a broadcast with a fixed
 * action and category. The constructor sets up the native side, then registers a listener with the
 * shared receiver manager. The sender stamps each broadcast with its process id, a main-process
 * flag and a native-issued flag. The listener passes a message on only after the package, flag and
 * sender checks succeed. Messages from the main process run in every other process, child messages
 * run only in the main process, and a process ignores its own broadcasts.
 */
package com.garsadex.sdk.entry;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.text.TextUtils;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.base.receiver.SFCommonReceiverManager;
import com.garsadex.sdk.utils.ProcessCompat;
import com.garsadex.sdk.utils.SFLogN;

/**
 * 多进程消息同步
 * <p>
 * 此类在构造时自动注册多进程消息接收，即无需app再调用其他方法，此类自己便接收多进程消息。<br>
 */
public class SFMultiProcessesEntry {
	public static final String TAG = "SFMultiProcessesEntry";
	/**
	 * 多进程消息action
	 */
	public static final String ACTION_MULTI_PROCESS_PRO = "com_garsadex_action_multi_process_pro";

	/**
	 * mutli process common receiver category
	 */
	public static final String CATEGORY_MULTI_PROCESS_PRO = "com_garsadex_category_multi_process_pro";

	/**
	 * 多进程的消息topic
	 */
	public static final String INTENT_KEY_TOPIC = "key_topic";

	/**
	 * 多进程的消息content
	 */
	public static final String INTENT_KEY_CONTENT = "key_content";

	/**
	 * 多进程的进程名
	 */
	public static final String INTENT_KEY_PROCESS_NAME = "key_process_name";

	/**
	 * 多进程的进程Id
	 */
	public static final String INTENT_KEY_PROCESS_ID = "key_process_id";

	/**
	 * 多进程的是否主进程发送广播
	 */
	public static final String INTENT_KEY_SEND_FROM_MAIN_PROCESS = "key_send_from_main_process";

	/**
	 * 多进程的encodeFlag标识
	 */
	public static final String INTENT_KEY_SEND_ENCODE_FLAG = "key_send_encode_flag";


	/**
	 * The listener rejects, in this order: a null intent, a package other than this app, an empty
	 * flag, a flag the native side refuses, and the process's own broadcast.
	 */
	public final SFCommonReceiverManager.SFCommonReceiverListener mSFCommonReceiverListener = new SFCommonReceiverManager.SFCommonReceiverListener() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				SFLogN.warn2(TAG, "onReceive failed.", "intent is null");
				return;
			}
			final String action = intent.getAction();
			final String processName = intent.getStringExtra(INTENT_KEY_PROCESS_NAME);
			// A missing id becomes -1, which never equals a real pid, so such an intent counts as
			// coming from another process.
			final int processId = intent.getIntExtra(INTENT_KEY_PROCESS_ID, -1);
			final String encodeFlag = intent.getStringExtra(INTENT_KEY_SEND_ENCODE_FLAG);

			String callPackageName = intent.getPackage();
			SFLogN.info(TAG, "onReceive action:" + action + " processName:" + processName + " processId:" + processId + "  callPackageName: " + callPackageName);
			if (!TextUtils.equals(context.getPackageName(), callPackageName)) {
				SFLogN.info(TAG, "callPackage is not equals:" + callPackageName);
				return;
			}
			if (TextUtils.isEmpty(encodeFlag)) {
				SFLogN.info(TAG, "encodeFlag is empty");
				return;
			}
			if (!isBroadcastFlag(mNativePtr, encodeFlag)) {//广播被篡改
				SFLogN.info(TAG, "encodeFlag is error:" + encodeFlag);
				return;
			}
			// Comparing pids stops a process from acting on its own broadcast, which it also
			// receives.
			if (processId != Process.myPid()) {//非自己发送的广播
				final boolean sendFromMainProcess = intent.getBooleanExtra(INTENT_KEY_SEND_FROM_MAIN_PROCESS, false);
				final String topic = intent.getStringExtra(INTENT_KEY_TOPIC);
				final String content = intent.getStringExtra(INTENT_KEY_CONTENT);
				SFLogN.info(TAG, "onReceive action:" + action + " sendFromMainProcess:" + sendFromMainProcess + " topic:" + topic);
				if (sendFromMainProcess) {//主进程发送
					doMultiProcessesAction(topic, content);
				} else {//子进程发送，且自己是主进程，则也执行
					// For example, when a child broadcasts topic T, the main process runs T and
					// another child drops it.
					if (ProcessCompat.isMainProcess(context)) {
						doMultiProcessesAction(topic, content);
					} else {
						SFLogN.info(TAG, "onReceive action:" + action + ", child process can not do child broadcast");
						return;
					}
				}
			} else {
				SFLogN.info(TAG, "onReceive action:" + action + ", broadcast sent by oneself, do nothing");
				return;
			}
		}
	};

	/**
	 * The constructor sets this before registering the receiver, so the listener's flag check
	 * never reads an unset handle.
	 */
	public final long mNativePtr;

	/**
	 * @param nativePtr native指针
	 */
	public SFMultiProcessesEntry(long nativePtr) {
		mNativePtr = nativePtr;
		// Native setup runs before registration, so incoming messages find the native side already
		// initialized.
		initNative(nativePtr);
		registerMultiProcessesReceiver();
	}

	private void ensureNativePtr() {
		if (mNativePtr == 0) {
			throw new RuntimeException("native引用为空! 可能原因\n1.您未初始化(请初始化)\n2.初始化失败(检查初始化时传入参数是否正确)");
		}
	}

	private void registerMultiProcessesReceiver() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_MULTI_PROCESS_PRO);
		intentFilter.addCategory(CATEGORY_MULTI_PROCESS_PRO);

		SFCommonReceiverManager.getInstance().registerReceiver(intentFilter, mSFCommonReceiverListener);
		SFLogN.info(TAG, "registerMultiProcessesReceiver done");
	}

	native private void initNative(long nativePtr);

	native private void doMultiProcessesActionNative(long nativePtr, String topic, String content);

	/**
	 * 执行多进程消息
	 *
	 * @param topic   消息topic
	 * @param content 消息content
	 * @see #doMultiProcessesActionNative(long, String, String)
	 */
	private void doMultiProcessesAction(String topic, String content) {
		// A zero handle throws here, so a message that arrives without a native instance never
		// reaches native code.
		ensureNativePtr();
		doMultiProcessesActionNative(mNativePtr, topic, content);
	}

	native private boolean isBroadcastFlag(long nativePtr, String encodeFlag);

	/**
	 * 发送多进程广播
	 *
	 * @param topic   消息主题
	 * @param content 消息内容
	 */
	private void sendMultiProcessesBroadcast(String topic, String content) {
		// Without the app context no broadcast can be built, so a null context aborts with an
		// exception.
		final Context context = GarsadexCore.getContext();
		if (context == null) {
			throw new NullPointerException("sendOnlineMsg context null");
		}
		SFLogN.info(TAG, "sendMultiProcessesBroadcast call, will sendBroadcast.");
		final Intent intent = new Intent();
		intent.setAction(ACTION_MULTI_PROCESS_PRO);
		intent.addCategory(CATEGORY_MULTI_PROCESS_PRO);
		intent.putExtra(INTENT_KEY_TOPIC, topic);
		intent.putExtra(INTENT_KEY_CONTENT, content);
		intent.putExtra(INTENT_KEY_PROCESS_NAME, ProcessCompat.getProcessName());
		intent.putExtra(INTENT_KEY_PROCESS_ID, Process.myPid());
		// Receivers read this to decide whether a child's message may run in their process.
		intent.putExtra(INTENT_KEY_SEND_FROM_MAIN_PROCESS, ProcessCompat.isMainProcess(context));
		// The receiving side checks this value with isBroadcastFlag before acting.
		intent.putExtra(INTENT_KEY_SEND_ENCODE_FLAG, getBroadcastEncodeFlag(mNativePtr));
		// Limiting delivery to this app's package matches the receiver's package check, which
		// drops intents that lack it.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	native private String getBroadcastEncodeFlag(long nativePtr);
}
