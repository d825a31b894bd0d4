package com.garsadex.sdk.sso.chromium;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.garsadex.sdk.sso.ControlCallback;
import com.garsadex.sdk.sso.ControlInfo;
import com.garsadex.sdk.sso.ViewHierarchy;
import com.garsadex.sdk.sso.reflect.ReflectionUtil;
import com.garsadex.sdk.sso.config.ControlConfig;
import com.garsadex.sdk.sso.proxy.BaseInvocationHandler;
import com.garsadex.sdk.sso.util.SsoUtils;
import com.garsadex.sdk.sso.web.WebAction;
import com.garsadex.sdk.sso.web.WebContent;
import com.garsadex.sdk.sso.web.WebElement;
import com.garsadex.sdk.sso.web.WebPage;
import com.garsadex.sdk.utils.SFLogN;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ChromeSsoManager implements TabWrapper.Listener {
    private static final String TAG = "ChromiumSSO";

    public static ChromeSsoManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static final class SingletonHolder {
        public static final ChromeSsoManager INSTANCE = new ChromeSsoManager();
    }

    public ChromeSsoManager() {
    }

    public WeakReference<Activity> activityRef = new WeakReference<>(null);// Activity对象
    public Object tabModelObserver = null;// Activity对象关联的TabModelSelectorObserver
    /**
     * Keys are the browser's tab objects, held weakly, so a closed tab that is no longer
     * referenced drops its wrapper without any explicit removal.
     */
    public final WeakHashMap<Object, TabWrapper> tabs = new WeakHashMap<>(8);// 各tab对应的TabWrapper
    public CaptureSession captureSession;// 正在执行的一个数据采集任务
    public Handler handler;// 外部传入的Handler，为空则下面listen用当前线程回调接口
    public SsoListener listener;// 外部回调接口
    public Context appContext;// Application对象

    public final ControlCallback controlCallback = new ControlCallback() {// 触发控件交互的回调
        @Override
        public boolean handle(Activity activity, ControlInfo control, View view) {
            return handleControl(activity, control, view);
        }
    };

    public ControlCallback getControlCallback() {
        return controlCallback;
    }

    public void onActivityResumed(Activity activity) {
        registerTabModelObserverIfNeeded(activity);
    }

    // 获取当前页面Url
    public String getCurrentUrl(Activity activity) {
        if (!isChromeTabbedActivity(activity)) {
            return null;
        }
        TabWrapper wrapper = getTab(activity);
        if (wrapper == null) {
            SFLogN.info(TAG, "tab not ready");
            return null;
        }
        WebPage page = wrapper.getPage();
        if (!wrapper.isPageLoaded() || page == null) {
            SFLogN.info(TAG, "page not load finished or hierarchy not ready");
            return null;
        }
        return page.url;
    }

    // 代表一个异步的web内容采集任务，结果由传入的callback回调
    public boolean captureWebContent(
            Activity activity,// 当前Activity，用于获取当前Tab
            ViewHierarchy viewHierarchy,// 用于web视图节点内容保存和填充的中转节点
            Handler handler,// 用于callback异步结果分发的handler
            CaptureCallback captureCallback// 异步结果回调
    ) {
        if (activity == null || viewHierarchy == null || captureCallback == null) {
            throw new IllegalArgumentException("activity, viewHierarchy and callback cannot be null");
        }
        if (!isChromeTabbedActivity(activity)) {
            SFLogN.info(TAG, "not ChromeTabbedActivity");
            return false;
        }
        try {
            TabWrapper tab = getTab(activity);
            if (tab == null) {
                SFLogN.error(TAG, "Tab wrapper not exists");
                if (captureSession != null) {
                    captureSession.release();
                    captureSession = null;
                }
                return false;
            }
            // new task and clear old
            if (captureSession != null) {
                // If the running session accepts the new callback, that session goes on and the
                // method returns true without starting a new capture. Otherwise the old session
                // is released, but the field is still set until startCapture overwrites it.
                if (captureSession.updateCallback(tab, handler, captureCallback)) {
                    SFLogN.info(TAG, "updateCallbackIfCan success");
                    return true;
                } else {
                    captureSession.release();
                }
            }
            SFLogN.info(TAG, "startCaptureWebContentTask");
            captureSession = tab.startCapture(activity, viewHierarchy, handler, captureCallback);
            final boolean success = captureSession != null;
            // success is just captureSession != null, so this condition can never hold. Release
            // happens only in the catch block below.
            if (!success && captureSession != null) {// all failed
                captureSession.release();
                captureSession = null;
            }
            return success;
        } catch (Throwable tr) {
            // On any exception the current session is released and cleared before the throwable is
            // rethrown, so no half-started session stays stored.
            if (captureSession != null) {// all failed
                captureSession.release();
                captureSession = null;
            }
            throw tr;
        }
    }

    // 设置外部传入的回调接口和回调Handler
    public void setListener(Handler handler, SsoListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    // 判断是否是 ChromeTabbedActivity
    public static boolean isChromeTabbedActivity(Activity activity) {
        return activity != null
                && activity.getClass().getName().equals("org.chromium.chrome.browser.ChromeTabbedActivity");
    }

    // 通知接口数据改变
    private void notifyChanged(TabWrapper wrapper, ChangeType type) {
        if (listener == null) {
            return;
        }
        final WebPage page = wrapper.getPage();
        if (page == null) {
            SFLogN.info(TAG, "page hierarchy not ready");
            return;
        }
        // With a handler the listener runs later on that handler's thread. Without one it runs
        // synchronously on the calling thread.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onWebContentChanged(page.url, type);
                }
            });
        } else {
            listener.onWebContentChanged(page.url, type);
        }
    }

    // 对应TabWrapper.Listener的回调
    @Override
    public void onTabChanged(TabWrapper wrapper) {
        notifyChanged(wrapper, ChangeType.OTHER);
    }

    // 对应TabWrapper.Listener的回调
    @Override
    public void onTabChanged(TabWrapper wrapper, boolean all) {
        // all=true reports OTHER; a partial change reports HIERARCHY.
        notifyChanged(wrapper, all ? ChangeType.OTHER : ChangeType.HIERARCHY);
    }

    // 通知接口数据改变
    @Override
    public void onElementChanged(TabWrapper wrapper, final String url, final WebElement element, final String value) {
        if (listener == null) {
            return;
        }
        if (handler != null) {
            handler.post(new Runnable() {// 异步回调
                @Override
                public void run() {
                    listener.onDataChanged(url, element, value);
                }
            });
        } else {// 使用当前线程回调
            listener.onDataChanged(url, element, value);
        }
    }

    // 对应TabWrapper.Listener的回调
    @Override
    public WebContent getWebContent(String url) {
        // In STATE_ON, a url with no resolved value, or an empty one, gets WebContent.EMPTY. The
        // url is normalized the same way as the keys checked in setState's tab loop.
        switch (state.get()) {
            case STATE_ON:
                String value = resolvedValues.get(SsoUtils.normalizeUrl(url));
                if (!TextUtils.isEmpty(value)) {
                    return new WebContent(true, true, value);
                }
                return WebContent.EMPTY;
            case STATE_FEEDBACK:
                // Feedback mode returns the same content for every url and ignores the url
                // argument.
                return new WebContent(true, false, null);// add feedback if can
            default:
                return WebContent.EMPTY;
        }
    }

    // 根据传入的控件，执行相应的web操作（勾选、输入等）
    private boolean handleControl(Activity activity, ControlInfo control, View view) {
        // Only web controls are accepted; a null activity or control, or a non-web control, is a
        // caller error and throws.
        if (activity == null || control == null || !control.isWeb()) {
            throw new IllegalArgumentException("activity and control cannot be null, must be web control");
        }
        if (!isChromeTabbedActivity(activity)) {
            return false;
        }
        TabWrapper tab = getTab(activity);
        if (tab == null) {
            SFLogN.error(TAG, "getCurrentTab return null");
            return false;
        }
        WebPage page = tab.getPage();
        if (page == null) {
            SFLogN.error(TAG, "SSOWebPage of current tab not exist yet");
            return false;
        }
        WebElement element = page.findElement(control);
        if (element == null) {
            SFLogN.error(TAG, "web element not found at " + page);
            return false;
        }
        return handleElement(tab, control, element);
    }

    // 执行相应的web操作（勾选、或输入）
    private boolean handleElement(TabWrapper tab, ControlInfo control, WebElement element) {
        switch (element.getTagName()) {
            case "button":
                final String event = control.getEventName();// 事件类型，若为空则默认click
                // An empty event name falls back to "click".
                element.event = TextUtils.isEmpty(event) ? "click" : event;
                return performClick(tab, element);
            case "edittext":
                return setText(tab, element, SsoUtils.toTextValue(control.getIdentifier()));// 文本
            case "checkbox":
            case "radiobutton":
                return setChecked(tab, element, control.isChecked());// 勾选
            default:
                SFLogN.error(TAG, "unknown control type:" + element.getTagName());
                return false;
        }
    }

    // 模拟点击某个控件
    private boolean performClick(TabWrapper tab, WebElement element) {
        // Single-element arrays act as out parameters that fillIdAndType fills in.
        final String[] idH = new String[]{null};
        final int[] idTypeH = new int[]{0};
        if (!element.fillIdAndType(idH, idTypeH)) {
            SFLogN.error(TAG, "getIdAndIdType failed: " + element);
            return false;
        }
        WebAction action = WebAction.create(idH[0], idTypeH[0], element.event);
        return tab.execute(action, null);
    }

    // 在某个文本控件中输入文本
    private boolean setText(TabWrapper tab, WebElement element, String value) {
        final String[] idH = new String[]{null};
        final int[] idTypeH = new int[]{0};
        if (!element.fillIdAndType(idH, idTypeH)) {
            SFLogN.error(TAG, "getIdAndIdType failed: " + element);
            return false;
        }
        WebAction action = WebAction.createWithText(idH[0], idTypeH[0], value);
        return tab.execute(action, null);
    }


    // 根据Activity获取对应的TabWrapper
    private TabWrapper getTab(Activity activity) {
        try {
            // The tab object is looked up through the activity's getActivityTab method by
            // reflection, and any failure is logged and returned as null rather than thrown. A tab
            // only has a wrapper here if its onNewTabCreated event was seen earlier, so tabs
            // created before the observer was registered return null.
            final Object tab = ReflectionUtil.findMethod(activity, "getActivityTab", (Class<?>[]) null).invoke(activity);
            if (tab == null) {
                SFLogN.error(TAG, "getActivityTab return null");
                return null;
            }
            return tabs.get(tab);
        } catch (Exception e) {
            SFLogN.error(TAG, "getActivityTab failed", e);
            return null;
        }
    }


    // webview 勾选与取消
    private boolean setChecked(TabWrapper tab, WebElement element, boolean value) {
        final String[] idH = new String[]{null};
        final int[] idTypeH = new int[]{0};
        if (!element.fillIdAndType(idH, idTypeH)) {
            SFLogN.error(TAG, "getIdAndIdType failed: " + element);
            return false;
        }
        WebAction action = WebAction.createWithState(idH[0], idTypeH[0], value);
        return tab.execute(action, null);
    }

    // page开启关闭模式
    public static final int STATE_ON = 1;
    public static final int STATE_OFF = 0;
    public static final int STATE_FEEDBACK = 2;
    public final AtomicInteger state = new AtomicInteger(STATE_OFF);// SSO状态
    public final HashMap<String, String> resolvedValues = new HashMap<>();// 按url存储控件配置解析出的值

    // 切换功能开关，控件数据交互用
    public void setState(int state, List<ControlConfig> controlConfigs) {
        // values() is a live view of the weak map, so tabs collected during the loops simply drop
        // out. state is set before the tabs are updated so that getWebContent calls made meanwhile
        // already see the new mode.
        final Collection<TabWrapper> tabs = this.tabs.values();
        this.state.set(state);
        // Feedback mode returns early and leaves resolvedValues untouched, so a later switch back
        // to STATE_ON without configs clears them.
        if (state == STATE_FEEDBACK) {
            final WebContent webContent = new WebContent(true, false, null);// for all
            for (TabWrapper tab : tabs) {
                if (tab.isPageLoaded()) {
                    tab.setWebContent(webContent);
                }
            }
            return;
        }
        // use controls config
        this.resolvedValues.clear();
        if (controlConfigs != null) {// add all
            for (ControlConfig controlConfig : controlConfigs) {
                if (!TextUtils.isEmpty(controlConfig.getKey())) {
                    this.resolvedValues.put(controlConfig.getKey(),
                            controlConfig.resolveValue(null, controlConfig.getKey()));
                }
            }
        }
        for (TabWrapper tab : tabs) {
            // Tabs still loading are skipped here. They fetch their content later through
            // getWebContent.
            if (!tab.isPageLoaded()) {
                continue;
            }
            final String url = SsoUtils.normalizeUrl(tab.getUrl());
            final String value = this.resolvedValues.get(url);
            if (TextUtils.isEmpty(value)) {
                tab.setWebContent(WebContent.EMPTY);
            } else {
                tab.setWebContent(new WebContent(true, true, value));
            }
        }
    }

    // 监听tab的操作，如Tab新增
    private void registerTabModelObserverIfNeeded(Activity activity) {
        // Re-entering with the same activity does nothing, so resuming the activity again
        // registers no second observer. A new activity instance replaces the weak reference before
        // the observer is attached to it.
        if (activityRef.get() == activity) {
            return;
        }
        if (!isChromeTabbedActivity(activity)) {
            return;
        }
        activityRef = new WeakReference<>(activity);
        appContext = activity.getApplicationContext();
        try {
            final Field field = ReflectionUtil.findField(activity, "mTabModelSelector");
            final Object tabModelSelector = field.get(activity);
            SFLogN.info(TAG, "mTabModelSelector=" + tabModelSelector);
            if (tabModelSelector == null) {
                return;
            }
            // The interface is loaded through the selector's own class loader so that the proxy
            // implements the exact type that addObserver expects.
            final Class<?>[] interfaces = {Class.forName(
                    "org.chromium.chrome.browser.tabmodel.TabModelSelectorObserver",
                    true,
                    tabModelSelector.getClass().getClassLoader())};
            // One proxy observer is reused for the whole process. When it already exists, it is
            // removed before being added again, so the same selector never receives it twice.
            if (tabModelObserver == null) {
                tabModelObserver = Proxy.newProxyInstance(
                        interfaces[0].getClassLoader(),
                        interfaces,
                        new TabModelObserverHandler(this));
            } else {// update
                ReflectionUtil.findMethod(tabModelSelector, "removeObserver", interfaces[0]).invoke(tabModelSelector, tabModelObserver);
            }
            ReflectionUtil.findMethod(tabModelSelector, "addObserver", interfaces[0]).invoke(tabModelSelector, tabModelObserver);
        } catch (Exception e) {
            SFLogN.error(TAG, "registerTabModelObserverIfNeeded failed", e);
        }
    }

    // 监听Tab操作的动态代理类，如Tab新增
    public static class TabModelObserverHandler extends BaseInvocationHandler {
        public final ChromeSsoManager manager;

        public TabModelObserverHandler(ChromeSsoManager manager) {
            this.manager = manager;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // Object methods such as equals and hashCode are answered by the base handler, so the
            // proxy can work as a key in the selector's observer list.
            if (isObjectMethod(method)) {
                return invokeObjectMethod(proxy, method, args);
            }
            final String name = method.getName();
            SFLogN.debug("ChromiumSSO.TMSO", SsoUtils.formatCall(name, args));
            if (name.equals("onNewTabCreated")) {// 新增Tab
                // The new tab is taken from the first argument. A wrapper is created only when
                // none exists yet, so a repeated event keeps the existing wrapper and its
                // listener.
                final Object tab = args != null && args.length > 0 ? args[0] : null;
                if (tab == null) {
                    SFLogN.info("ChromiumSSO.TMSO", "tab is null");
                    return null;
                }
                TabWrapper tabWrapper = manager.tabs.get(tab);
                if (tabWrapper == null) {
                    SFLogN.info("ChromiumSSO.TMSO", "create new Tab wrapper");
                    tabWrapper = new TabWrapper(manager.appContext, tab);
                    tabWrapper.addListener(manager);
                    manager.tabs.put(tab, tabWrapper);
                }
            }
            // Every observer method returns null; this is valid only for methods declared void.
            return null;
        }
    }
}
