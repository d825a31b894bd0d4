package com.garsadex.sdk.sandbox.config;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The share restriction's config; the host sets its redirect settings through
 * ExternConfigManager.updateShareConfig.
 */
public class ShareConfig extends Garsadex_b {

    private String redirectActivityName;
    private boolean activityRedirectEnabled;
    private final List<String> noRedirectActivities = new ArrayList<>();
    private SaveUserActivityTokenCallback saveUserActivityTokenCallback;

    public interface SaveUserActivityTokenCallback {
        void onSaveUserActivityToken(Activity activity);
    }

    public String getRedirectActivityName() {
        return redirectActivityName;
    }

    public void setRedirectActivityName(String redirectActivityName) {
        this.redirectActivityName = redirectActivityName;
    }

    public boolean isActivityRedirectEnabled() {
        return activityRedirectEnabled;
    }

    public void setActivityRedirectEnabled(boolean activityRedirectEnabled) {
        this.activityRedirectEnabled = activityRedirectEnabled;
    }

    public List<String> getNoRedirectActivities() {
        return noRedirectActivities;
    }

    public void addNoRedirectActivity(Collection<String> activities) {
        noRedirectActivities.addAll(activities);
    }

    public SaveUserActivityTokenCallback getSaveUserActivityTokenCallback() {
        return saveUserActivityTokenCallback;
    }

    public void setSaveUserActivityTokenCallback(SaveUserActivityTokenCallback callback) {
        this.saveUserActivityTokenCallback = callback;
    }
}
