/*
 * Forwards app foreground and background transitions to four native methods.
 * setUpActivityLifeCallBack registers one handler, only once, on the InstrumentationHook singleton
 * for callApplicationOnCreate. Before that call, on Samsung devices at Android R or later, the
 * handler may swap the Application argument. After the call, it starts Foreground on the
 * application and adds this singleton as its listener. Foreground events reach native code only
 * once the hooked call has completed, so setup has to happen before that point.
 */
package com.garsadex.sdk.lifecyclemonitor;

import android.app.Application;
import android.os.Build;

import com.garsadex.sdk.sandbox.hook.instrumentation.InstrumentationHook;
import com.garsadex.sdk.sandbox.common.utils.ReflectHelper;
import com.garsadex.sdk.utils.SFLogN;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityLifeManager implements Foreground.Listener {
  /**
   * Read and written only inside the synchronized setUpActivityLifeCallBack, so the hook handler
   * is added at most once.
   */
  private boolean initialized = false;
  private InstrumentationHook hookHolder;
  private static final String tag = "ActivityLifeManager";
  /**
   * These four native methods are implemented outside Java, and calling one before its library is
   * linked throws UnsatisfiedLinkError.
   */
  public native static void becomeFront();

  public native static void becomeBack();

  public native static void didBecomeFront();

  public native static void willBecomeBack();

  private ActivityLifeManager() {
  }

  public static final ActivityLifeManager getInstance() {
    return SingletonHolder.INSTANCE;
  }

  /**
   * The JVM initializes the holder class on first access, which gives lazy, thread-safe creation
   * of the single instance.
   */
  private static final class SingletonHolder {
    private static final ActivityLifeManager INSTANCE = new ActivityLifeManager();
  }

  /**
   * Asks the framework reflectively for the process Application and yields null when the result is
   * null or not an Application.
   */
  private Application getRealApplication(){
    Object result = ReflectHelper.invokeStaticMethod("android.app.ActivityThread", "currentApplication", ReflectHelper.PARAM_TYPE_VOID);
    if (result instanceof Application) {
      return (Application) result;
    }
    return null;
  }

  /**
   * The initialized flag is set only after the handler is added, so if hookCallApplicationOnCreate
   * throws, a later call will try again.
   */
  public static synchronized void setUpActivityLifeCallBack() {
    if (!ActivityLifeManager.getInstance().initialized) {
      SFLogN.info(tag,"ActivityLifeManager setUpActivityLifeCallBack");
      ActivityLifeManager.getInstance().hookHolder = InstrumentationHook.getInstance();
      ActivityLifeManager.getInstance().hookCallApplicationOnCreate();
      ActivityLifeManager.getInstance().initialized = true;
    }
  }
  private void hookCallApplicationOnCreate(){
    if (null != this.hookHolder){
      this.hookHolder.addHandler(new com.garsadex.sdk.sandbox.hook.handler.MethodHandler() {
        @Override
        public String getMethodName() {
          return "callApplicationOnCreate";
        }

        // runs after callApplicationOnCreate
        @Override
        public Object afterCall(Object receiver, Method method, Object[] args, Object result) {
          // Prefers the process-wide application and falls back to the first argument of the
          // hooked call only when none is available yet.
          Application application = getRealApplication();
          if (application == null) {
            SFLogN.info(tag, "afterCall, getRealApplication is null.");
            if (args[0] instanceof Application) {
              application = (Application)args[0];
            }
          }

          if (application != null) {
            SFLogN.info(tag,"afterCall, will init Foreground.");
            Foreground.init(application);
            // addListener ignores a listener it already holds, so running afterCall again does not
            // register this singleton twice.
            Foreground.get().addListener(ActivityLifeManager.this);
          } else {
            SFLogN.info(tag,"afterCall, hook callApplicationOnCreate compatible error.");
          }
          return super.afterCall(receiver, method, args, result);
        }

        // runs before callApplicationOnCreate
        @Override
        public Object handleCall(Object receiver, Method method, Object... args) {
          if (args[0] instanceof Application) {
            SFLogN.info(tag, "hook callApplicationOnCreate call");
            revertHookedApplicationIfNeed(args);
          } else {
            SFLogN.info(tag, "hook callApplicationOnCreate compatible errno");
          }
          return super.handleCall(receiver, method, args);
        }
      });
    }
  }

  private static final AtomicBoolean revertGuard = new AtomicBoolean(false);
  /**
   * Checks run in a fixed order: platform, argument type, the once-only guard, then the class
   * name. On success it overwrites args[0] in the same array that handleCall then hands to
   * super.handleCall.
   */
  private void revertHookedApplicationIfNeed(Object ... args) {
    // For example, SDK 29 on any device, or SDK 30 on a non-Samsung device, returns here without
    // touching the guard.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || !Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
      SFLogN.info(tag, "revertHookedApplicationIfNeed ignore，not samsung");
      return;
    }

    if (!(args[0] instanceof Application)) {
      SFLogN.warn2(tag, "can not revertHookedApplication", "args[0] is not application, args[0]: " + args[0]);
      return;
    }

    // The guard flips only once per process and is spent even when a later check returns early or
    // getInstance fails, so no second attempt is made.
    if (!revertGuard.compareAndSet(false, true)) {
      SFLogN.info(tag, "revertHookedApplicationIfNeed ignore twice");
      return;
    }

    Application application = (Application) args[0];
    if (application.getClass().getName().equals("com.garsadex.classloaderhook.HookedApplication") ){
      SFLogN.info(tag, "revertHookedApplicationIfNeed Application is HookedApplication");
      return;
    }

    SFLogN.info(tag, "revertHookedApplicationIfNeed, application: " + args[0]);
    try {
      Object application2 = ReflectHelper.invokeStaticMethod("com.garsadex.classloaderhook.HookedApplication", "getInstance", ReflectHelper.PARAM_TYPE_VOID);
      // A null result leaves the original Application argument in place.
      if (application2 != null) {
        args[0] = application2;
      }
    } catch (Exception e) {
      SFLogN.warn(tag, "revertHookedApplicationIfNeed failed.", e);
    }
  }

  @Override
  public void onBecameForeground() {
    SFLogN.info(tag, "onBecameForeground");
    becomeFront();
  }

  @Override
  public void onBecameBackground() {
    SFLogN.info(tag, "onBecameBackground");
    becomeBack();
  }
  @Override
  public void onDidBecameForeground(){
    SFLogN.info(tag, "onDidBecameForeground");
    didBecomeFront();
  }

  @Override
  public void onWillBecameBackground(){
    SFLogN.info(tag, "onWillBecameBackground");
    willBecomeBack();
  }
}
