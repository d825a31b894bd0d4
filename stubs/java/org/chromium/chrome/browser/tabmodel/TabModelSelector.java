/*
 * Stand-in for the Chromium browser's tab model (a host program): keeps its observers and the
 * current tab, and tells the observers of each new tab.
 */
package org.chromium.chrome.browser.tabmodel;

import org.chromium.chrome.browser.tab.Tab;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TabModelSelector {

    private final List<TabModelSelectorObserver> mObservers = new CopyOnWriteArrayList<>();
    private Tab mCurrentTab;

    public void addObserver(TabModelSelectorObserver observer) {
        mObservers.add(observer);
    }

    public void removeObserver(TabModelSelectorObserver observer) {
        mObservers.remove(observer);
    }

    public Tab getCurrentTab() {
        return mCurrentTab;
    }

    /** Opens a new blank tab and makes it current. */
    public Tab openNewTab() {
        Tab tab = new Tab();
        mCurrentTab = tab;
        for (TabModelSelectorObserver observer : mObservers) {
            observer.onNewTabCreated(tab, 0);
        }
        return tab;
    }
}
