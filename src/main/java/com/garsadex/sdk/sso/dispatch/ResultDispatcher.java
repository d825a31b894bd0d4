/*
 * Holds a web result and a bitmap that arrive separately, and calls the listener when both have
 * been set, unless the task is cancelled or the activity has been collected. setResult and
 * setBitmap each record their part and set a bit in state through the synchronized markReady. When
 * both bits are present, the result is bound to the shared holder and delivered either directly or
 * posted through the handler. rebind can swap the handler and listener before both parts arrive,
 * but only for the same callback.
 */
package com.garsadex.sdk.sso.dispatch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.garsadex.sdk.sso.web.WebResult;

import java.lang.ref.WeakReference;

/**
 * 等待结果与图片都到达后，将结果分发给监听器。
 * <p>
 * 设置了 handler 时通过 handler 投递回调，否则在当前线程直接回调。
 * </p>
 */
public class ResultDispatcher extends CancellableTask {

    public WebResult result;
    public final ResultHolder holder = new ResultHolder();
    /**
     * Bit 0x01 is set by setResult and 0x02 by setBitmap, so 0x03 means both parts have arrived.
     */
    public int state = 0; // bit0: result; bit1: bitmap
    public final RequestCallback callback;
    /**
     * Held weakly so a pending request does not keep the activity alive; if it is gone, delivery
     * is silently skipped.
     */
    public final WeakReference<Activity> activityRef;
    public final String key;
    public Handler handler;
    public ResultListener listener;


    public ResultDispatcher(Activity act, RequestCallback callback, String key, Handler handler, ResultListener listener) {
        this.callback = callback;
        this.activityRef = new WeakReference<>(act);
        this.key = key;
        this.handler = handler;
        this.listener = listener;
    }

    public void setResult(WebResult result, String key) {
        if (isCancelled()) return;
        // A result carrying another request's key is dropped, so only the matching request marks
        // bit 0x01.
        if (this.key.equals(key)) {
            this.result = result;
            markReady(0x01);
        }
    }

    /**
     * 在尚未分发结果时，重新绑定回调线程与监听器
     * @param callback 必须与创建时的callback相同
     * @param handler 回调所在的线程
     * @param listener 回调对象
     * @return 是否重新绑定成功
     */
    public synchronized boolean rebind(RequestCallback callback, Handler handler, ResultListener listener) {
        // Refused once both bits are set, because delivery may already have started with the old
        // listener.
        if(this.callback == callback && !isCancelled() && (state & 0x03) != 0x03) {
            this.handler = handler;
            this.listener = listener;
            return true;
        } else {
            return false;
        }
    }

    public void setBitmap(Bitmap bitmap) {
        if(isCancelled()) return;
        holder.bitmap = bitmap;
        markReady(0x02);
    }

    public static WebResult getResult(ResultDispatcher dispatcher) {
        return dispatcher.result;
    }

    public static ResultListener getListener(ResultDispatcher dispatcher) {
        return dispatcher.listener;
    }

    private synchronized void markReady(int mark) {
        state |= mark;
        if ((state & 0x03) != 0x03 || isCancelled()) {
            return;
        }
        final Activity activity = activityRef.get();
        if(activity == null)
            return;

        // A null result still gets delivered, just without the bitmap holder attached.
        if (result != null) {
            result.bindHolder(holder);
        }
        // Without a handler the listener runs on whichever thread supplied the last part, while
        // this object's lock is held.
        if (handler == null) {
            listener.onResult(activity, result);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(activity, result);
            }
        });
    }
}
