/*
 * Stand-in for the Chromium browser's tabbed activity (a host program): the SDK's ChromeSsoManager
 * reaches its mTabModelSelector field and getActivityTab() by reflection.
 */
package org.chromium.chrome.browser;

import android.app.Activity;
import android.os.Bundle;

import org.chromium.chrome.browser.tab.Tab;
import org.chromium.chrome.browser.tabmodel.TabModelSelector;

public class ChromeTabbedActivity extends Activity {

    private TabModelSelector mTabModelSelector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabModelSelector = new TabModelSelector();
    }

    public TabModelSelector getTabModelSelector() {
        return mTabModelSelector;
    }

    public Tab getActivityTab() {
        return mTabModelSelector == null ? null : mTabModelSelector.getCurrentTab();
    }
}
