/*
 * Records a single page view with Google Analytics.
 */
package com.galdelix.s3photo.tools;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.galdelix.s3photo.R;

public abstract class GATool {
    /**
     * Each call opens its own session, sends the hit right away with dispatch and closes the
     * session, so nothing stays queued between calls.
     */
    public static final void trackPageView(String path, Context activity) {
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession(activity.getString(R.string.ga_id), activity);
        tracker.trackPageView(path);
        tracker.dispatch();
        tracker.stopSession();
    }

}
