package com.garsadex.sdk.sandbox.config;

import android.app.Activity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The share restriction's config; the host sets its redirect settings through
 * ExternConfigManager.updateShareConfig.
 */
public class ShareConfig extends ModuleConfig {

    private String redirectActivityName;
    private boolean activityRedirectEnabled;
    private String disAllowActivityName;
    /**
     * Only grows. Entries are appended and duplicates are kept.
     */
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

    @Override
    public void updateFromPolicy(JSONObject policy) {
        super.updateFromPolicy(policy);
        // A missing key keeps the current value. Whichever of the policy and
        // setDisAllowActivityName runs last wins.
        disAllowActivityName = policy.optString("disAllowActivityName", disAllowActivityName);
    }

    /**
     * @return the screen shown in place of a refused share, or null for the sandbox's own
     */
    public String getDisAllowActivityName() {
        return disAllowActivityName;
    }

    public void setDisAllowActivityName(String disAllowActivityName) {
        this.disAllowActivityName = disAllowActivityName;
    }

    public boolean isActivityRedirectEnabled() {
        return activityRedirectEnabled;
    }

    public void setActivityRedirectEnabled(boolean activityRedirectEnabled) {
        this.activityRedirectEnabled = activityRedirectEnabled;
    }

    public List<String> getNoRedirectActivities() {
        // This is the live list, so a caller's changes alter the config.
        return noRedirectActivities;
    }

    public void addNoRedirectActivity(Collection<String> activities) {
        // A null collection throws.
        noRedirectActivities.addAll(activities);
    }

    public SaveUserActivityTokenCallback getSaveUserActivityTokenCallback() {
        return saveUserActivityTokenCallback;
    }

    public void setSaveUserActivityTokenCallback(SaveUserActivityTokenCallback callback) {
        this.saveUserActivityTokenCallback = callback;
    }
}
