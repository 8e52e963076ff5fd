// Stand-in for Firebase Analytics' FirebaseAnalytics (only AndroidX builds are served). Nothing is
// sent anywhere: what is logged is kept in memory, where tests can read it.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> events = new ArrayList<>();
    private boolean collectionEnabled = true;
    private String currentScreen;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /**
     * Records an event while collection is enabled.
     */
    public synchronized void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            events.add(Pair.create(name, params));
        }
    }

    /**
     * The activity and screenClassOverride are ignored here, and any thread is accepted; Firebase
     * Analytics also records the screen class and takes this call only on the main thread.
     */
    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreen = screenName;
    }

    /**
     * Events logged so far, oldest first, as (name, parameters).
     */
    public synchronized List<Pair<String, Bundle>> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    public synchronized String getCurrentScreen() {
        return currentScreen;
    }
}
