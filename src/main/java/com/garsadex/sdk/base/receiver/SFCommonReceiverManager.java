/*
 * Keeps one process-wide registry of the SDK's broadcast receivers. init stores the Context once.
 * registerReceiver then wraps each listener in an SFCommonReceiver, registers it with a
 * package-scoped permission and records it in the list, and the unregister methods undo those
 * steps. Any register or unregister call made before init throws RuntimeException. Each receiver
 * forwards broadcasts to its listener until destroy clears it.
 */
package com.garsadex.sdk.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garsadex.sdk.device.utils.RomUtils;
import com.garsadex.sdk.utils.SFLogN;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：
 * Sdk内部公共的BroadcastReceiver管理
 */
public class SFCommonReceiverManager
{

    public static final String TAG = "SFCommonReceiverManager";
    public Context mContext = null;

    public boolean mInit = false;

    /**
     * 所有的广播列表
     */
    public List<SFCommonReceiver> mGlobalReceiverList = null;

    private SFCommonReceiverManager()
    {
        mGlobalReceiverList = new ArrayList<SFCommonReceiver>();
    }

    public static SFCommonReceiverManager getInstance()
    {
        // The holder class is initialized on the first call, so the JVM's class initialization
        // creates the instance lazily and only once.
        return SFCommonReceiverManagerHolder.INSTANCE;
    }

    public static final class SFCommonReceiverManagerHolder
    {
        public static final SFCommonReceiverManager INSTANCE = new SFCommonReceiverManager();
    }

    public void init(Context context)
    {
        SFLogN.info(TAG, "init call.");
        // Only the first call stores a context. Later calls, even with a different context, are
        // ignored, because mInit is never set back to false.
        if (!mInit)
        {
            mInit = true;
            mContext = context;
        }
    }

    /**
     * 注册广播
     * @param intentFilter 广播过滤器
     * @param listener 收到广播时的回调
     * @return 注册的receiver
     */
    public BroadcastReceiver registerReceiver(IntentFilter intentFilter, SFCommonReceiverListener listener)
    {
        if (intentFilter == null || listener == null)
        {
            throw new RuntimeException("params filter and listener cannot be null");
        }

        if (mContext == null)
        {
            throw new RuntimeException("mContext is null, SFCommonReceiverManager may not init.");
        }
        SFCommonReceiver receiver = new SFCommonReceiver(listener);

        // Not exported: the flag keeps other apps out from Android 13, the signature-level
        // permission of the manifest before it.
        String permission = mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
        // Both branches pass the same permission and a null handler, so onReceive runs on the main
        // thread; only the newer branch also passes the not-exported flag.
        if (RomUtils.checkVersionAboveAndroid10()) {
            mContext.registerReceiver(receiver, intentFilter, permission, null, Context.RECEIVER_NOT_EXPORTED);
        }else {
            mContext.registerReceiver(receiver, intentFilter, permission, null);
        }
        // Recording the receiver lets unregisterAllReceiver reach it later.
        mGlobalReceiverList.add(receiver);
        return receiver;
    }

    /**
     * 注销广播, 可以停网销毁前调用
     */
    public void unregisterAllReceiver()
    {
        if (mContext == null)
        {
            throw new RuntimeException("mContext is null, SFCommonReceiverManager may not init.");
        }
        for (SFCommonReceiver item : mGlobalReceiverList)
        {
            try {
                // Clearing the listener first means onReceive's null check drops a broadcast that
                // is already in flight instead of delivering it after teardown. A failure on one
                // receiver is logged, and the loop moves on to the rest.
                item.destroy();
                mContext.unregisterReceiver(item);
            } catch (Exception e) {
                SFLogN.error2(TAG, "unregisterReceiver error", "", e);
            }
        }
        mGlobalReceiverList.clear();
    }

    /**
     * 注销指定广播, 可以停网销毁前调用
     * @param broadcastReceiver 要注销的receiver
     */
    public void unregisterReceiver(BroadcastReceiver broadcastReceiver)
    {
        if (mContext == null)
        {
            throw new RuntimeException("mContext is null, SFCommonReceiverManager may not init.");
        }
        mContext.unregisterReceiver(broadcastReceiver);
        // Removing the receiver from the list keeps unregisterAllReceiver from unregistering it a
        // second time.
        mGlobalReceiverList.remove(broadcastReceiver);
    }

    /**
     * 公共的广播listener接口
     */
    public interface SFCommonReceiverListener
    {
        /**
         * 收到广播时的回调
         * @param context 上下文
         * @param intent 收到的广播
         */
        void onReceive(final Context context, Intent intent);
    }

    /**
     * 通用的receiver, 会添加到mGlobalReceiverList中
     */
    public class SFCommonReceiver extends BroadcastReceiver
    {

        public SFCommonReceiverListener mListener = null;

        public SFCommonReceiver(SFCommonReceiverListener listener)
        {
            mListener = listener;
        }

        public void destroy()
        {
            mListener = null;
        }

        /**
         * 调用 listener 接口, 实际的处理由实际的广播控制
         * @param context 上下文
         * @param intent 收到的广播
         */
        @Override
        public void onReceive(final Context context, Intent intent)
        {
            SFLogN.info(TAG, "SFCommonReceiver onReceive call, action: " + intent.getAction());
            // Reading the field once into a local keeps a concurrent destroy, landing between the
            // check and the call, from causing a NullPointerException.
            SFCommonReceiverListener listener = mListener;
            if (listener != null)
            {
                listener.onReceive(context, intent);
            }
            else
            {
                SFLogN.warn2(TAG, "SFCommonReceiver onReceive call, can not call mListener.", "mListener is null");
            }
        }
    }
}
