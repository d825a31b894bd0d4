/*
 * Acts as the single entry point the app calls into a security SDK. It owns one inner
 * SFSecuritySDK built for the current server type (SDP or VPN). It remembers the app's listeners,
 * options and whitelists, and hooks its own adapter listeners onto each inner SDK, and those
 * adapters forward events to the app, often on the main thread. A primary login normalizes and
 * checks the address, then stores the auth state. It then either probes the server type and
 * rebuilds the inner SDK, or selects a line, or authenticates at once, and the async results come
 * back into startAuthFlow. initSDK must run before any login, and auth failures pass through
 * dispatchAuthFailed, which also resets the saved server state.
 */
package com.garsadex.sdk;

import android.app.KeyguardManager;
import android.content.Context;
import com.garsadex.sdk.utils.SPUtil;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.garsadex.sdk.Internal.DeviceSecret;
import com.garsadex.sdk.base.ISFSecuritySDKWrapper;
import com.garsadex.sdk.base.SFAuthMode;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFCommonHttpsRequestListener;
import com.garsadex.sdk.base.SFErrorCode;
import com.garsadex.sdk.base.SFGenericNotification;
import com.garsadex.sdk.base.SFGenericNotificationListener;
import com.garsadex.sdk.base.SFGetPswStrategyListener;
import com.garsadex.sdk.base.SFLineResultListener;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFLogoutType;
import com.garsadex.sdk.base.SFOnlineMessage;
import com.garsadex.sdk.base.SFOnlineResultListener;
import com.garsadex.sdk.base.SFOnlineState;
import com.garsadex.sdk.base.SFRegetRandCodeListener;
import com.garsadex.sdk.base.SFRegetSmsListener;
import com.garsadex.sdk.base.SFResetPasswordListener;
import com.garsadex.sdk.base.SFSDKExtras;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSDKOptions;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.sdk.base.SFSdkInitCheckListener;
import com.garsadex.sdk.base.SFSetSpaConfigListener;
import com.garsadex.sdk.base.SFTrustDeviceListener;
import com.garsadex.sdk.base.SFTunnelControlListener;
import com.garsadex.sdk.base.SFTunnelExitListener;
import com.garsadex.sdk.base.SFTunnelStatus;
import com.garsadex.sdk.base.SFTunnelStatusListener;
import com.garsadex.sdk.base.SFUploadLogListener;
import com.garsadex.sdk.base.interval.TunnelStatusListener;
import com.garsadex.sdk.base.receiver.SFCommonReceiverManager;
import com.garsadex.sdk.base.serverselector.ServerInfo;
import com.garsadex.sdk.device.DeviceIdCacheManager;
import com.garsadex.sdk.device.StoreInfoManager;
import com.garsadex.sdk.entry.SFLaunchEntry;
import com.garsadex.sdk.entry.SFLaunchInfo;
import com.garsadex.sdk.entry.SFServerSelector;
import com.garsadex.sdk.sandbox.business.file.jni.CryptoFilesManager;
import com.garsadex.sdk.utils.ProcessCompat;
import com.garsadex.sdk.utils.SFLogN;

import java.io.IOException;
import java.net.IDN;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Obtained only through getInstance. Most public methods and the routing helpers synchronize on
 * this instance, as do the logout and server-selection callbacks, so auth state and inner-SDK
 * replacement are serialized on one monitor.
 */
public class SFSecuritySDKWrapper implements ISFSecuritySDKWrapper {

	private static final String TAG = "SFMobileSecuritySDK";

	private Context appContext = null;// App上下文

	private SFSecuritySDK securitySDK = null; // 内部SDK

	/**
	 * Set only at the end of a completed initSDK, so the early return for a sub-process leaves it
	 * false and a later initSDK call is not rejected.
	 */
	private boolean bHasInit = false;

	/**
	 * Server type the current inner SDK was built for. It is changed by initSDK, by a
	 * server-selection result and by the re-init check callback.
	 */
	private SFSDKType sdkType = SFSDKType.SDK_TYPE_UNKNOWN;

	/**
	 * Type forced through initSDK flags. When it is anything but UNKNOWN, shouldSelectServer
	 * always returns false, so the type is never probed.
	 */
	private SFSDKType inputSdkType = SFSDKType.SDK_TYPE_UNKNOWN;

	private SFSDKMode sdkMode = null;

	/**
	 * Flags from initSDK with the main-process or sub-process bit already ORed in. They are reused
	 * unchanged each time the inner SDK is rebuilt.
	 */
	private int sdkFlags = 1;

	private Map<SFSDKExtras, String> sdkExtras = null;

	// 登录信息
	private String inputUrl = null; // 接入地址
	/**
	 * Held in memory only and set by a successful line selection. It is the address startAuthFlow
	 * passes for non-session logins, and it is cleared on auth failure or when server selection
	 * changes the type.
	 */
	private String lastInputUrl = null; // 上次接入地址
	private String authPath = null; // 接入路径
	private SFAuthMode authMode = SFAuthMode.Unknown;
	/**
	 * Chooses which of authType or authPath startAuthFlow uses. It is needed because routing may
	 * finish asynchronously after the starting method has returned.
	 */
	private boolean bIsTypeAuth = false; // 是否是基于认证方式的接口调用
	private SFAuthType authType = SFAuthType.AUTH_TYPE_UNKNOWN;
	/**
	 * Kept so that startAuthFlow can still send the credentials after async server or line
	 * selection completes.
	 */
	private Map<String, String> authParams = null; // 认证参数-authData

	/**
	 * Every option ever set is kept here, so reinitSecuritySDK can apply it again to a newly built
	 * inner SDK. A later value for the same key replaces the earlier one.
	 */
	private Map<SFSDKOptions, String> sdkOptions = new HashMap<>();

	// 白名单
	private String[] whiteAppList = null;
	/**
	 * Both arrays are stored by reference and replayed on each rebuild; setWhiteAppList replaces
	 * them and the getters return them.
	 */
	private String[] whiteSignatureList = null;
	/**
	 * Stored even while no inner SDK exists, and reapplied after each rebuild when it is
	 * non-empty.
	 */
	private String networkWhitelist = null;

	// listener
	private SFAuthResultListener authResultListener = null;
	private SFLaunchEntry.SFAppLaunchListener appLaunchListener = null;
	/**
	 * Registering the same listener twice keeps one entry, because a HashSet holds equal elements
	 * once, so that listener is called once per logout.
	 */
	private Set<SFLogoutListener> logoutListeners = new HashSet<>();
	private SFTunnelStatusListener tunnelStatusListener = null;
	private SFUploadLogListener uploadLogListener = null;
	private SFCommonHttpsRequestListener commonHttpsRequestListener = null;
	private SFTrustDeviceListener trustDeviceListener = null;
	private SFGenericNotificationListener notificationListener;

	/**
	 * At most one selector is in flight. startSelectServer and cancelAuth cancel and drop the
	 * previous one before going on.
	 */
	private SFServerSelector serverSelector = null;

	/**
	 * Set by onAuthSuccess and read once by onOnlineSuccess, which copies its server info onto the
	 * online result and then clears it.
	 */
	private SFBaseMessage authMessage = null;
	private com.garsadex.sdk.randcode.SdpRandCodeManager randCodeManager = null;
	private com.garsadex.sdk.auth.trustterminal.TrustTerminalManager trustTerminalManager = null;

	/**
	 * Bound to the main looper, so posted callbacks run on the app's UI thread whichever thread
	 * raised the event.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	// SFUploadLogListener实现
	private final SFUploadLogListener internalUploadLogListener = new SFUploadLogListener() {

		// Every upload-log event is posted to the main thread, even when the caller is already on
		// it, so the app always receives these events asynchronously. When the app set no
		// listener, the event is logged and dropped.
		@Override
		public void onUploadLog(final String uuid, final String errorCode, final String errorMsg, final String path) {
			if (uploadLogListener == null) {
				SFLogN.warn2(TAG, "onUploadLog failed", "UploadLogListener is null");
				return;
			}

			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					uploadLogListener.onUploadLog(uuid, errorCode, errorMsg, path);
				}
			});
		}

		@Override
		public void onUploadLogFail(final String uuid, final int progress, final String errMsg) {
			if (uploadLogListener == null) {
				SFLogN.warn2(TAG, "onUploadLogFail failed", "UploadLogListener is null");
				return;
			}

			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					uploadLogListener.onUploadLogFail(uuid, progress, errMsg);
				}
			});
		}

		@Override
		public void onUploadLogProgress(final String uuid, final int progress, final int size) {
			if (uploadLogListener == null) {
				SFLogN.warn2(TAG, "onUploadLogProgress failed", "UploadLogListener is null");
				return;
			}

			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					uploadLogListener.onUploadLogProgress(uuid, progress, size);
				}
			});
		}

		@Override
		public void onUploadLogStart(final String uuid) {
			if (uploadLogListener == null) {
				SFLogN.warn2(TAG, "onUploadLogStart failed", "UploadLogListener is null");
				return;
			}

			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					uploadLogListener.onUploadLogStart(uuid);
				}
			});
		}

		@Override
		public void onUploadLogSuccess(final String uuid) {
			if (uploadLogListener == null) {
				SFLogN.warn2(TAG, "onUploadLogSuccess failed", "UploadLogListener is null");
				return;
			}

			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					uploadLogListener.onUploadLogSuccess(uuid);
				}
			});
		}
	};

	private final SFLineResultListener lineResultListener = new SFLineResultListener() {

		@Override
		public void onSelectLineFailed(final SFBaseMessage error) {
			// Line-selection failure takes the same path as an auth failure, so the saved server
			// state is also reset unless a manager consumes the error.
			SFLogN.warn2(TAG, "onSelectLineFailed", "message: " + error);
			dispatchAuthFailed(error);
		}

		@Override
		public void onSelectLineSuccess(String url) {
			SFLogN.info(TAG, "onSelectLineSuccess, lineUrl: " + url);

			synchronized (this) {
				lastInputUrl = url;
			}
			// Starts the login with the line URL just stored. A later login to the same URL then
			// skips line selection, because shouldSelectLine finds it equal to lastInputUrl.
			startAuthFlow();
		}
	};

	// SFLogoutListener实现
	private final SFLogoutListener internalLogoutListener = new SFLogoutListener() {

		@Override
		public void onLogout(final SFLogoutType type, final SFBaseMessage message) {
			SFLogN.info(TAG, "onLogout:" + type);

			// The listeners are copied under the wrapper's lock, the one register and unregister
			// hold, so a listener may unregister during the callback without a
			// ConcurrentModificationException.
			final SFLogoutListener[] logoutCallbacks;
			synchronized (SFSecuritySDKWrapper.this) {
				if (logoutListeners.isEmpty()) {
					SFLogN.fatal("AUTH_LOGOUT_FLOW", "can not callback onLogout", "mLogoutListeners is null",
							"app will not receive logout result callback",
							"check registerLogoutListener has been called and param is not null");
					return;
				}

				logoutCallbacks = new SFLogoutListener[logoutListeners.size()];
				logoutListeners.toArray(logoutCallbacks);
			}
			for (int i = 0; i < logoutCallbacks.length; i++) {
				final SFLogoutListener listener = logoutCallbacks[i];
				SFLogN.info(TAG, "callback onLogout, listener: " + listener);
				// Each listener is called directly when the event arrives on the main thread,
				// otherwise one post is made per listener. Call order follows HashSet iteration,
				// not registration order.
				if (isOnMainThread()) {
					listener.onLogout(type, message);
				} else {
					mainHandler.post(new Runnable() {
						@Override public void run() {
							listener.onLogout(type, message);
						}
					});
				}
			}
		}
	};

	/**
	 * Success here is only recorded, not passed to the app. The app hears of a successful login
	 * from onlineCallback once the device is online.
	 */
	private final SFAuthResultListener authCallback = new SFAuthResultListener() {

		@Override
		public void onAuthFailed(final SFBaseMessage message) {
			SFLogN.info(TAG, "onAuthFailed:" + message.toString());
			dispatchAuthFailed(message);
		}

		@Override
		public void onAuthProgress(final SFAuthType type, final SFBaseMessage message) {
			SFLogN.info(TAG, "onAuthProgress:" + type);

			// The rand-code manager gets the progress event first, then the trust-terminal
			// manager. The first one to return true consumes it and the app listener is not
			// called.
			if (randCodeManager != null) {
				if (randCodeManager.handleAuthProgress(type, message)) {
					SFLogN.info(TAG, "onAuthProgress rand is consumer");
					return;
				}
			}
			if (trustTerminalManager != null) {
			    if (trustTerminalManager.dispatchAuthProgress(type, message)) {
                    SFLogN.info(TAG, "onAuthProgress trustTermianl is consumer");
                    return;
                }
            }

			if (authResultListener != null) {
				if (isOnMainThread()) {
					authResultListener.onAuthProgress(type, message);
				} else {
					mainHandler.post(new Runnable() {
						@Override public void run() {
							authResultListener.onAuthProgress(type, message);
						}
					});
				}
			} else {
				SFLogN.fatal("AUTH_LOGOUT_FLOW", "can not callback onAuthProgress", "mAuthResultListener is null",
						"app will not receive auth result callback",
						"check setAuthResultListener has been called and param is not null");
			}
		}

		@Override
		public void onAuthSuccess(SFBaseMessage message) {
			SFLogN.info(TAG, "onAuthSuccess:" + message.toString());
			authMessage = message;
		}
	};

	private final SFCommonHttpsRequestListener httpsRequestCallback = new SFCommonHttpsRequestListener() {

		@Override
		public void onRequestResult(final SFBaseMessage message) {
			SFLogN.info(TAG, "onRequestResult:" + message.toString());

			if (commonHttpsRequestListener != null) {
				// An error code of zero means success here, so the error text is blanked in place
				// on the same message object before the app sees it.
				if (message.mErrCode == 0L) {
					message.mErrStr = "";
				}

				// Forwarded on the thread that raised it, with no main-thread post.
				commonHttpsRequestListener.onRequestResult(message);
			} else {
				SFLogN.warn2(TAG, "onRequestResult do nothing", "mCommonHttpsRequestListener is null");
			}
		}

	};

	private final SFGenericNotificationListener notificationCallback = new SFGenericNotificationListener() {
		@Override
		public void onNotify(final SFGenericNotification notification) {
			SFLogN.info(TAG, "onNotify:" + notification);
			if (notificationListener != null) {
				// Forwarded directly on the calling thread. When no app listener is set, the event
				// is only logged.
				notificationListener.onNotify(notification);
			} else {
				SFLogN.warn2(TAG, "onNotify do nothing", "mNotificationListener is null");
			}
		}
	};

	private final SFOnlineResultListener onlineCallback = new SFOnlineResultListener() {

		@Override
		public void onOnlineFailed(final SFOnlineMessage error) {
			SFLogN.info(TAG, "onOnlineFailed:" + error.toString());
			// Online failure is treated as an auth failure, so it goes through the same
			// manager-consumption and state-reset path.
			dispatchAuthFailed(error);
		}

		@Override
		public void onOnlineSuccess(SFBaseMessage result) {
			SFLogN.info(TAG, "onOnlineSuccess");
			// Saves the entered address only after a successful login. On the next login
			// shouldSelectServer can then skip server probing for the same URL.
			if (TextUtils.isEmpty(inputUrl) != true) {
				saveLastInputUrl(inputUrl);
			}

			if (authResultListener != null) {
				// Moves the server info captured at auth success onto the online result, then
				// clears it so a stale value is not attached to a later login.
				if (authMessage != null) {
					result.mServerInfo = authMessage.mServerInfo;
					authMessage = null;
				}

				if (randCodeManager != null) {
					// Any rand-code dialog is closed before the app is told of success.
					randCodeManager.dismissDialog();
				}

				if (isOnMainThread()) {
					authResultListener.onAuthSuccess(result);
				} else {
					mainHandler.post(new Runnable() {
						@Override public void run() {
							authResultListener.onAuthSuccess(result);
						}
					});
				}
			} else {
				SFLogN.fatal("AUTH_LOGOUT_FLOW", "can not callback onAuthSuccess", "mAuthResultListener is null",
						"app will not receive auth success callback",
						"check setAuthResultListener has been called and param is not null");
			}
		}
	};

	private final SFLaunchEntry.SFAppLaunchListener appLaunchCallback = new SFLaunchEntry.SFAppLaunchListener() {

		@Override
		public void onAppLaunched(final SFLaunchInfo launchInfo) {
			// Passed on directly on the calling thread, with no main-thread post.
			if (appLaunchListener != null) {
				appLaunchListener.onAppLaunched(launchInfo);
			} else {
				SFLogN.warn2(TAG, "onAppLaunched do nothing", "mAppLaunchListener is null");
			}
		}
	};

	private final TunnelStatusListener tunnelStatusCallback = new TunnelStatusListener() {

		@Override
		public void onTunnelStatusChanged(final SFTunnelStatus status) {
			SFLogN.info(TAG, "onTunnelStatusChanged: " + status);
			if (tunnelStatusListener != null) {
				// Each tunnel event in this and the next two adapters is forwarded directly to the
				// one app tunnel listener. A tunnel exit is reported as onTunnelStoped and a start
				// finish as onTunnelStarted.
				tunnelStatusListener.onTunnelStatusChanged(status);
			} else {
				SFLogN.warn2(TAG, "onTunnelStatusChanged do nothing", "mTunnelStatusListener is null");
			}
		}
	};

	private final SFTunnelExitListener tunnelExitCallback = new SFTunnelExitListener() {

		@Override
		public void onTunnelExit() {
			SFLogN.info(TAG, "onTunnelExit");
			if (tunnelStatusListener != null) {
				tunnelStatusListener.onTunnelStoped();
			} else {
				SFLogN.warn2(TAG, "onTunnelExit do nothing", "mTunnelStatusListener is null");
			}
		}
	};

	private final SFTunnelControlListener tunnelControlCallback = new SFTunnelControlListener() {

		@Override
		public void onTunnelStartFinish(final SFBaseMessage error) {
			SFLogN.info(TAG,
					"onTunnelStartFinish, msg: " + error.mErrStr + ", errCode: " + error.mErrCode);
			if (tunnelStatusListener != null) {
				tunnelStatusListener.onTunnelStarted(error);
			} else {
				SFLogN.warn2(TAG, "onTunnelStartFinish do nothing", "mTunnelStatusListener is null");
			}
		}

		@Override
		public void onTunnelStopFinish(SFBaseMessage error) {
			// A stop-finish event is only logged and never reaches the app.
			SFLogN.info(TAG, "onTunnelStopFinish: " + error);
		}
	};

	private final SFSdkInitCheckListener sdkInitCheckCallback = new SFSdkInitCheckListener() {

		// A switch is accepted only for a known type that differs from the current one. The inner
		// SDK is rebuilt, and true tells the caller the state changed. The new type is persisted.
		@Override
		public boolean checkToReInitSDKAndOnline(final SFSDKType type) {
			boolean bReinitSecuritySDK = false;

			do {
				if (type == SFSDKType.SDK_TYPE_UNKNOWN) {
					SFLogN.info(TAG, "checkToReInitSDKAndOnline call, sdkType is unknown, can not re init." );
					break;
				}

				if (type == sdkType) {
					SFLogN.info(TAG, "checkToReInitSDKAndOnline call, sdkType is same with current sdk type, can not re init, sdkType:" + type);
					break;
				}

				bReinitSecuritySDK = true;
			} while (false);

			if (bReinitSecuritySDK) {
				// The old type is kept so reinitSecuritySDK sees two different types and tears
				// down the old inner SDK. For example, current VPN with callback SDP leads to
				// reinit(VPN, SDP), which destroys the VPN instance and builds an SDP one.
				SFSDKType temp = sdkType;
				sdkType = type;

				SFLogN.info(TAG, "checkToReInitSDKAndOnline call, will re init sdk and change online state.");
				reinitSecuritySDK(temp, sdkType);
				// Saves the new type so the next initSDK, when no type is forced, starts with it
				// instead of the SDP default.
				SFServerSelector.setLastServerType(sdkType);

				return true;
			}
			return false;
		}
	};

	private final SFTrustDeviceListener trustDeviceCallback = new SFTrustDeviceListener() {
		@Override
		public void onTrustDevice(SFBaseMessage message) {
			// With no app listener set, the event is dropped silently, unlike the other adapters,
			// which log it.
			if (trustDeviceListener != null) {
				trustDeviceListener.onTrustDevice(message);
			}
		}
	};

	// 单例
	private SFSecuritySDKWrapper() {

	}

	/**
	 * Every caller gets the same instance. It is created by the holder class on first use.
	 */
	public static SFSecuritySDKWrapper getInstance() {
		return InstanceHolder.get();
	}

	/**
	 * JVM class initialization creates INSTANCE once, when get is first called, without explicit
	 * locking.
	 */
	private static final class InstanceHolder {
		private static final SFSecuritySDKWrapper INSTANCE = new SFSecuritySDKWrapper();

		static SFSecuritySDKWrapper get() {
			return INSTANCE;
		}
	}

	/**
	 * Must run after every new SFSecuritySDK is built, because the adapters are attached to that
	 * instance only. The same init-check callback goes to both the online entry and the launch
	 * entry.
	 */
	private void registerListeners() {
		securitySDK.registerLineResultListener(lineResultListener);
		securitySDK.setAuthResultListener(authCallback);
		securitySDK.setLogoutListener(internalLogoutListener);
		securitySDK.setOnlineListener(onlineCallback);
		securitySDK.getLaunchEntry().setAppLaunchListener(appLaunchCallback);
		securitySDK.getTunnelEntry().setTunnelStateListener(tunnelStatusCallback);
		securitySDK.getTunnelEntry().setTunnelExitListener(tunnelExitCallback);
		securitySDK.getTunnelEntry().setTunnelControlListener(tunnelControlCallback);
		securitySDK.getOnlineEntry().setSFSdkInitCheckListener(sdkInitCheckCallback);// 设置onlineCheckCallback回调，检查是否需要重新初始化和上线
		securitySDK.getLaunchEntry().setSFSdkInitCheckListener(sdkInitCheckCallback);// 设置onlineCheckCallback回调，检查是否需要重新初始化和上线
		securitySDK.setUploadLogListener(internalUploadLogListener);
		securitySDK.setCommonHttpsRequestListener(httpsRequestCallback);
		securitySDK.setGenericNotificationListener(notificationCallback);
		securitySDK.setTrustDeviceListener(trustDeviceCallback);
	}

	/**
	 * Null-guarded because destroyInnerSdk calls it whether or not an inner SDK currently exists.
	 */
	private void unregisterListeners() {
		if (securitySDK != null) {
			securitySDK.unRegisterLineResultListener(lineResultListener);
			securitySDK.setAuthResultListener(null);
			securitySDK.setLogoutListener(null);
			securitySDK.setOnlineListener(null);
			securitySDK.getLaunchEntry().setAppLaunchListener(null);
			securitySDK.getOnlineEntry().setSFSdkInitCheckListener(null);
			securitySDK.setUploadLogListener(null);
			securitySDK.setCommonHttpsRequestListener(null);
		}
	}

	private String getLastInputUrl() {
		// Read from persistent preferences with "" as the default, so the value survives process
		// restarts. A stored value that is not a String yields null.
		Object o = SPUtil.get("SP_LAST_SERVER_INPUT_URL", "");
		if (o instanceof String) {
			return (String) o;
		} else {
			return null;
		}
	}

	private void saveLastInputUrl(String inputUrl) {
		SPUtil.put("SP_LAST_SERVER_INPUT_URL", inputUrl);
	}

	private boolean isOnMainThread() {
		// Compares the looper's thread with the current thread, and the adapters use the result to
		// decide between a direct call and a main-thread post.
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	/**
	 * Maps the two type bits to a server type. For example, only the SDP bit gives SDK_TYPE_SDP,
	 * only the VPN bit gives SDK_TYPE_VPN, and both or neither give SDK_TYPE_UNKNOWN.
	 */
	private synchronized SFSDKType parseInputServerType(int flags) {
		SFSDKType sdkType= SFSDKType.SDK_TYPE_UNKNOWN;

		boolean isEndPoint = (flags & 0x20000) != 0; // SDP类型标记
		boolean isGateWay = (flags & 0x10000) != 0; // VPN类型标记

		if(isEndPoint && isGateWay) {
			SFLogN.info(TAG, "The VPN and SDP types are set simultaneously, so inputServerType is reset to SDK_TYPE_UNKNOWN");
		}
		else if(isEndPoint) {
			sdkType=SFSDKType.SDK_TYPE_SDP;
		}
		else if(isGateWay) {
			sdkType=SFSDKType.SDK_TYPE_VPN;
		}

		SFLogN.info(TAG, "inputServerType is " + sdkType);

		return sdkType;
	}

	/**
	 * 按服务器类型创建内部SDK，类型变化时先销毁旧的内部SDK
	 */
	private synchronized void reinitSecuritySDK(SFSDKType lastServerType, SFSDKType currentServerType) {
		SFLogN.info(TAG, "init SecuritySDK lastType:" + lastServerType + ",currentType:" + currentServerType);

		// An existing instance of the same type is kept as it is. Otherwise the cached device and
		// store info and all registered receivers are cleared before the old inner SDK is
		// destroyed.
		if (securitySDK != null) {
			if (lastServerType == currentServerType) {
				SFLogN.info(TAG, "init SecuritySDK lastType and currentType are equal");
				return;
			}

			SFLogN.info(TAG, "init SecuritySDK lastType and currentType are not equal，destroy last inner sdk");
			StoreInfoManager.getInstance().clearCache();
			DeviceIdCacheManager.getInstance().clearCache();
			SFCommonReceiverManager.getInstance().unregisterAllReceiver();
			destroyInnerSdk();
		}

		SFLogN.info(TAG, "mSdkMode: " + sdkMode + "  mSdkFlags: " + sdkFlags);
		// Order matters here. The new instance is handed to the factory, initialized with the
		// saved mode, flags and extras, given the adapter listeners, and only then are options and
		// whitelists replayed onto it.
		securitySDK = new SFSecuritySDK();
		SFSecuritySDKFactory.getInstance().updateSecuritySDK(securitySDK);
		securitySDK.initSDK(appContext, currentServerType, sdkMode, sdkFlags, sdkExtras);
		registerListeners();

		// 恢复已设置的选项与白名单
		if (!sdkOptions.isEmpty()) {
			// Options set before this rebuild, or for an earlier inner SDK, are reapplied so a
			// change of server type does not lose them.
			for (Map.Entry<SFSDKOptions, String> entry : sdkOptions.entrySet()) {
				securitySDK.setOption(entry.getKey(), entry.getValue());
			}
		}

		if (whiteAppList != null || whiteSignatureList != null) {
			securitySDK.setWhiteAppList(whiteAppList, whiteSignatureList);
		}

		if (!TextUtils.isEmpty(networkWhitelist)) {
			securitySDK.setNetworkWhitelist(networkWhitelist);
		}
	}

	private void destroyInnerSdk(){
		// Most adapter listeners are detached first, so callbacks raised while cancelling and
		// uninitializing are not forwarded to the app through them.
		unregisterListeners();

		cancelServerSelector();// 取消 server select 请求

		// 释放SDK对象
		synchronized (this)
		{
			if (securitySDK != null) {
				// The field is cleared before cancel and unInit run, so code reading securitySDK
				// during teardown sees null rather than the instance being torn down.
				SFSecuritySDK securitySDKTemp = securitySDK;
				securitySDK = null;
				securitySDKTemp.cancel();
				securitySDKTemp.unInit();
			}
		}
	}

	private void cancelServerSelector() {
		// Cancels the pending request and releases the selector, then nulls the field so a second
		// call does nothing.
		if (serverSelector != null) {
			serverSelector.cancel();
			serverSelector.destoryInstance();
			serverSelector = null;
		}
	}

	/**
	 * 主认证方法(基于认证方式认证)
	 */
	private synchronized void startPrimaryAuthByType(final String url, final SFAuthType type, final Map<String, String> params, final SFAuthMode mode) {
		String mobileUrl = normalizeUrl(url);
		if (!isValidUrl(mobileUrl)) {
			SFLogN.error2(TAG, "startPrimaryAuth failed", "invalid url");
			dispatchAuthFailed(new SFBaseMessage(SFErrorCode.SF_ERROR_ADDRESS_FORMAT.value(),
					"接入地址格式有误", ""));
			return;
		}

		SFLogN.info(TAG, "startPrimaryAuth called, authType:" + type);

		inputUrl = mobileUrl;
		authType = type;
		authParams = params;
		authMode = mode;
		bIsTypeAuth = true;

		// Routing happens in three steps: probe the server type when it is unknown or the address
		// changed; else run line selection when the address differs from the last selected line;
		// else authenticate at once.
		if (shouldSelectServer()) {// 选路
			SFLogN.info(TAG, "startSelectServer now");
			startSelectServer(mobileUrl);
		} else if (shouldSelectLine(mobileUrl)) { //简化选路
			SFLogN.info(TAG, "startSelectLine now");
			startSelectLine(mobileUrl);
		} else {
			startAuthFlow();
		}
	}

	/**
	 * 主认证方法(基于认证路径认证)
	 */
	private synchronized void startPrimaryAuthByPath(final String url, final String authPath,
													 final Map<String, String> authData, final SFAuthMode mode) {
		// Same flow as startPrimaryAuthByType, but the login is identified by a path instead of an
		// auth type, and bIsTypeAuth is set to false.
		String mobileUrl = normalizeUrl(url);
		if (!isValidUrl(mobileUrl)) {
			SFLogN.error2(TAG, "startPrimaryAuth failed", "invalid url");
			dispatchAuthFailed(
					new SFBaseMessage(SFErrorCode.SF_ERROR_ADDRESS_FORMAT.value(), "接入地址格式有误", ""));
			return;
		}

		SFLogN.info(TAG, "startPrimaryAuth called, path:" + authPath);

		inputUrl = mobileUrl;
		this.authPath = authPath;
		authParams = authData;
		authMode = mode;
		bIsTypeAuth = false;

		if (shouldSelectServer()) {// 选路
			SFLogN.info(TAG, "startSelectServer now");
			startSelectServer(mobileUrl);
		} else if (shouldSelectLine(mobileUrl)) { //简化选路
			SFLogN.info(TAG, "startSelectLine now");
			startSelectLine(mobileUrl);
		} else {
			startAuthFlow();
		}
	}

	private synchronized void startAuthFlow() {
		// Session login passes the entered URL and the decrypted session. The other logins pass
		// lastInputUrl, the line chosen by line selection.
		if (bIsTypeAuth && authType == SFAuthType.AUTH_TYPE_SESSION) {
			securitySDK.startSessionAuth(inputUrl, authParams.get("svpn_session"));
		} else if (bIsTypeAuth) {
			securitySDK.getAuthEntry().startPrimaryAuth(lastInputUrl, authType, authParams, authMode);
		} else {
			securitySDK.getAuthEntry().startPrimaryAuth(lastInputUrl, authPath, authParams, authMode);
		}
	}

	/**
	 * 是否需要选路
	 */
	private synchronized boolean shouldSelectServer() {
		// 只有当初始化时没有指定服务器类型的情况下才进行选路
		if(inputSdkType != SFSDKType.SDK_TYPE_UNKNOWN){
			// A type forced at init means the inner SDK is already the right kind, so probing is
			// never done.
			SFLogN.info(TAG, "should not SelectServer, mInputSdkType is " + inputSdkType);
			return false;
		}

		// 规则：如果上次输入地址和此次一致，就不需要进行选路
		String tempLastUrl = getLastInputUrl();
		if (sdkType != SFSDKType.SDK_TYPE_UNKNOWN && TextUtils.equals(inputUrl,tempLastUrl) == true) {// 两者相等
			SFLogN.info(TAG, "should not SelectServer, lastInputUrl equal currentInputUrl" );
			return false;
		}

		SFLogN.info(TAG, "shouldSelectServer called");
		return true;
	}

	/**
	 * 是否需要选择线路
	 */
	private synchronized boolean shouldSelectLine(String inputUrl) {
		// Line selection is skipped only when a previous line selection stored exactly this
		// address. An empty or null lastInputUrl always leads to selection.
		if (TextUtils.isEmpty(lastInputUrl) == false && lastInputUrl.equals(inputUrl)) {
			return false;
		}
		SFLogN.info(TAG, "shouldSelectLine:" + inputUrl);
		return true;
	}

	private synchronized void startSelectLine(final String url) {
		SFLogN.info(TAG, "startSelectLine called, inputUrl: " + url);
		// The result arrives through lineResultListener, which either fails the login or stores
		// the line and calls startAuthFlow.
		securitySDK.getLineEntry().startSelectLine(url);
	}

	private synchronized void startSelectServer(final String url) {
		cancelServerSelector();

		serverSelector = SFServerSelector.create(url, new SFServerSelector.Callback() {
			@Override
			public void onResult(final SFBaseMessage error, final ServerInfo serverInfo) {
				synchronized (SFSecuritySDKWrapper.this) {
					// A missing result or an UNKNOWN type counts as failure and is reported with
					// the selector's own error message.
					if (serverInfo == null || serverInfo.type == SFSDKType.SDK_TYPE_UNKNOWN) {
						SFLogN.error2(TAG, "start SelectServer failed", error.toString());
						dispatchAuthFailed(error);
						return;
					}

					// The old type is kept for the reinit comparison below.
					final SFSDKType tempServerType = sdkType;
					// 连接到指定的服务器再认证
					sdkType = serverInfo.type;
					SFServerSelector.setLastServerType(sdkType);
					// 规则：如果SDK类型不相同，就将保存上次输入的接入地址变量置空。
					saveLastInputUrl(url);
					if (tempServerType != sdkType) {
						// A line chosen against the other server type does not apply to the new
						// one, so it is dropped. That forces line selection below.
						lastInputUrl = null;
					}

					SFLogN.info(TAG,
							"start SelectServer onResult called, mSdkType:" + sdkType + ",url:" + url + ",lastSdkType: " + SFServerSelector.getLastServerType());

					// Rebuilds the inner SDK only when the type changed. Otherwise the existing
					// instance and its listeners are kept.
					reinitSecuritySDK(tempServerType, sdkType);

					// Uses the selector's returned address for line selection, not the one the
					// user entered.
					if (shouldSelectLine(serverInfo.inputUrl)) { //简化选路
						startSelectLine(serverInfo.inputUrl);
					} else {
						startAuthFlow();
					}
				}
			}
		});

		if (serverSelector != null) {
			// Runs only when create returned a selector; otherwise no result callback will arrive
			// for this login.
			serverSelector.execute(15);
		}
	}

	/**
	 * 检查spa种子是否存在
	 *
	 * @param url 接入地址
	 */
	public static boolean isSpaSeedExist(String url) {
		// Static and delegated straight to the inner SDK class, so it can be called before
		// initSDK.
		SFLogN.info(TAG, "isSpaSeedExist called, url: " + url);
		return SFSecuritySDK.isSpaSeedExist(url);
	}

	/**
	 * 设置spa配置
	 */
	public static void setSpaConfig(String config, SFSetSpaConfigListener listener) {
		SFLogN.info(TAG, "setSpaConfig called");
		SFSecuritySDK.setSpaConfig(config, listener);
	}

	/**
	 * 二次认证
	 *
	 * @param authType 认证方式
	 * @param authData 认证数据
	 */
	@Override
	public synchronized void doSecondaryAuth(SFAuthType authType, Map<String, String> authData) {
		SFLogN.info(TAG, "doSecondaryAuth called, authType: " + authType);

		if (securitySDK == null) {
			SFLogN.warn2(TAG, "doSecondaryAuth called failed", "internal sdk is not initialized");
			return;
		}

		// Continues the login that is in progress. It does nothing, apart from a log line, when no
		// inner SDK exists.
		securitySDK.getAuthEntry().doSecondaryAuth(authType, authData);
	}

	/**
	 * 取消认证过程
	 */
	@Override
	public synchronized void cancelAuth() {
		SFLogN.info(TAG, "cancelAuth called");

		// Stops server probing first, then line selection, then the inner SDK's own work.
		cancelServerSelector();

		if (securitySDK != null) {
			securitySDK.getLineEntry().cancel();
			securitySDK.cancel();
		}
	}

	/**
	 * 密码登录认证
	 *
	 * @param url      接入地址
	 * @param userName 用户名
	 * @param password 密码
	 */
	@Override
	public void startPasswordAuth(String url, String userName, String password) {
		// Credentials travel under the svpn_name and svpn_password keys, and startAuthFlow passes
		// them on unchanged.
		Map<String, String> authData = new HashMap<>();
		authData.put("svpn_name", userName);
		authData.put("svpn_password", password);

		startPrimaryAuthByType(url, SFAuthType.AUTH_TYPE_PASSWORD, authData, SFAuthMode.LoginAuth);
	}

	/**
	 * 证书登录认证
	 *
	 * @param url          接入地址
	 * @param certPath     证书路径
	 * @param certPassword 证书密码
	 */
	@Override
	public void startCertAuth(String url, String certPath, String certPassword) {
		Map<String, String> authData = new HashMap<>();
		authData.put("svpn_cert_path", certPath);
		authData.put("svpn_cert_password", certPassword);

		startPrimaryAuthByType(url, SFAuthType.AUTH_TYPE_CERTIFICATE, authData, SFAuthMode.LoginAuth);
	}

	/**
	 * 独有钉钉登录认证
	 *
	 * @param url      接入地址
	 * @param authData 认证数据
	 */
	@Override
	public void startExclusiveDingTalkAuth(String url, Map<String, String> authData) {
		SFLogN.info(TAG, "startExclusiveDingTalkAuth called");
		startPrimaryAuthByType(url, SFAuthType.AUTH_TYPE_EXDINGTALK, authData, SFAuthMode.LoginAuth);
	}

	/**
	 * 忘记密码预认证
	 * @param url
	 */
	@Override
	public void startPrimaryForgetPwdAuth(String url) {
		// Starts the forgot-password pre-auth with no data. It uses a fresh empty map, so
		// authParams is never null for this mode.
		startPrimaryAuthByType(url, SFAuthType.AUTH_TYPE_FORGET_PWD_PRE, new HashMap<>(), SFAuthMode.ForgetPwdAuth);
	}

	/**
	 * 主认证短信预认证
	 * @param url
	 * @param phone
	 */
	@Override
	public void startPrimarySmsAuth(String url,  String phone) {
		Map<String, String> authData = new HashMap<>();
		// The phone number travels under sms_phone for the SMS pre-auth step.
		authData.put("sms_phone", phone);
		startPrimaryAuthByType(url, SFAuthType.AUTH_TYPE_PRIMARY_SMS_PRE, authData, SFAuthMode.PrimarySmsAuth);
	}

	/**
	 * 钉钉第3方凭证免密登录
	 *
	 * @param url      接入地址
	 * @param authData 认证数据
	 */
	@Override
	public void startThirdAuth(String url, Map<String, String> authData) {
		// Uses the fixed login path below, with the caller's data passed through unchanged.
		startPrimaryAuthByPath(url, "/por/login_dingtalk.csp", authData, SFAuthMode.LoginAuth);
	}

	/**
	 * 基于认证路径的主认证
	 *
	 * @param url         接入地址
	 * @param authPath    认证路径
	 * @param userContent userContent
	 */
	@Override
	public void startPrimaryAuth(String url, String authPath, String userContent) {
		Map<String, String> authData = new HashMap<>();
		// A null user content is sent as an empty string, so the key is always present.
		if (userContent == null) {
			userContent = "";
		}
		authData.put("kAuthKeyUserContentData", userContent);

		startPrimaryAuthByPath(url, authPath, authData, SFAuthMode.LoginAuth);
	}


	/**
	 * 会话认证
	 *
	 * @param url     接入地址
	 * @param session 会话
	 */
	@Override
	public void startSessionAuth(String url, String session) {
		// Unlike the other logins, this one needs an existing inner SDK and returns early without
		// it.
		if (securitySDK == null) {
			SFLogN.warn2(TAG, "startSessionAuth called failed",  "internal sdk is not initialized");
			return;
		}

		url = normalizeUrl(url);
		url = removeWhitespace(url);
		url = IDN.toASCII(url);
		SFLogN.info(TAG, "startSessionAuth call, url:" + url);

		if (!isValidUrl(url)) {
			SFLogN.error2(TAG, "startSessionAuth failed", "invalid url");
			dispatchAuthFailed(
					new SFBaseMessage(SFErrorCode.SF_ERROR_ADDRESS_FORMAT.value(), "接入地址格式有误", ""));
			return;
		}

		// Reverses getSession, using the same key derived from the device secret. A session that
		// cannot be decrypted comes back empty and is rejected with SF_ERROR_SESSION_INVALID.
		String plainSession = new com.garsadex.sdk.device.utils.SessionCipher(getSessionSecretKey()).decrypt(session);
		if(TextUtils.isEmpty(plainSession)) {
			SFLogN.error2(TAG,"startSessionAuth failed", "session is empty.");
			dispatchAuthFailed(
					new SFBaseMessage(SFErrorCode.SF_ERROR_SESSION_INVALID.value(),"session错误！", ""));
			return;
		}

		SFLogN.info(TAG, "startSessionAuth called");

		inputUrl = url;
		authType = SFAuthType.AUTH_TYPE_SESSION;
		authMode = SFAuthMode.LoginAuth;
		bIsTypeAuth = true;
		// A fresh map is used so that credentials from an earlier login are not mixed into the
		// session login.
		authParams = new HashMap<>();
		authParams.put("svpn_session", plainSession);

		if (shouldSelectServer()) {// 选路
			SFLogN.info(TAG, "startSelectServer now");
			startSelectServer(url);
		} else if(shouldSelectLine(url)) { //简化选路
			SFLogN.info(TAG, "startSelectLine now");
			startSelectLine(url);
		} else {
			startAuthFlow();
		}
	}

	/**
	 * 使用通用Https请求认证
	 *
	 * @param url      认证的接口所在域名：url和端口
	 * @param userName 用户名
	 * @param password 密码（密码方式认证）
	 */
	@Override
	public void commonHttpsRequest(String url, String userName, String password,
								   SFCommonHttpsRequestListener callback) {
		if (securitySDK == null) {
			SFLogN.warn2(TAG, "commonHttpsRequest called failed",
					"internal sdk is not initialized");
			return;
		}

		// 1、设置回调
		this.setCommonHttpsRequestListener(callback);

		// 2、组装认证数据
		Map<String, String> authData = new HashMap<>();
		authData.put("svpn_name", userName);
		authData.put("svpn_password", password);

		// 3、调用认证接口
		startPrimaryAuthByType(url, SFAuthType.AUTH_TYPE_PASSWORD, authData,
				SFAuthMode.CommonHttpsAuth);
	}

	private synchronized void setCommonHttpsRequestListener(SFCommonHttpsRequestListener listener) {
		if (listener == null) {
			SFLogN.info(TAG, "setCommonHttpsRequestListener null");
		} else {
			SFLogN.info(TAG, "setCommonHttpsRequestListener ok");
		}

		commonHttpsRequestListener = listener;
	}

	private boolean isValidUrl(String urlString) {
		if (TextUtils.isEmpty(urlString)) {
			SFLogN.error2(TAG, "invalid url format", "url is empty");
			return false;
		}

		// 域名不区分大小写
		String lowerUrl = urlString.toLowerCase();
		try {
			int port = new URL(lowerUrl).getPort();
			if (port == 0 || port > 65535) {
				SFLogN.error2(TAG, "invalid url port", "url: " + urlString);
				return false;
			}
		} catch (MalformedURLException e) {
			SFLogN.error2(TAG, "invalid url format", "url: " + urlString);
			return false;
		}
		return true;
	}

	/**
	 * 打包SDK日志
	 */
	@Override
	public String packLog(String appUrl) {
		// Static, so logs can be packed without an inner SDK.
		return SFSecuritySDK.packLog(appUrl);
	}

	@Override
	public void uploadLog(String content) {
		if (securitySDK == null) {
			SFLogN.warn2(TAG, "uploadLog called failed",
					"internal sdk is not initialized");
			return;
		}
		securitySDK.uploadLog(content);
	}

	/**
	 * 重新上传日志
	 *
	 * @param uuid 日志的uuid
	 */
	@Override
	public void reUploadLog(String uuid) {
		// An empty or null uuid is rejected before reaching the inner SDK, as is a call made
		// before init.
		if (securitySDK == null || TextUtils.isEmpty(uuid) == true) {
			SFLogN.warn2(TAG, "reUploadLog called failed",
					"maybe conetnt is empty:" + uuid);
			return;
		}

		securitySDK.reUploadLog(uuid);
	}

	/**
     * 用户主动拒绝上传日志
     * @param uuid 日志的uuid
     */
    @Override
    public void refuseUploadLog(String uuid) {
        if (securitySDK == null || TextUtils.isEmpty(uuid) == true) {
            SFLogN.warn2(TAG, "refuseUploadLog called failed",
                    "maybe conetnt is empty:" + uuid);
            return;
        }
        securitySDK.refuseUploadLog(uuid);
    }

	@Override
	public void regetRandCode(SFRegetRandCodeListener listener) {
		if (securitySDK == null) {
			SFLogN.warn2(TAG, "regetRandCode called failed", "internal sdk is not initialized");
			return;
		}
		// Each of the three re-get methods below needs an inner SDK. The reply goes only to the
		// listener passed in, not to the auth listener.
		securitySDK.getAuthEntry().reGetRandCode(listener);
	}

	@Override
	public void regetSmsCode(SFRegetSmsListener listener) {
		if (securitySDK == null) {
			SFLogN.warn2(TAG, "regetSmsCode called failed", "internal sdk is not initialized");
			return;
		}
		securitySDK.getAuthEntry().reGetSmsCode(listener);
	}

	@Override
	public void regetSmsCodeWidthAuthId(String authId,SFRegetSmsListener listener) {
		if (securitySDK == null) {
			SFLogN.warn2(TAG, "regetSmsCode called failed", "internal sdk is not initialized");
			return;
		}
		securitySDK.getAuthEntry().reGetSmsCodeWithAuthId(authId, listener);
	}

	/**
	 * 验证url是否需要处理
	 *
	 * @param url 需要验证的url
	 * @return true:需要处理 false:不需要处理
	 */
	@Override
	public boolean needProcess(String url) {
		// Returns false when there is no inner SDK or no URL, without asking the inner SDK.
		if (securitySDK == null || TextUtils.isEmpty(url)) {
			SFLogN.warn2(TAG, "needProcess called failed",
					"maybe randCode is empty:" + url);
			return false;
		}

		return securitySDK.needProcess(url);
	}

	/**
	 * 允许修改密码
	 *
	 * @return true：允许，false：不允许
	 */
	@Override
	public boolean allowResetPassword() {
		if (securitySDK == null) {
			SFLogN.warn2(TAG, "allowResetPassword called failed", "internal sdk is not initialized");
			return false;
		}

		// Defaults to false before init.
		return securitySDK.allowResetPassword();
	}

	/**
	 * 获取经会话密钥处理后的会话
	 *
	 * @return 处理后的会话，没有会话时返回空串
	 */
	@Override
	public String getSession() {
		if (securitySDK == null) {
			SFLogN.warn2(TAG, "getSession called failed", "internal sdk is not initialized");
			return "";
		}
		// The inner session is returned encrypted with the device-derived key, and
		// startSessionAuth accepts that same form. Without an inner SDK or a session the result is
		// "".
		String session = securitySDK.getSession();
		if (TextUtils.isEmpty(session)) {
			SFLogN.warn(TAG, "getSession empty");
			return "";
		}
		SFLogN.warn(TAG, "getSession is ok");
		return new com.garsadex.sdk.device.utils.SessionCipher(getSessionSecretKey()).encrypt(session);
	}

	private String getSessionSecretKey() {
		// The key is the Base64 of the SHA-256 digest of the device secret. If encoding throws
		// IOException, the initial value is returned and the error is logged.
		String sessionSecret= "";

		String deviceSecret = DeviceSecret.getInstance().getSecret();
		// Logs only whether the secret is empty, never the secret itself.
		SFLogN.info(TAG, "sessionSecret isEmpty: " + TextUtils.isEmpty(deviceSecret));

		try {
			sessionSecret = com.garsadex.sdk.sso.common.Base64Encoder.encode(com.garsadex.sdk.sso.Helpers.Digests.sha256(deviceSecret));
		} catch (IOException e) {
			SFLogN.error2(TAG,"getSessionSecretKey failed","", e);
		}

		return  sessionSecret;
	}

	@Override
	public void resetPassword(String oldpswd, String newpswd, SFResetPasswordListener listener) {
		if (securitySDK == null) {
			SFLogN.warn2(TAG, "resetPassword called failed", "internal sdk is not initialized");
			return;
		}

		// Needs an inner SDK. The result goes to the given listener only.
		securitySDK.resetPassword(oldpswd, newpswd, listener);
	}

	@Override
	public void getPswStrategy(SFGetPswStrategyListener listener) {
		if (securitySDK == null) {
			SFLogN.warn2(TAG, "getPswStrategy called failed", "internal sdk is not initialized");
			return;
		}
		// Checks the listener as well as the inner SDK, and returns early with a log when either
		// is missing.
		if (listener == null) {
			SFLogN.warn2(TAG, "getPswStrategy called failed",
					"SFGetPswStrategyListener is null");
			return;
		}

		securitySDK.getPswStrategy(listener);
	}


	/**
	 * 分发认证失败结果
	 *
	 * @param message 失败信息
	 */
	private synchronized void dispatchAuthFailed(final SFBaseMessage message) {
		SFLogN.error2(TAG, "dispatchAuthFailed called", "message: " + message);
		// The rand-code manager and then the trust-terminal manager may consume the failure. In
		// that case the app is not told and the saved server state stays as it is.
		if (randCodeManager != null) {
			if (randCodeManager.handleAuthFailed(message)) {
				SFLogN.info(TAG, "dispatchAuthFailed rand is consumer");
				return;
			}
		}

		if (trustTerminalManager != null) {
		    if (trustTerminalManager.dispatchAuthFailed(message)) {
                SFLogN.info(TAG, "dispatchAuthFailed trustTermianl is consumer");
                return;
            }
        }

		if (authResultListener != null) {
			if (isOnMainThread()) {
				authResultListener.onAuthFailed(message);
			} else {
				// Posted when off the main thread, so the app listener always runs on the main
				// looper.
				mainHandler.post(new Runnable() {
					@Override public void run() {
						authResultListener.onAuthFailed(message);
					}
				});
			}
		} else {
			SFLogN.fatal("AUTH_LOGOUT_FLOW", "can not callback onAuthFailed", "mAuthResultListener is null",
					"app will not receive auth failed callback",
					"check setAuthResultListener has been called and param is not null");
		}
		// Resets the saved type and the last entered and last selected URLs. When no type was
		// forced at init, the next login therefore probes the server and selects a line again.
		clearLastServerState();
	}

	@Override
	public synchronized boolean startAutoTicket() {
		SFLogN.info(TAG, "startAutoTicket called");
		if (securitySDK == null) {
			SFLogN.warn2(TAG, "startAutoTicket called failed", "internal sdk is not initialized");
			return false;
		}

		// Returns false before init; otherwise it returns whatever the inner SDK reports.
		return securitySDK.startAutoTicket();
	}

	/**
	 * 清空上次服务器接入的临时状态
	 */
	private void clearLastServerState() {
		SFServerSelector.setLastServerType(SFSDKType.SDK_TYPE_UNKNOWN);
		// Saving "" also makes getLastInputUrl return "", which no valid normalized address can
		// equal.
		saveLastInputUrl("");
		lastInputUrl = null;
	}

	@Override
	public synchronized void setAuthResultListener(SFAuthResultListener listener) {
		if (listener == null) {
			SFLogN.info(TAG, "setAuthResultListener null");
		} else {
			SFLogN.info(TAG, "setAuthResultListener ok");
		}

		if (randCodeManager != null) {
			// Both managers also report to the app listener, so they get the new one at once. A
			// null listener is passed on as well.
			randCodeManager.setAuthResultListener(listener);
		}
		if (trustTerminalManager != null) {
		    trustTerminalManager.setAuthResultListener(listener);
        }
		authResultListener = listener;
	}

	@Override
	public synchronized void setAppLaunchListener(SFLaunchEntry.SFAppLaunchListener listener) {
		SFLogN.info(TAG, "setAppLaunchListener called");
		if (listener == null) {
			SFLogN.warn2(TAG,"setAppLaunchListener is null", "");
		}

		appLaunchListener = listener;
	}

	/**
	 * 注册注销监听，当用户注销时，将会回调
	 *
	 * @param listener 监听
	 * @remark 注销有多种情况，可以通过触发类型值区分
	 * @see SFLogoutType
	 */
	@Override
	public synchronized void registerLogoutListener(SFLogoutListener listener) {
		// Null is ignored rather than stored, so iterating the set during a logout never meets a
		// null entry.
		if (listener == null) {
			SFLogN.warn2(TAG,"listener is null", "");
			return;
		}
		SFLogN.info(TAG,"registerLogoutListener called, litener " + listener);

		logoutListeners.add(listener);
	}

	/**
	 * 日志上传等接口回调
	 *
	 * @param listener 监听
	 */
	@Override
	public void setUploadLogListener(SFUploadLogListener listener) {
		if (listener == null) {
			SFLogN.info(TAG, "setUploadLogListener null");
		} else {
			SFLogN.info(TAG, "setUploadLogListener ok");
		}

		// Read again inside each posted runnable, so the listener in place when the event runs
		// gets it.
		uploadLogListener = listener;
	}

	@Override
	public synchronized void setGenericNotificationListener(SFGenericNotificationListener notificationListener) {
		if (notificationListener == null) {
			SFLogN.info(TAG, "setGenericNotificationListener null");
		} else {
			SFLogN.info(TAG, "setGenericNotificationListener ok");
		}
		this.notificationListener = notificationListener;
	}

	@Override
	public void setTrustDeviceListener(SFTrustDeviceListener trustDeviceListener) {
		if (trustDeviceListener == null) {
			SFLogN.info(TAG, "setAuthResultListener null");
		} else {
			SFLogN.info(TAG, "setAuthResultListener ok");
		}
		this.trustDeviceListener = trustDeviceListener;
	}

	/**
	 * 取消注册注销监听
	 *
	 * @param listener 监听
	 */
	@Override
	public synchronized void unregisterLogoutListener(SFLogoutListener listener) {
		if (listener == null) {
			SFLogN.warn2(TAG,"listener is null", "");
			return;
		}
		SFLogN.info(TAG,"unregisterLogoutListener called, litener " + listener);
		// Removing a listener that was never registered has no effect.
		logoutListeners.remove(listener);
	}

	/**
	 * 清除所有注销监听
	 */
	@Override
	public synchronized void clearLogoutListeners() {
		SFLogN.info(TAG,"clearLogoutListeners called");
		// After this, logouts are only logged as fatal until a listener is registered again.
		logoutListeners.clear();
	}

	@Override
	public synchronized void setTunnelStatusListener(SFTunnelStatusListener listener) {
		SFLogN.info(TAG, "setTunnelStatusListener called");
		if (listener == null) {
			SFLogN.warn2(TAG,"setTunnelStatusListener is null", "");
		}

		// One tunnel listener at a time; a later call replaces the earlier one.
		tunnelStatusListener = listener;
	}

	/**
	 * 是否是移动SDP服务器
	 *
	 * @return true/false
	 */
	@Override
	public boolean isSDPServer() {
		// Reflects the type of the current inner SDK, which server selection or the re-init check
		// may change after init.
		return sdkType != null && sdkType == SFSDKType.SDK_TYPE_SDP;
	}

	/**
	 * 注销
	 */
	@Override
	public synchronized void logout() {
		SFLogN.info(TAG,"logout called");

		if (securitySDK != null) {
			// The result comes back asynchronously through internalLogoutListener to every
			// registered logout listener.
			securitySDK.logout();
		}
	}

	/**
	 * 获取认证状态
	 */
	@Override
	public synchronized SFAuthStatus getAuthStatus() {
		SFLogN.info(TAG,"getAuthStatus called");

		if (securitySDK == null) {
			SFLogN.warn2(TAG, "getAuthStatus called failed", "internal sdk is not initialized");
			return SFAuthStatus.AuthStatusNone;
		}

		SFAuthStatus authStatus = securitySDK.getAuthEntry().getAuthStatus();
		// Auth OK only counts while the online entry reports ONLINE. For example, AuthStatusAuthOk
		// with state offline is returned as AuthStatusNone.
		if (authStatus == SFAuthStatus.AuthStatusAuthOk && securitySDK.getOnlineEntry().queryState() != SFOnlineState.ONLINE_STATE_ONLINE) {
			return SFAuthStatus.AuthStatusNone;
		}
		return authStatus;
	}

	/***
	 * 清除应用数据
	 */
	@Override
	public synchronized void clearApplicationData(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context参数不能为空！");
		}

		// A null context is rejected with IllegalArgumentException, as in the other context-taking
		// methods.
		new com.garsadex.sdk.env.appdata.AppDataCleaner(context).clearAppData();
	}

	@Override
	public synchronized boolean isNeedMigrateData(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context参数不能为空！");
		}
		// Asks the crypto file manager whether the sandbox data needs conversion for Android 11.
		return CryptoFilesManager.getInstance().isNeedConversionDataOnAndroid11(context);
	}

	@Override
	public synchronized void doMigrateSandBoxData(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context参数不能为空！");
		}
		// When waiting for an earlier migration fails, the process exits here and the conversion
		// below is not attempted.
		if (CryptoFilesManager.getInstance().waitingMigratingIfNeed(false) == false) {
			SFLogN.info(TAG, "migrating android 11 data error!");
			System.exit(0);
		}

		CryptoFilesManager.getInstance().doConVersionDataAndMigrate(context);
	}

	/**
	 * 设置白名单应用及其签名
	 */
	@Override
	public synchronized void setWhiteAppList(String[] whiteAppList, String[] whiteSignatureList) {
		SFLogN.info(TAG, "setWhiteAppList called");

		// Stored first, so the lists outlive the current inner SDK and are replayed on rebuild.
		// They are applied now when an inner SDK exists.
		this.whiteAppList = whiteAppList;
		this.whiteSignatureList = whiteSignatureList;
		if (null != securitySDK) {
			securitySDK.setWhiteAppList(whiteAppList, whiteSignatureList);
		}
	}

	/**
	 * 获取白名单应用
	 */
	@Override
	public synchronized String[] getWhiteAppList() {
		SFLogN.info(TAG, "getWhiteAppList called");

		return whiteAppList;
	}

	/**
	 * 获取白名单应用签名
	 */
	@Override
	public synchronized String[] getWhiteSignatureList() {
		SFLogN.info(TAG, "getWhiteSignatureList called");

		return this.whiteSignatureList;
	}

	/**
	 * 设置网络白名单
	 */
	@Override
	public synchronized boolean setNetworkWhitelist(String whitelist) {
		SFLogN.info(TAG, "setNetworkWhitelist called");

		networkWhitelist = whitelist;

		// Without an inner SDK the list is only stored and true is returned. Otherwise the inner
		// SDK's answer is returned.
		return null != securitySDK ? securitySDK.setNetworkWhitelist(whitelist) : true;
	}

	/**
	 * 更新接入配置
	 */
	@Override
	public boolean updateConfig(String config) {
		SFLogN.info(TAG, "updateConfig called");

		if (securitySDK == null) {
			SFLogN.warn2(TAG, "updateConfig called failed", "internal sdk is not initialized");
			return false;
		}

		// Both update methods return false before init and otherwise delegate to the sandbox
		// entry.
		return securitySDK.getSandboxEntry().updateConfig(config);
	}

	/**
	 * 更新应用策略配置
	 */
	@Override
	public boolean updatePolicy(String policy) {
		SFLogN.info(TAG, "updatePolicy called");

		if (securitySDK == null) {
			SFLogN.warn2(TAG, "updatePolicy called failed", "internal sdk is not initialized");
			return false;
		}

		return securitySDK.getSandboxEntry().updatePolicy(policy);
	}

	@Override
	public synchronized void setSDKOptions(SFSDKOptions option , String value) {
		// Recorded even before init, so options set early are applied when reinitSecuritySDK
		// builds the inner SDK.
		sdkOptions.put(option,value);
		if(securitySDK != null){
			securitySDK.setOption(option,value);
		}
	}

	@Override
	public String getSdkVersion() {
		return SFSecuritySDK.getSdkVersion();
	}

	@Override
	public String getSDKLogDir() {
		return SFSecuritySDK.getSDKLogDir();
	}

	/**
	 * 返回具体设置的值
	 * */
	@Override
	public synchronized String getSDKOptions(SFSDKOptions option) {
		// Returns the stored value, not a value read from the inner SDK, and null for an option
		// never set.
		return sdkOptions.get(option);
	}

	@Override
	public void enableDebugLog(boolean isDebugModel) {
		// Static and forwarded directly to the inner SDK class, so it works without init.
		SFSecuritySDK.enableDebugLog(isDebugModel);
	}

	@Override
	public boolean isDeviceRooted() {
		return com.garsadex.sdk.env.root.RootChecker.isRooted();
	}

	@Override
	public synchronized void initSDK(Context context, SFSDKMode sdkMode, int sdkFlags, Map<SFSDKExtras, String> sdkExtras) {
		Log.i(TAG, "initSDK called");

		// A second call is ignored, so mode, flags and extras can only be changed by restarting
		// the process.
		if (bHasInit) {
			SFLogN.warn2(TAG, "initialization SDK ignored",
					"You have initialized this object and cannot be initialized twice");
			return;
		}

		// Falls back to the given context when it has no application context, so appContext is
		// never null for a non-null argument.
		if (context.getApplicationContext() == null) {
			appContext = context;
		} else {
			appContext = context.getApplicationContext();
		}


		int flags = sdkFlags;
		if (ProcessCompat.isMainProcess(appContext)) {
			SFLogN.info(TAG, "is main process" );

			// The process bit is ORed in before the flags are stored, so every inner SDK build
			// sees which process it runs in.
			flags = flags | 0x400; // 主进程标记
		} else {
			flags = flags | 0x1000; // 子进程标记

			// 子进程不初始化SDK
			if ((flags & 0x800000) != 0) {
				SFLogN.info(TAG, "Sub Process not init SDK" );
				return;
			}
		}

		this.sdkMode = sdkMode;
		this.sdkFlags = flags;
		this.sdkExtras = sdkExtras;

		// Loads the SDK with the original context rather than appContext.
		SFSecuritySDK.loadSDK(context, sdkMode, flags, sdkExtras);

		randCodeManager = com.garsadex.sdk.randcode.SdpRandCodeManager.getInstance();
		randCodeManager.init(context);

		trustTerminalManager = com.garsadex.sdk.auth.trustterminal.TrustTerminalManager.getInstance();
		trustTerminalManager.init(context);
		// The managers get whatever auth listener is already set, possibly null. A later
		// setAuthResultListener updates them.
		randCodeManager.setAuthResultListener(authResultListener);
		trustTerminalManager.setAuthResultListener(authResultListener);

		this.inputSdkType = parseInputServerType(flags);
		// A type forced by the flags wins; otherwise the saved type from the last run is used
		// below.
		this.sdkType = this.inputSdkType;

		SFSDKType lastServerType = SFServerSelector.getLastServerType();

		if(this.inputSdkType == SFSDKType.SDK_TYPE_UNKNOWN) {
			// When nothing is forced and nothing is saved, init starts with SDP. For example, no
			// type bits and a saved VPN type build a VPN inner SDK.
			this.sdkType = lastServerType == SFSDKType.SDK_TYPE_UNKNOWN ? SFSDKType.SDK_TYPE_SDP : lastServerType;
		} else {
			// A forced type is saved, so a later run without the bit still starts with it.
			SFServerSelector.setLastServerType(this.inputSdkType);
		}

		if(this.sdkType != SFSDKType.SDK_TYPE_UNKNOWN) {
			// No inner SDK exists yet, so the equal-type shortcut in reinitSecuritySDK cannot skip
			// this first build.
			reinitSecuritySDK(lastServerType, this.sdkType);
		}

		SFLogN.info(TAG, "initSDK suc, sdkVersion: " + getSdkVersion());
		bHasInit = true;
	}

	@Override
	public boolean isKeyguardSecure(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context参数不能为空！");
		}

		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// True when the device has a secure lock screen set. A null context throws
		// IllegalArgumentException.
		return km.isKeyguardSecure();
	}

	@Override
	public boolean isRunOnEmulator() {
		// Delegates to the shared emulator checker instance.
		return com.garsadex.sdk.env.emulator.EmulatorChecker.getInstance().isEmulator();
	}

	private String normalizeUrl(String url) {
		// 添加https://前缀
		if (!TextUtils.isEmpty(url)) {
			url = url.toLowerCase();
			if (!url.startsWith("https://") && !url.startsWith("http://")) {
				url = "https://" + url;
			}
		} else {
			// A null or empty address becomes "", and isValidUrl then rejects it.
			url = "";
		}
		return url;
	}

	private String removeWhitespace(String url) {
		if (TextUtils.isEmpty(url)){
			return url;
		}

		// Removes every run of whitespace, inner ones too, so "a b\t.c" becomes "ab.c". Null or
		// empty input is returned unchanged.
		return url.replaceAll("\\s+", "").trim();
	}
}
