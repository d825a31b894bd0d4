package com.garsadex.sdk.atrust.nativeFileDownload;

import java.util.HashMap;

/**
 * Plain holder passed to native download; fields are public and have no defaults, so mTimeout is 0
 * and the strings and headers are null until set.
 */
public class DownloadParams
{
	public String mDownloadUrl;
	public String mFilePath;
	public HashMap<String, String> mHeaders;
	public int mTimeout;
	
	/**
	 * @return 为获取到mDownloadUrl:String
	 */
	public String getDownloadUrl()
	{
		return mDownloadUrl;
	}
	
	/**
	 * @return 为获取到mFilePath:String
	 */
	public String getFilePath()
	{
		return mFilePath;
	}
	
	/**
	 * @return 为获取到mHeaders:HashMap<String,String>
	 */
	public HashMap<String, String> getHeaders()
	{
		return mHeaders;
	}
	
	/**
	 * @return 为获取到mTimeout:int
	 */
	public int getTimeout()
	{
		return mTimeout;
	}
	
	/**
	 * @param downloadUrl 要设置的 downloadUrl
	 */
	public void setDownloadUrl(String downloadUrl)
	{
		this.mDownloadUrl = downloadUrl;
	}
	
	/**
	 * @param filePath 要设置的 filePath
	 */
	public void setFilePath(String filePath)
	{
		this.mFilePath = filePath;
	}
	
	/**
	 * @param headers 要设置的 headers
	 */
	public void setHeaders(HashMap<String, String> headers)
	{
		// The map is stored by reference, so later changes by the caller are seen by this object.
		this.mHeaders = headers;
	}
	
	/**
	 * @param timeout 要设置的 timeout
	 */
	public void setTimeout(int timeout)
	{
		this.mTimeout = timeout;
	}
	
	
	
}
