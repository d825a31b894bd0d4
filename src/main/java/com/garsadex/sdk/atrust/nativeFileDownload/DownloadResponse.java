/*
 * Holds one download's outcome: success flag, response code, error text, saved file path, URL and
 * headers. The constructor sets them, and the getters read them.
 */
package com.garsadex.sdk.atrust.nativeFileDownload;

import java.util.HashMap;

public class DownloadResponse
{

	public boolean mSuccessFlag;

	public int mResponseCode;

	public String mErrInfo;

	public String mFilePath;

	public String mUrl;

	public HashMap<String, String> mHeaders;

	/**
	 * headers is a raw HashMap stored as given without a type check, so its entries must already
	 * be strings.
	 */
	public DownloadResponse(boolean successFlag, int responseCode, String errInfo, String filePath, String url, HashMap headers)
	{
		this.mSuccessFlag = successFlag;
		this.mResponseCode = responseCode;
		this.mErrInfo = errInfo;
		this.mFilePath = filePath;
		this.mUrl = url;
		this.mHeaders = headers;
	}

	public String getErrInfo()
	{
		return mErrInfo;
	}

	public String getFilePath()
	{
		return mFilePath;
	}

	public HashMap<String, String> getHeaders()
	{
		return mHeaders;
	}

	public int getResponseCode()
	{
		return mResponseCode;
	}

	public String getUrl()
	{
		return mUrl;
	}

	public boolean isSuccess()
	{
		return this.mSuccessFlag;
	}
}
