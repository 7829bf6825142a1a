// Stand-in for Firebase Analytics: keeps the events it is given (getLoggedEvents() for tests).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static final List<Map.Entry<String, Bundle>> events = new ArrayList<>();
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * Only records the event; Firebase would queue it for upload.
     */
    public void logEvent(String name, Bundle params) {
        synchronized (events) { events.add(new AbstractMap.SimpleEntry<>(name, params)); }
    }

    public static List<Map.Entry<String, Bundle>> getLoggedEvents() {
        synchronized (events) { return new ArrayList<>(events); }
    }

    public static class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }

    public static class Param {
        public static final String SCREEN_NAME = "screen_name";
        public static final String SCREEN_CLASS = "screen_class";
    }
}
