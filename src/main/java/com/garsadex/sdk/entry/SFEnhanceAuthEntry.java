/*
 * Wraps a native handle for secondary authentication. Each public method checks that the handle is
 * nonzero, then forwards it with its arguments to a native call, so the object must be built with
 * a valid pointer. All public methods are synchronized on the instance, so calls cannot interleave
 * with destory. After destory the handle is zero and every other method throws.
 */
package com.garsadex.sdk.entry;

import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFRegetRandCodeListener;
import com.garsadex.sdk.base.SFRegetSmsListener;

import java.util.HashMap;

/**
 * 增强认证信息类
 */
public class SFEnhanceAuthEntry {

	/**
	 * This field is not final because destory resets it to zero, and zero means no live native
	 * instance.
	 */
	public long mNativePtr;

	/**
	 * 构造方法
	 *
	 * @param nativePtr 本地地址指针
	 */
	public SFEnhanceAuthEntry(long nativePtr) {
		mNativePtr = nativePtr;
	}

	private void ensureNativePtr() {
		if (mNativePtr == 0) {
			throw new RuntimeException("native引用为空! 可能原因\n1.您未初始化(请初始化)\n2.初始化失败(检查初始化时传入参数是否正确)");
		}
	}

	/**
	 * 二次强度认证
	 *
	 * @param authType 认证类型
	 * @param authInfo 认证信息
	 * @return true or false
	 */
	public synchronized boolean doSecondaryAuth(SFAuthType authType, HashMap<String, String> authInfo) {
		ensureNativePtr();
		// The enum is passed as its int value, which is the type the native method takes.
		return doSecondaryAuthNative(mNativePtr, authType.intValue(), authInfo);
	}

	/**
	 * 更换验证码
	 *
	 * @param listener 监听类
	 */
	public synchronized void reGetRandCode(SFRegetRandCodeListener listener) {
		ensureNativePtr();
		reGetRandCodeNative(mNativePtr, listener);
	}

	/**
	 * 重新获取短信验证码
	 *
	 * @param listener 监听类
	 */
	public synchronized void reGetSmsCode(SFRegetSmsListener listener) {
		ensureNativePtr();
		reGetSmsCodeNative(mNativePtr, listener);
	}

	/**
	 * 设置认证结果的监听接口
	 *
	 * @param listener SFAuthResultListener
	 */
	public synchronized void setAuthResultListener(SFAuthResultListener listener) {
		ensureNativePtr();
		setAuthResultListenerNative(mNativePtr, listener);
	}

	/**
	 * 取消高强度本次请求
	 */
	public synchronized void cancel() {
		ensureNativePtr();
		cancelNative(mNativePtr);
	}

	/**
	 * 销毁native实例
	 */
	public synchronized void destory() {
		// Checking for zero first makes repeated destory calls harmless, because the native
		// instance is released only once.
		if (mNativePtr != 0) {
			destoryInstanceNative(mNativePtr);
			mNativePtr = 0;
		}
	}

	private native void destoryInstanceNative(long nativePtr);

	private native void cancelNative(long nativePtr);

	private native void setAuthResultListenerNative(long nativePtr, Object listener);

	private native boolean doSecondaryAuthNative(long nativePtr, int authType, HashMap<String, String> authInfo);

	private native void reGetRandCodeNative(long nativePtr, Object listener);

	private native void reGetSmsCodeNative(long nativePtr, Object listener);
}
