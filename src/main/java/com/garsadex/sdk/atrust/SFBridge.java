/*
 * Forwards calls named by module, method and params to native code through dispatchNative, runs
 * each on one worker thread and blocks the caller until it ends. init must run first: it starts
 * the worker, hands the session pointer to the native side and enables subscriptions.
 * dispatchCallback invokes a given SFCallback with a method name, and subscribleMessageCallback
 * passes topic and data to the listener that has been set.
 */
package com.garsadex.sdk.atrust;

import android.os.Handler;
import android.os.HandlerThread;

import com.garsadex.sdk.base.SFCallback;
import com.garsadex.sdk.base.SFSubscribleMessageListener;
import com.garsadex.sdk.utils.SFLogN;

/**
 * JS与Native接口转发
 *
 */
public class SFBridge {

	public static final String TAG = "SFBridge";
	public static final String LAUNCH_MODULE = "LaunchService";
	public static final String LAUNCH_ON_APP_LAUNCHED = "onAppLaunched";
	public long mSessionNativePtr = 0;
	public boolean mInit = false;
	public final Object mLock = new Object();
	public HandlerThread mHandlerThread = null;
	public Handler mWorkHandler = null;
	public SFSubscribleMessageListener mSFSubscribleMessageListener = null;
	
	public SFBridge(long sessionNativePtr)
	{
		mSessionNativePtr = sessionNativePtr;
	}

	/****
	 * JS调用Native接口转发，阻塞直到工作线程处理完成
	 * 
	 * @param module
	 *            模块名
	 * @param method
	 *            接口名
	 * @param params
	 *            请求参数
	 * @param callback
	 *            回调函数
	 */
	public void dispatch(final String module, final String method, final String params, final SFCallback callback)
	{
		synchronized (mLock)
		{
			try
			{
				SFLogN.info(TAG, "dispatch called, module: " + module + "  method: " + method);
				// A one-element array lets the posted Runnable set the flag, and because each call
				// has its own array, a caller can tell its own task's completion apart from
				// another caller's.
				final boolean[] done = {false};
				mWorkHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						SFLogN.info(TAG, "Runnable called, method=" + method);
						dispatchNative(module, method, params, callback);
						SFLogN.info(TAG, "Runnable called completed! method=" + method);
						// Any thread waiting on mLock is woken, not only the one that posted this
						// task; each caller waits on until its own task has marked itself done.
						synchronized (mLock)
						{
							try
							{
								SFLogN.info(TAG, "mLock notifyAll, method=" + method);
								done[0] = true;
								mLock.notifyAll();
							}
							catch (Throwable throwable)
							{
								SFLogN.error2(TAG, "synchronized lock notify failed!", "notifyAll error", throwable);
							}
						}
					}
				});
				// wait releases mLock, so the worker can enter its block and other callers can
				// post tasks; the loop waits again after wakeups meant for others. Calling
				// dispatch on the worker thread itself would block forever.
				while (!done[0])
				{
					mLock.wait();
				}
				SFLogN.info(TAG, "mLock wait over, method=" + method);
			}
			catch (Throwable throwable)
			{
				// Any throwable, such as an interrupted wait or a call made before init has set
				// mWorkHandler, is logged, and dispatch then returns.
				SFLogN.error2(TAG, "synchronized lock wait failed!", "synchronized lock wait error", throwable);
			}
		}
	}
	
	/**
	 * JS调用Native接口转发
	 * 
	 * @param module
	 *            模块名
	 * @param method
	 *            接口名
	 * @param params
	 *            请求参数
	 * @param callback
	 *            回调函数
	 */
	private native void dispatchNative(String module, String method, String params, Object callback);
	
	private void dispatchCallback(String method, Object callback)
	{
		// A null callback is logged and dropped, and exceptions from the callback are logged, not
		// rethrown.
		if (null == callback)
		{
			SFLogN.error2(TAG, "callback from C++ but it is empty!", "callback is null");
			return;
		}

		try
		{
			((SFCallback)callback).invoke(method);
		}
		catch (Throwable throwable)
		{
			SFLogN.error2(TAG, "callback invoke failed!", "callback error", throwable);
		}
	}

	private native void initBridgeNative(long sessionNativePtr);

	private native void enableSubscribeMessageNative();

	/**
	 * init The class
	 */
	public void init()
	{
		SFLogN.info(TAG, "init called");
		if (mInit)
		{
			SFLogN.warn2(TAG, "You have initialized this object and cannot be initialized" + " twice, this time will be ignored!", "");
			return;
		}

		// The worker starts before native setup, so mWorkHandler exists once mInit is true.
		initWorkHandler();
		initBridgeNative(mSessionNativePtr);// 初始化原生侧Bridge
		enableSubscribeMessageNative();
		mInit = true;
	}
	
	private void initWorkHandler()
	{
		SFLogN.info(TAG, "initWorkHandler called");
		mHandlerThread = new HandlerThread("dispathThread");
		mHandlerThread.start();
		// Bound to the new thread's Looper, so posted tasks run one at a time in posting order.
		mWorkHandler = new Handler(mHandlerThread.getLooper());
	}

	/**
	 * 设置消息订阅监听
	 * 
	 */
	public void setSFSubscribleMessageListener(SFSubscribleMessageListener sfSubscribleMessageListener)
	{
		SFLogN.info(TAG, "setSFSubscribleMessageListener called");
		mSFSubscribleMessageListener = sfSubscribleMessageListener;
	}

	private void subscribleMessageCallback(String topic, String data)
	{
		// A message that arrives before a listener is set is logged and dropped, not queued.
		if (null == mSFSubscribleMessageListener)
		{
			SFLogN.warn2(TAG, "subscribleMessageCallback can not onMessageCallback, topic: " + topic, "mSFSubscribleMessageListener is null");
			return;
		}
		
		SFLogN.info(TAG, "will onMessageCallback, topic: " + topic);
		mSFSubscribleMessageListener.onMessageCallback(topic, data);
	}
}
