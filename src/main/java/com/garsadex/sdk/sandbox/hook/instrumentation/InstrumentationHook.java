package com.garsadex.sdk.sandbox.hook.instrumentation;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.UserHandle;

import com.garsadex.sdk.sandbox.hook.MethodHandlers;
import com.garsadex.sdk.sandbox.base.mirror.ActivityThread;

import java.lang.reflect.Method;

/**
 * Hook of the process's Instrumentation: this subclass is installed as ActivityThread's
 * mInstrumentation and hands the hooked calls to the handlers, with the original Instrumentation;
 * every other call that the system makes goes on to the original.
 */
public class InstrumentationHook extends Instrumentation implements com.garsadex.sdk.sandbox.hook.Hook {

    private static InstrumentationHook sInstance;

    private final Instrumentation base;
    private final MethodHandlers handlers = new MethodHandlers();

    public InstrumentationHook(Instrumentation base) {
        this.base = base;
    }

    /**
     * @return the installed hook, or null when there is no Instrumentation to hook
     */
    public static synchronized InstrumentationHook getInstance() {
        if (sInstance == null) {
            Object base = ActivityThread.mInstrumentation.get(ActivityThread.currentActivityThread.call());
            // A null or foreign value returns null without caching, so a later call can try again.
            if (!(base instanceof Instrumentation)) {
                return null;
            }
            // An InstrumentationHook that is already installed is reused rather than wrapped, so
            // calls never pass through two hooks.
            sInstance = base instanceof InstrumentationHook ? (InstrumentationHook) base : new InstrumentationHook((Instrumentation) base);
        }
        // This runs on every call. If mInstrumentation no longer holds this hook, the hook is put
        // back.
        if (!sInstance.isInstalled()) {
            sInstance.install();
        }
        return sInstance;
    }

    @Override
    public void addHandler(com.garsadex.sdk.sandbox.hook.handler.MethodHandler handler) {
        handlers.add(handler);
    }

    @Override
    public Object getBaseInterface() {
        return base;
    }

    @Override
    public boolean isInstalled() {
        // This is an identity check: a wrapper around this hook counts as not installed.
        return ActivityThread.mInstrumentation.get(ActivityThread.currentActivityThread.call()) == this;
    }

    @Override
    public boolean install() {
        ActivityThread.mInstrumentation.set(ActivityThread.currentActivityThread.call(), this);
        return isInstalled();
    }

    /**
     * Only callApplicationOnCreate, newActivity, callActivityOnCreate and the Activity-target
     * execStartActivity come through here. Every other override forwards straight to base, and
     * handlers never see those calls.
     */
    private Object dispatch(String name, Class<?>[] types, Object... args) {
        try {
            // The method is found by exact name and parameter types. A mismatch throws
            // IllegalStateException on every such call.
            Method method = Instrumentation.class.getMethod(name, types);
            // Handlers get base, not this hook, so their default invoke reaches the original
            // instead of coming back through dispatch.
            return handlers.call(base, method, args);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void callApplicationOnCreate(Application app) {
        dispatch("callApplicationOnCreate", new Class<?>[]{Application.class}, app);
    }

    @Override
    public Context getContext() {
        return base.getContext();
    }

    @Override
    public Context getTargetContext() {
        return base.getTargetContext();
    }

    @Override
    public void finish(int resultCode, Bundle results) {
        base.finish(resultCode, results);
    }

    @Override
    public void waitForIdleSync() {
        base.waitForIdleSync();
    }

    @Override
    public void runOnMainSync(Runnable runner) {
        base.runOnMainSync(runner);
    }

    @Override
    public Activity startActivitySync(Intent intent) {
        return base.startActivitySync(intent);
    }

    @Override
    public boolean onException(Object obj, Throwable e) {
        return base.onException(obj, e);
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        // The checked exceptions the original throws come back unchanged through invoke, even
        // though dispatch declares none.
        return (Activity) dispatch("newActivity", new Class<?>[]{ClassLoader.class, String.class, Intent.class}, cl, className, intent);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        dispatch("callActivityOnCreate", new Class<?>[]{Activity.class, Bundle.class}, activity, icicle);
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        base.callActivityOnStart(activity);
    }

    @Override
    public void callActivityOnRestart(Activity activity) {
        base.callActivityOnRestart(activity);
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        base.callActivityOnResume(activity);
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        base.callActivityOnPause(activity);
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        base.callActivityOnStop(activity);
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        base.callActivityOnDestroy(activity);
    }

    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target,
                                            Intent intent, int requestCode, Bundle options) {
        // requestCode must be looked up as int.class. Integer.class would not match, and every
        // activity start would fail.
        return (ActivityResult) dispatch("execStartActivity", new Class<?>[]{Context.class, IBinder.class, IBinder.class,
                Activity.class, Intent.class, int.class, Bundle.class}, who, contextThread, token, target, intent, requestCode, options);
    }

    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String target,
                                            Intent intent, int requestCode, Bundle options) {
        // The String-target, user and execStartActivities overloads bypass the handlers.
        return base.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String resultWho,
                                            Intent intent, int requestCode, Bundle options, UserHandle user) {
        return base.execStartActivity(who, contextThread, token, resultWho, intent, requestCode, options, user);
    }

    public void execStartActivities(Context who, IBinder contextThread, IBinder token, Activity target,
                                    Intent[] intents, Bundle options) {
        base.execStartActivities(who, contextThread, token, target, intents, options);
    }
}
