/*
 * Lazily created shared instance that turns analytics calls into log lines. initATInternet keeps
 * the site id that later screen and tag lines carry, so calls made before it log an empty site.
 * Each method checks its own consent flag at call time: gathering for screens and tags, tracking
 * for user properties and for the content id, and error reporting for exceptions.
 */
package com.melvarex.helpers;

import android.content.Context;
import android.util.Log;

import com.melvarex.model.AnalyticTag;
import com.melvarex.model.AppParameters;

/**
 * Stand-in for the analytics service (not rebuilt here): screens, tags, user properties and errors are
 * written to the log, each only when the user's consent flags of AppParameters allow it.
 */
public class AnalyticsManager {

    private static final String LOG_TAG = "Analytics";
    private static AnalyticsManager analyticsManager;

    private String siteId = "";

    /**
     * Synchronized so that two threads cannot create two instances.
     */
    public static synchronized AnalyticsManager getAnalyticsManagerInstance() {
        if (analyticsManager == null) {
            analyticsManager = new AnalyticsManager();
        }
        return analyticsManager;
    }

    /**
     * Takes the site id of the app data; the collect hosts (ATI_LOG/ATI_LOG_SSL) are only named in the log.
     */
    public void initATInternet(Context context) {
        // A null site id is stored as empty, so the log lines never show "null" for it.
        siteId = AppParameters.ATI_SITE_ID == null ? "" : AppParameters.ATI_SITE_ID;
        if (AppParameters.ANALYTICS_GATHERING_ACTIVATED) {
            Log.i(LOG_TAG, "site " + siteId + " (" + AppParameters.ATI_LOG + ", " + AppParameters.ATI_LOG_SSL + ") for "
                    + context.getPackageName());
        }
    }

    /**
     * @param screenName analytics name of the screen, e.g. ACCUEIL
     * @param contentId  issue shown, or null; sent only with the tracking consent
     * @param chapter    sub-part of the screen, or null
     */
    public void addScreen(String screenName, String contentId, String chapter) {
        if (!AppParameters.ANALYTICS_GATHERING_ACTIVATED) return;
        // For example, screen ACCUEIL with chapter X and contentId 42 logs "screen ACCUEIL/X
        // site=…" without the id when tracking is off, and with " contentId=42" when it is on.
        String id = AppParameters.DATA_TRACKING_ACTIVATED && contentId != null ? " contentId=" + contentId : "";
        Log.i(LOG_TAG, "screen " + screenName + (chapter != null ? "/" + chapter : "") + id + " site=" + siteId);
    }

    public void sendTag(AnalyticTag tag) {
        if (!AppParameters.ANALYTICS_GATHERING_ACTIVATED) return;
        Log.i(LOG_TAG, "tag " + tag.getName() + " " + tag.getParameters() + " site=" + siteId);
    }

    public void setUserProperty(String name, String value) {
        if (!AppParameters.DATA_TRACKING_ACTIVATED) return;
        Log.i(LOG_TAG, "user property " + name + "=" + value);
    }

    public void reportException(Exception exception) {
        if (!AppParameters.ERROR_REPORTING_ACTIVATED) return;
        Log.e(LOG_TAG, "error report", exception);
    }
}
