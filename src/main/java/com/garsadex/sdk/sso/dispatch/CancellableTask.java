package com.garsadex.sdk.sso.dispatch;

/**
 * 可取消的任务
 */
public abstract class CancellableTask {

    /**
     * volatile so a cancel on one thread is seen by isCancelled on another.
     */
    private volatile boolean cancelled = false;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
