/*
 * Works out whether the app is in the foreground from activity lifecycle callbacks and tells
 * registered listeners on each change. init creates the one shared instance and registers it with
 * the Application; getInstance throws until that has happened. A start or resume records the
 * activity as current, cancels any pending background check and, on a switch from background,
 * marks foreground and notifies. A pause posts a check two seconds later, and a stop runs the
 * check at once. The check reports background only while the paused or stopped activity is still
 * the current one, so moving between activities keeps the app foreground, because Android starts
 * the next activity before stopping the last.
 */
package com.garsadex.sdk.sso.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.garsadex.sdk.utils.SFLogN;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Static helper to work out quickly if the app is foreground or background.
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks
{
    private static final String TAG = "EasyappUtil_Foreground";

    /**
     * Only the most recently posted check is kept here, and resume, start and stop cancel that one
     * through the handler.
     */
    public Runnable pendingCheck;
    public Handler handler;

    public Activity currentActivity;
    /**
     * Starts false, so the first start or resume counts as a switch and notifies listeners.
     */
    public boolean isForeground;
    /**
     * Each pause decrements it, and a pause seen while it is above zero is ignored and posts no
     * check.
     */
    public int skipPauseCount;
    public Activity pausedActivity;

    public static ForegroundTracker sInstance;

    public static ForegroundTracker getInstance() {
        if (sInstance == null)
            throw new IllegalStateException("Foreground is not initialised - " +
                    "first invocation must use parameterised init/get");

        return sInstance;
    }

    /**
     * Repeated calls return the existing instance and ignore their argument, so the callbacks are
     * registered only once.
     */
    public static ForegroundTracker init(Application application) {
        if (null == sInstance) {
            sInstance = new ForegroundTracker();
            SFLogN.info(TAG,"Foreground init");
            application.registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    public interface Listener {
        public void onBecameForeground();

        public void onBecameBackground();
    }

    public   ArrayList<Listener> listeners = new ArrayList<>(4);

    public ForegroundTracker()
    {
        // The no-argument Handler binds to the calling thread's looper, so construction must
        // happen on a thread that has one, normally the main thread.
        handler = new Handler();
        skipPauseCount = 0;
    }

    public void addListener(Listener listener)
    {
        synchronized (this) {
            listeners.add(listener);
        }
    }

    private void notifyBecameForeground()
    {
        final int size;
        Listener[] listen;
        // Listeners are copied under the lock and called outside it, so other threads can call
        // addListener while callbacks run.
        synchronized (this) {
            if(listeners.isEmpty()){
                SFLogN.debug(TAG, "listeners is Empty");
                return ;
            }
            size = listeners.size();
            listen = new Listener[size];
            listeners.toArray(listen);
        }
        for (int a=0; a < size; a++)
        {
            listen[a].onBecameForeground();
            SFLogN.debug(TAG, "dispatchBecameForeground -- " + listen[a].toString());
        }
    }

    private void notifyBecameBackground()
    {
        final int size;
        Listener[] listen;
        synchronized (this) {
            if (listeners.isEmpty()) {
                return;
            }

            size = listeners.size();
            listen = new Listener[size];
            listeners.toArray(listen);
        }
        for (int a = 0; a < size; a++) {
            listen[a].onBecameBackground();
        }
    }

    private void handleBackground(Activity activity)
    {
        // activity is null once the weak reference has been cleared. The currentActivity match
        // ignores a stopped activity after another has started, and isChangingConfigurations keeps
        // a rotation from counting as leaving.
        if (isForeground && (activity == currentActivity) && activity != null
                && !activity.isChangingConfigurations()) {
            isForeground = false;
            SFLogN.warn(TAG, "went background");
            notifyBecameBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

        pausedActivity = null;
        // Post-decrement: with a count of 2, the next two pauses return here and the third one is
        // handled.
        if (skipPauseCount-- > 0) return;

        if (!activity.isChangingConfigurations()) {
            // The weak reference lets a finished activity be collected during the two-second wait.
            // handleBackground then receives null and does nothing.
            final WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
            handler.postDelayed(pendingCheck = new Runnable() {
                @Override
                public void run() {
                    handleBackground(activityRef.get());
                }
            }, 2_000);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

        SFLogN.info(TAG, "became foreground");

        currentActivity = activity;

        if (pendingCheck != null) handler.removeCallbacks(pendingCheck);
        if (!isForeground && (activity != null) && !activity.isChangingConfigurations()) {
            isForeground = true;
            SFLogN.warn(TAG, "onActivityResumed, became foreground");
            notifyBecameForeground();

        }
        // Set even on a configuration-change resume, which skips the notification above.
        isForeground = true;
    }

    @Override
    public void onActivityStarted(Activity activity) {

        currentActivity = activity;

        if (pendingCheck != null) handler.removeCallbacks(pendingCheck);
        if (!isForeground && (activity != null) && !activity.isChangingConfigurations()) {
            isForeground = true;
            SFLogN.warn(TAG, "onActivityStarted, became foreground");

            notifyBecameForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

        // A stop reports at once and replaces the delayed check posted by the matching pause.
        if (pendingCheck != null) handler.removeCallbacks(pendingCheck);
        handleBackground(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
}
