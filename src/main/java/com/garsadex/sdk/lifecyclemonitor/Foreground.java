/*
 * Tracks whether any of the app's activities is visible by registering as the application's
 * activity lifecycle callbacks. It records the last started or resumed activity and the currently
 * resumed one. It reports transitions to Listener objects and relays each raw lifecycle event to
 * proxy callbacks. Going foreground is detected on start or resume. Going background is detected
 * when the top activity stops, or by a check posted 500 ms after a pause, which a later start or
 * resume cancels. The listener lists are guarded by synchronized(this) and copied to arrays before
 * dispatch. The state fields are not locked and rely on lifecycle callbacks arriving on the main
 * thread.
 */
package com.garsadex.sdk.lifecyclemonitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.sdk.utils.SFLogN;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/** Singleton Class */
public class Foreground implements SFBaseActivityLifeCycleCallbacks {

  public static final String TAG = "Foreground-sdk1";
  /**
   * Delay in milliseconds before the post-pause background check runs on the main looper.
   */
  public static final long CHECK_DELAY = 500;

  /**
   * On entering the foreground, onBecameForeground comes first (from start or resume), then
   * onDidBecameForeground (from resume). On leaving, onWillBecameBackground comes at pause, then
   * onBecameBackground at the delayed check or at stop.
   */
  public interface Listener {

    void onBecameForeground();
    
    void onDidBecameForeground();

    void onWillBecameBackground();

    void onBecameBackground();
  }

  private static class SingletonHolder{
    private final static Foreground INSTANCE = new Foreground();
  }
  
  public static Foreground get(){
	return SingletonHolder.INSTANCE;
  }

  /**
   * Returns the same singleton that get() returns, after registering it for the application's
   * activity events.
   */
  public static Foreground init(Application application) {
    SFLogN.info(TAG, "Foreground init");
    Foreground instance = get();
    application.registerActivityLifecycleCallbacks(instance);

    return instance;
  }

  /**
   * Set on start or resume and cleared only by checkWentBackground, which is the point where
   * onBecameBackground fires.
   */
  private boolean isForeground;
  /**
   * Set only on resume, so onDidBecameForeground never fires before an activity actually resumes.
   */
  private boolean didBecomeForeground;
  /**
   * Holds the last started or resumed activity, cleared when that activity is destroyed; a delayed
   * check only counts if its activity is still this one.
   */
  private Activity topActivity;
  /**
   * Non-null only between an activity's resume and its pause.
   */
  private Activity foregroundActivity;
  private ArrayList<Listener> listenerList = new ArrayList<Listener>(4);
  private ArrayList<SFBaseActivityLifeCycleCallbacks> proxyListeners = new ArrayList<SFBaseActivityLifeCycleCallbacks>(4);

  private Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Holds only the most recently posted background check, which is the one that start, resume and
   * stop cancel.
   */
  private Runnable checkRunnable = null;

  public boolean isForeground(){
    return isForeground;
  }

  public boolean isBackground(){
    return !isForeground;
  }

  /**
   * Duplicates are detected with equals, so adding the same listener twice keeps one entry.
   */
  public void addListener(Listener listener){
    synchronized (this) {
        if (listenerList.contains(listener)) {
            SFLogN.info(TAG, "addListener duplication");
            return;
        }

        listenerList.add(listener);
    }

  }

  public void removeListener(Listener listener){
    synchronized (this) {
      listenerList.remove(listener);
    }
  }

  /**
   * Unlike addListener, duplicates are kept here and each copy receives every event.
   */
  public void addProxyListener(SFBaseActivityLifeCycleCallbacks listener) {
    synchronized (this) {
      proxyListeners.add(listener);
    }
  }

  public void removeProxyListener(SFBaseActivityLifeCycleCallbacks listener) {
    synchronized (this) {
      proxyListeners.remove(listener);
    }
  }

  public Activity getForegroundActivity(){
    return foregroundActivity;
  }

  public Activity getTopActivity(){
    return topActivity;
  }
  
  private Foreground() {}

  /**
   * Reports background only if no other activity has started or resumed since the pause. For
   * example, if A pauses and B starts within 500 ms, topActivity becomes B and this check on A
   * does nothing. A cleared weak reference passes null, which also does nothing.
   */
  private void checkWentBackground(Activity activity)
  {
    if(isForeground && activity == topActivity && activity != null && !activity.isChangingConfigurations())
    {
      isForeground = false;
      SFLogN.warn(TAG, "went background");
      dispatchBecameBackground();
    }

    if(didBecomeForeground && activity == topActivity && activity != null && !activity.isChangingConfigurations())
    {
      didBecomeForeground = false;
      SFLogN.warn(TAG,"went background");
    }
  }

  /**
   * The snapshot is taken under the lock, but listeners are called outside it, so a listener can
   * add or remove listeners during dispatch without modifying the list being iterated.
   */
  private void dispatchBecameForeground() {
    Listener[] listeners;
    int count;
    synchronized (this) {
      if (listenerList.isEmpty()) {
        SFLogN.debug(TAG, "listeners is Empty");
        return;
      }
      count = listenerList.size();
      listeners = new Listener[count];
      listenerList.toArray(listeners);
    }

    for (int i = 0; i<count; ++i) {
      Listener listener = listeners[i];
      SFLogN.debug(TAG,"dispatchBecameForeground -- " + listener.toString());
      listener.onBecameForeground();
    }
  }
  
  private void dispatchDidBecameForeground() {
    Listener[] listeners;
    int count;
    synchronized (this) {
      if (listenerList.isEmpty()) {
        SFLogN.debug(TAG, "listeners is Empty");
        return;
      }
      count = listenerList.size();
      listeners = new Listener[count];
      listenerList.toArray(listeners);
    }

    for (int i = 0; i<count; ++i) {
      Listener listener = listeners[i];
      SFLogN.debug(TAG,"dispatchDidBecameForeground -- " + listener.toString());
      listener.onDidBecameForeground();
    }
  }
  
  /**
   * Uses the same top-activity and configuration-change test as checkWentBackground, so the
   * pre-background notice fires for the same activities that the later check may report.
   */
  private void maybeDispatchWillBecameBackground(Activity activity) {
    if((activity == topActivity) && (activity!=null) && !(activity.isChangingConfigurations())){
      dispatchWillBecameBackground();
    }
  }
  private void dispatchWillBecameBackground() {

    Listener[] listeners;
    int count;
    synchronized (this) {
      if(listenerList.isEmpty()) return;
      count = listenerList.size();
      listeners = new Listener[count];
      listenerList.toArray(listeners);
    }

    for (int i = 0; i<count; ++i) {
        listeners[i].onWillBecameBackground();
    }

  }
  private void dispatchBecameBackground() {

    Listener[] listeners;
    int count;
    synchronized (this) {
      if (listenerList.isEmpty()) return;
      count = listenerList.size();
      listeners = new Listener[count];
      listenerList.toArray(listeners);
    }

    for (int i = 0; i<count; ++i) {
      listeners[i].onBecameBackground();
    }
	   
  }
  /**
   * Proxy dispatchers copy the list under the lock and call outside it, the same way listener
   * dispatch does.
   */
  private void dispatchActivityStarted(Activity activity) {

    SFBaseActivityLifeCycleCallbacks[] proxyList;
    int count;
    synchronized (this) {
      if(proxyListeners.isEmpty()) {
        return;
      }
      count = proxyListeners.size();
      proxyList = new SFBaseActivityLifeCycleCallbacks[count];
      proxyListeners.toArray(proxyList);
    }
    for (int i = 0; i<count; ++i) {
      proxyList[i].onActivityStarted(activity);
    }
  }

  private void dispatchActivityStopped(Activity activity) {
    SFBaseActivityLifeCycleCallbacks[] proxyList;
    int count;
    synchronized (this) {
      if (proxyListeners.isEmpty()) {
        return;
      }
      count = proxyListeners.size();
      proxyList = new SFBaseActivityLifeCycleCallbacks[count];
      proxyListeners.toArray(proxyList);
    }
    for (int i = 0; i < count; ++i) {
      proxyList[i].onActivityStopped(activity);
    }
  }

  private void dispatchActivityDestroyed(Activity activity) {
    SFBaseActivityLifeCycleCallbacks[] proxyList;
    int count;
    synchronized (this) {
      if (proxyListeners.isEmpty()) {
        return;
      }
      count = proxyListeners.size();
      proxyList = new SFBaseActivityLifeCycleCallbacks[count];
      proxyListeners.toArray(proxyList);
    }
    for (int i = 0; i < count; ++i) {
      proxyList[i].onActivityDestroyed(activity);
    }
  }

  private void dispatchActivitySaveInstanceState(Activity activity, Bundle outState) {
    SFBaseActivityLifeCycleCallbacks[] proxyList;
    int count;
    synchronized (this) {
      if (proxyListeners.isEmpty()) {
        return;
      }
      count = proxyListeners.size();
      proxyList = new SFBaseActivityLifeCycleCallbacks[count];
      proxyListeners.toArray(proxyList);
    }
    for (int i = 0; i < count; ++i) {
      proxyList[i].onActivitySaveInstanceState(activity, outState);
    }
  }

  private void dispatchActivityResumed(Activity activity) {
    SFBaseActivityLifeCycleCallbacks[] proxyList;
    int count;
    synchronized (this) {
      if (proxyListeners.isEmpty()) {
        return;
      }
      count = proxyListeners.size();
      proxyList = new SFBaseActivityLifeCycleCallbacks[count];
      proxyListeners.toArray(proxyList);
    }
    for (int i = 0; i < count; ++i) {
      proxyList[i].onActivityResumed(activity);
    }
  }

  private void dispatchActivityCreated(Activity activity, Bundle savedInstanceState) {
    SFBaseActivityLifeCycleCallbacks[] proxyList;
    int count;
    synchronized (this) {
      if (proxyListeners.isEmpty()) {
        return;
      }
      count = proxyListeners.size();
      proxyList = new SFBaseActivityLifeCycleCallbacks[count];
      proxyListeners.toArray(proxyList);
    }
    for (int i = 0; i < count; ++i) {
      proxyList[i].onActivityCreated(activity, savedInstanceState);
    }
  }

  private void dispatchActivityPaused(Activity activity) {
    SFBaseActivityLifeCycleCallbacks[] proxyList;
    int count;
    synchronized (this) {
      if (proxyListeners.isEmpty()) {
        return;
      }
      count = proxyListeners.size();
      proxyList = new SFBaseActivityLifeCycleCallbacks[count];
      proxyListeners.toArray(proxyList);
    }
    for (int i = 0; i < count; ++i) {
      proxyList[i].onActivityPaused(activity);
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState)
  {
    dispatchActivityCreated(activity, savedInstanceState);
  }

  @Override
  public void onActivityDestroyed(Activity activity)
  {
    SFLogN.info(TAG, "onActivityDestroyed:" + activity);
    // Clearing topActivity means a pending check for this activity, or a later stop of it, can no
    // longer report background.
    if (activity == topActivity && activity!=null) {
      topActivity = null;
    }
    dispatchActivityDestroyed(activity);
  }

  @Override
  public void onActivityPaused(Activity activity) {
    // Proxies see the pause before foregroundActivity is cleared.
    dispatchActivityPaused(activity);
    SFLogN.info(TAG, "onActivityPaused:" + activity);
    foregroundActivity = null;
    // A configuration change recreates the activity, so no background check is scheduled.
    if (activity.isChangingConfigurations() == false)
    {
      maybeDispatchWillBecameBackground(activity);
      // The weak reference keeps the pending runnable from holding a finished activity alive
      // during the delay.
      final WeakReference<Activity> activityRef = new WeakReference<>(activity);
      checkRunnable = new Runnable() {
        @Override
        public void run() {
          // ! We need to know about FOREGROUND -> BACKGROUND transition
          checkWentBackground(activityRef.get());
        }
      };
      handler.postDelayed(checkRunnable, CHECK_DELAY);
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    dispatchActivitySaveInstanceState(activity, outState);
  }

  @Override
  public void onActivityResumed(Activity activity) {
      SFLogN.info(TAG, "onActivityResumed:" + activity);
      topActivity = activity;
      foregroundActivity = activity;
      // Any resume cancels the pending background check posted by the previous pause.
      if (checkRunnable != null) {
        handler.removeCallbacks(checkRunnable);
      }
      // Usually already true when onActivityStarted ran first; in that case only
      // onDidBecameForeground fires below.
      if (!isForeground && (activity!=null) && !(activity.isChangingConfigurations())) {
        isForeground = true;

        SFLogN.info(TAG, "onActivityResumed, dispatchBecameForeground start!");
        dispatchBecameForeground();
        SFLogN.info(TAG, "onActivityResumed, dispatchBecameForeground end!");
      }

      // Forced true even on a configuration change so the state matches a resumed activity.
      isForeground = true;
      if (!didBecomeForeground && (activity!=null) && !(activity.isChangingConfigurations())) {
         didBecomeForeground = true;
         SFLogN.info(TAG, "onActivityResumed, dispatchDidBecameForeground start!");
         dispatchDidBecameForeground();
         SFLogN.info(TAG, "onActivityResumed, dispatchDidBecameForeground end!");
      }
      didBecomeForeground = true;
      dispatchActivityResumed(activity);
  }

  @Override
  public void onActivityStarted(Activity activity)
  {
    // Starting makes this the top activity, so a pending check for the previous activity becomes a
    // no-op.
    topActivity = activity;
    if (checkRunnable != null) {
      handler.removeCallbacks(checkRunnable);
    }
    // Returning from background: start fires onBecameForeground here and sets isForeground, then
    // resume skips it but fires onDidBecameForeground.
    if (!isForeground && (activity!=null) && !(activity.isChangingConfigurations())) {
      SFLogN.info(TAG, "onActivityStarted, dispatchBecameForeground start!");
      dispatchBecameForeground();
      SFLogN.info(TAG, "onActivityStarted, dispatchBecameForeground end!");
      isForeground = true;
    }
    dispatchActivityStarted(activity);

  }

  @Override
  public void onActivityStopped(Activity activity)
  {
    // When the top activity stops, the pending delayed check is cancelled and the same check runs
    // at once.
    if ((activity == topActivity) &&(checkRunnable != null)) {
      handler.removeCallbacks(checkRunnable);
    }

    checkWentBackground(activity);
    dispatchActivityStopped(activity);
  }
}
