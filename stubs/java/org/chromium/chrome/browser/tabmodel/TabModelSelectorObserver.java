/*
 * Stand-in for the Chromium browser's tab-model observer (a host program).
 */
package org.chromium.chrome.browser.tabmodel;

import org.chromium.chrome.browser.tab.Tab;

public interface TabModelSelectorObserver {

    void onNewTabCreated(Tab tab, int creationState);
}
