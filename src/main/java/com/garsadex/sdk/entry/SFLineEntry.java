/*
 * Forwards line-selection start and cancel requests to a native instance through its handle. Each
 * call is synchronized and throws first if the handle is zero.
 */
package com.garsadex.sdk.entry;

/**
 * 选择线路入口类
 */
public class SFLineEntry {

	public final long mNativePtr;

	/**
	 * 构造方法
	 *
	 * @param nativePtr 本地地址指针
	 */
	public SFLineEntry(long nativePtr) {
		mNativePtr = nativePtr;
	}

	private void ensureNativePtr() {
		if (mNativePtr == 0) {
			throw new RuntimeException("native引用为空! 可能原因\n1.您未初始化(请初始化)\n2.初始化失败(检查初始化时传入参数是否正确)");
		}
	}

	/**
	 * 取消线路探测
	 */
	public synchronized void cancel() {
		ensureNativePtr();
		cancelNative(mNativePtr);
	}

	/**
	 * 开始选择线路
	 *
	 * @param url URL
	 */
	public synchronized void startSelectLine(String url) {
		ensureNativePtr();
		// The URL is handed on unchanged, with no checks on this side.
		startSelectLineNative(mNativePtr, url);
	}

	private native void cancelNative(long nativePtr);

	private native void startSelectLineNative(long nativePtr, String url);

}
