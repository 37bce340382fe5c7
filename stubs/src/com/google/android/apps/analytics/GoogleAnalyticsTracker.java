// Stand-in for the old Google Analytics SDK's GoogleAnalyticsTracker: keeps the page views it is
// given and logs them on dispatch; nothing is sent anywhere. Not the real SDK.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
    private static final String TAG = "GoogleAnalyticsTracker";
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private final List<String> pendingPageViews = new ArrayList<String>();
    private String accountId;

    private GoogleAnalyticsTracker() {
    }

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void startNewSession(String accountId, Context context) {
        this.accountId = accountId;
    }

    public synchronized void trackPageView(String path) {
        pendingPageViews.add(path);
    }

    public synchronized boolean dispatch() {
        if (pendingPageViews.isEmpty()) {
            return false;
        }
        for (String path : pendingPageViews) {
            Log.d(TAG, "page view " + path + " (account " + accountId + ")");
        }
        pendingPageViews.clear();
        return true;
    }

    public synchronized void stopSession() {
        accountId = null;
    }
}
