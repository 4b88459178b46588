package com.lordatra.reachall.events;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lordatra.reachall.ReachAllApplication;

/**
 * Hands the app's analytics events to Firebase Analytics, named after their EventType.
 */
public class LordatraFirebaseAnalyticsManager {
    private static LordatraFirebaseAnalyticsManager instance;
    private final FirebaseAnalytics analytics;

    private LordatraFirebaseAnalyticsManager() {
        analytics = FirebaseAnalytics.getInstance(ReachAllApplication.getContext());
    }

    public static synchronized LordatraFirebaseAnalyticsManager getInstance() {
        if (instance == null) {
            instance = new LordatraFirebaseAnalyticsManager();
        }
        return instance;
    }

    /** params may be null. */
    public void trackEvent(EventType type, Bundle params) {
        analytics.logEvent(type.name().toLowerCase(), params);
    }
}
