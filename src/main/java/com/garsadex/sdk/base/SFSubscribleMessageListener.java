package com.garsadex.sdk.base;

public interface SFSubscribleMessageListener {

    /**
     * Receives a message's topic and its data as plain strings.
     */
    void onMessageCallback(String topic, String data);
}
