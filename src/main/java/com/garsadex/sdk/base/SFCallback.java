package com.garsadex.sdk.base;

public interface SFCallback {

    void invoke(Object... args);
}
