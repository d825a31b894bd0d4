package com.garsadex.atrust.JNIBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garsadex.sdk.SFSecuritySDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeDispatcherTest {

    @Test
    public void eventsFanOutToEachRegisteredListener() {
        List<String> heard = new ArrayList<>();
        NativeEventDispatcher.Listener first = (name, data) -> heard.add("1 " + name + " " + data);
        NativeEventDispatcher.Listener second = (name, data) -> heard.add("2 " + name + " " + data);
        NativeEventDispatcher dispatcher = NativeEventDispatcher.getInstance();
        dispatcher.registerListener(first);
        dispatcher.registerListener(second);
        // The SDK is loaded before the notification dispatcher is used. A click event is expected
        // to reach event listeners as onNotificationClicked, with its last argument as data.
        SFSecuritySDK.loadSDK(RuntimeEnvironment.getApplication(), null, 0, null);
        NativeNotificationDispatcher.getInstance().notifyClickedEvent("t", "c", "{}", 1, "open:mail");
        // After first is removed only second hears "online", and the empty data leaves a trailing
        // space in the record.
        dispatcher.unregisterListener(first);
        dispatcher.dispatchEvent("online", "");
        // The dispatcher is a shared instance, so both listeners are removed to keep them out of
        // other tests.
        dispatcher.unregisterListener(second);

        assertEquals(List.of("1 onNotificationClicked open:mail", "2 onNotificationClicked open:mail", "2 online "), heard);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void notifyReachesItsListenerAndAgentDefaultsApplyWithoutAgent() {
        SFSecuritySDK.loadSDK(RuntimeEnvironment.getApplication(), null, 0, null);
        NativeNotificationDispatcher<IPushAgent> dispatcher = NativeNotificationDispatcher.getInstance();
        List<String> heard = new ArrayList<>();
        // A null listener is accepted. With only that registered, notify returns false.
        dispatcher.registerListener(null);
        assertFalse(NativeNotificationDispatcher.notify("t", "c", "", true));
        dispatcher.registerListener((title, content, custom, allowed) -> heard.add(title + "/" + content + "/" + custom + "/" + allowed));
        // After this call the listener's allowed flag reads false, and the badge count of 3
        // arrives in custom as JSON.
        dispatcher.notifyPushEnableEvent(false, true);
        dispatcher.notifyReceivedEvent("新消息", "hello", 3);

        assertEquals(List.of("新消息/hello/{\"badgeNumber\":3}/false"), heard);
        // With no push agent, the badge stays 0 whatever is set, the token is empty and system
        // notifications read as off.
        dispatcher.configPushAgent(null);
        dispatcher.setBadgeNum(5);
        assertEquals(0, dispatcher.getBadgeNum());
        assertEquals("", dispatcher.getPushToken());
        assertFalse(dispatcher.isSysNotificationEnabled());
    }
}
