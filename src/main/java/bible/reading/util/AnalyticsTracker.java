/*
 * Forwards app events to Firebase Analytics and the Facebook app-events logger once initFirebase
 * and initFacebook have run. Until then, the sink that has not been set up is skipped without
 * error.
 */
package bible.reading.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum AnalyticsTracker {

    INSTANCE();

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Needs initFirebase to have run first; before that, the screen view is dropped.
     */
    public void logScreenView(Activity activity, String screenName) {
        if (firebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getLocalClassName());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

    }
    public void initFirebase(Context context){
        firebaseAnalytics= FirebaseAnalytics.getInstance(context);
    }
    /**
     * Logs only when the user has analytics enabled. Firebase gets the screen as the event name
     * with spaces turned into underscores, so "Tool service" becomes "Tool_service", plus Action
     * and Label params. Facebook keeps the screen unchanged as the name and gets one param keyed
     * by category.
     */
    public void logEvent ( Context context, String screen, String category,  String action) {

        if (AppHelper.INSTANCE.isAnalyticsEnabled(context)) {
            if (firebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("Action", category);
                params.putString("Label", action);
                firebaseAnalytics.logEvent(screen.replaceAll(" ", "_"), params);
            }
            if (facebookLogger != null) {
                Bundle params = new Bundle();
                params.putString(category, action);
                facebookLogger.logEvent(screen, params);
            }
        }
    }

//facebook
    private static AppEventsLogger facebookLogger;

    public void initFacebook(Context context){

        facebookLogger = AppEventsLogger.newLogger(context);
    }
}
