/*
 * Holds a native handle for network diagnosis; the zero check throws when initialization was
 * skipped or failed.
 */
package com.garsadex.sdk.entry;

/**
 * 网络诊断入口类
 */
public class SFDiagnosisEntry {

	public final long mNativePtr;

	/**
	 * 网络诊断构造方法
	 * @param nativePtr nativePtr
	 */
	public SFDiagnosisEntry(long nativePtr) {
		mNativePtr = nativePtr;
	}

	private void ensureNativePtr() {
		if (mNativePtr == 0) {
			throw new RuntimeException("native引用为空! 可能原因\n1.您未初始化(请初始化)\n2.初始化失败(检查初始化时传入参数是否正确)");
		}
	}
}
