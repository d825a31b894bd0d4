/*
 * Stand-in for the Chromium browser's tab observer (a host program).
 */
package org.chromium.chrome.browser.tab;

public interface TabObserver {

    void onPageLoadStarted(Tab tab, String url);

    void onPageLoadFinished(Tab tab, String url);

    /** A form element's value changed, by the user or by an action. */
    void onElementValueChanged(Tab tab, String elementId, String value);
}
