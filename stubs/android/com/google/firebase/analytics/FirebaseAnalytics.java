// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics, not served here).
// It sends nothing: it keeps the screens and events it is given so tests can read them.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static final class Param {
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }

    private static FirebaseAnalytics sInstance;

    private final List<String> mScreens = new ArrayList<>();
    private final List<Pair<String, Bundle>> mEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    /** One instance per process, as the library gives. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        mScreens.add(screenName);
    }

    public synchronized void logEvent(String name, Bundle params) {
        mEvents.add(Pair.create(name, params == null ? null : new Bundle(params)));
    }

    /** The screen names set so far, oldest first. */
    public synchronized List<String> getScreens() {
        return new ArrayList<>(mScreens);
    }

    /** The (event name, parameters) pairs logged so far, oldest first. */
    public synchronized List<Pair<String, Bundle>> getEvents() {
        return new ArrayList<>(mEvents);
    }
}
