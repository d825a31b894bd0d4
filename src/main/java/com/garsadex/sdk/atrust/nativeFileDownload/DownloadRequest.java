package com.garsadex.sdk.atrust.nativeFileDownload;

import com.garsadex.sdk.base.SFCallback;
import com.garsadex.sdk.utils.SFLogN;

import java.util.HashMap;

public class DownloadRequest
{

	public static final String TAG = "DownloadRequest.java";

	// 请求参数
	public DownloadParams mParams;
	// 请求响应
	public DownloadResponse mResponse;
	public SFCallback mRequestCallback;
	public SFCallback mProgressCallback;

	/**
	 * 创建下载请求
	 *
	 * @param request
	 *            下载参数
	 * @param requestCallback
	 *            完成回调
	 * @param progressCallback
	 *            进度回调
	 */
	public DownloadRequest(DownloadParams request, SFCallback requestCallback, SFCallback progressCallback)
	{
		this.mParams = request;
		this.mRequestCallback = requestCallback;
		this.mProgressCallback = progressCallback;
	}

	/**
	 * Called from native code; a null response with a non-null callback is still handed to the
	 * callback, which expects it.
	 */
	public static void SdpDownloadFileProxyCallback(DownloadResponse response, Object callback)
	{
		if (null == callback)
		{
			SFLogN.error(TAG, "callback from C++ but it is empty!");
			return;
		}

		try
		{
			if (null != response && !response.isSuccess())
			{
				SFLogN.warn(TAG, "SdpDownloadFileProxyCallback " + " errorInfo: " + response.getErrInfo() + ",  url: " + response.getUrl());
			}
			((SFCallback)callback).invoke(response);
			SFLogN.debug(TAG, "callback completed! url = " + (null == response ? null : response.getUrl()));
		}
		catch (Throwable throwable)
		{
			SFLogN.error(TAG, "callback invoke failed!, url=" + (null == response ? null : response.getUrl()) + throwable.getMessage());
		}
		return;
	}

	/**
	 * now and total are passed unchanged; callbacks should not assume total is known or that now
	 * never exceeds it.
	 */
	public static void SdpDownloadFileProxyProgressCallback(long now, long total, Object callback)
	{
		if (null == callback)
		{
			SFLogN.error(TAG, "Progress callback from C++ but it is empty!");
			return;
		}

		try
		{
			((SFCallback)callback).invoke(now, total);
			SFLogN.debug(TAG, "Progress callback , now:" + now + " total = " + total);
		}
		catch (Throwable throwable)
		{
			SFLogN.error(TAG, "Progress callback invoke failed!" + throwable.getMessage());
		}
		return;
	}

	// 请求指针
	public volatile long mNativeRequestPtr;

	/**
	 * 取消请求
	 */
	public synchronized void cancel()
	{
		if (0 == mNativeRequestPtr)
		{
			return;
		}

		cancel(mNativeRequestPtr);
		destroy(mNativeRequestPtr);
		mNativeRequestPtr = 0;
	}

	private synchronized void destroy()
	{
		if (0 != mNativeRequestPtr)
		{
			destroy(mNativeRequestPtr);
			mNativeRequestPtr = 0;
		}
	}

	private native void destroy(long requestPtr);

	private native long download(DownloadParams request, Object callback, Object progressCallback);

	private native void cancel(long requestPtr);

	public synchronized void asynStart()
	{
		// The completion callback frees the native request after the user callback runs. If the
		// download finishes on a native thread before download() returns, destroy() waits on this
		// lock until the pointer is stored here.
		mNativeRequestPtr = download(mParams, new SFCallback()
		{
			public void invoke(Object... argv)
			{
				mResponse = (DownloadResponse)argv[0];
				// A null response is stored but not forwarded, and the request is still destroyed.
				if (mRequestCallback != null && mResponse != null)
				{
					mRequestCallback.invoke(mResponse);
				}
				destroy();
			}
		}, mProgressCallback);
	}

	/**
	 * 返回请求的响应
	 *
	 * @return 返回请求的响应
	 */
	public DownloadResponse getResponse()
	{
		return mResponse;
	}

	public void setHeaders(HashMap<String, String> headers)
	{
		this.mParams.setHeaders(headers);
	}

	public void setTimeout(int timeout)
	{
		this.mParams.setTimeout(timeout);
	}

	public void setmParams(DownloadParams mParams)
	{
		this.mParams = mParams;
	}
}
