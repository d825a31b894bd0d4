/*
 * Provides one shared dispatcher that fans native events out to every registered Java listener.
 * Registration and removal lock the instance. dispatchEvent copies the list under that lock and
 * then calls each listener outside it, so a listener may register or unregister during a dispatch
 * without changing the current round.
 */
package com.garsadex.atrust.JNIBridge;

import com.garsadex.sdk.utils.SFLogN;

import java.util.ArrayList;

public class NativeEventDispatcher {
    public static final String TAG = "NativeEventDispatcher";
    /**
     * Duplicates are allowed: adding one listener twice makes it fire twice, and each remove drops
     * only one entry.
     */
    public final ArrayList<Listener> mListeners = new ArrayList<>();

    public interface Listener {
        void onEvent(String eventName, String eventData);
    }

    public static class InstanceHolder {
        public static final NativeEventDispatcher INSTANCE = new NativeEventDispatcher();
    }

    public static NativeEventDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void registerListener(Listener listener) {
        synchronized (this) {
            this.mListeners.add(listener);
        }
    }

    public void unregisterListener(Listener listener) {
        synchronized (this) {
            this.mListeners.remove(listener);
        }
    }

    public void dispatchEvent(String eventName, String eventData) {
        Listener[] toNotify;
        synchronized (this) {
            // With no listeners the event is logged and dropped.
            if (this.mListeners.isEmpty()) {
                SFLogN.info(TAG, "listeners is Empty");
                return;
            }
            // This snapshot is taken while locked and is iterated after the lock is released.
            toNotify = new Listener[this.mListeners.size()];
            this.mListeners.toArray(toNotify);
        }
        for (Listener listener : toNotify) {
            listener.onEvent(eventName, eventData);
        }
    }

    public NativeEventDispatcher() {
    }
}
