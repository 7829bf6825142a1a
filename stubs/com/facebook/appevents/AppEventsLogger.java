// Stand-in for Facebook AppEventsLogger: keeps the events it is given (getLoggedEvents() for tests).
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppEventsLogger {
    private static final List<Map.Entry<String, Bundle>> events = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) { return new AppEventsLogger(); }

    public void logEvent(String eventName, Bundle parameters) {
        // Kept in memory only, while the SDK sends logged events to Facebook.
        synchronized (events) { events.add(new AbstractMap.SimpleEntry<>(eventName, parameters)); }
    }

    public static List<Map.Entry<String, Bundle>> getLoggedEvents() {
        synchronized (events) { return new ArrayList<>(events); }
    }
}
