package bible.reading;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import bible.reading.util.AnalyticsTracker;
import bible.reading.util.AppHelper;
import app.bible.storage.BibleDatabaseHelper;

/**
 * Base activity shared by the app's screens.
 */
public class BaseActivity extends androidx.appcompat.app.AppCompatActivity {
    private static BaseActivity instance = null;
    public final AppHelper settingsStore = AppHelper.INSTANCE;
    public SharedPreferences preferences;
    public Context activeContext;
    public boolean offline;
    public final AnalyticsTracker analyticsTracker = AnalyticsTracker.INSTANCE;
    public BibleDatabaseHelper consentManager;

    /**
     * Lazily creates one shared object, separate from activities the system starts; synchronized
     * so only one is ever made.
     */
    public static synchronized BaseActivity getInstance() {
        if (instance == null) {
            instance = new BaseActivity();
        }
        return instance;
    }


    /**
     * Returns the app's shared preferences.
     */
    public SharedPreferences getPreferences(Context context) {
        return settingsStore.getPreferences(context.getApplicationContext());
    }


    /**
     * Copies the stored flag (default false) into both offline and DeliveMoved.offlineMode.
     * When it is set, the database is opened if not already open; otherwise it is prepared.
     */
    public BibleDatabaseHelper initDatabase(Context context) {
        if (preferences == null)
            preferences = getPreferences(context);

        DeliveMoved.offlineMode = offline =
                preferences.getBoolean("gglorioShina", false);

        consentManager = BibleDatabaseHelper.getInstance(context.getApplicationContext());

        if (offline) {
            if (consentManager != null)
                if (!consentManager.isOpen())
                    consentManager.openDatabase();
        } else {
            consentManager.prepareDatabase();
        }

        return consentManager;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before preferences is assigned below; initDatabase loads preferences itself
        // when the field is null.
        initDatabase(this);

        this.preferences = getPreferences(this);
        activeContext = this;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Marked active on both start and resume, so returning from either state sets it.
        settingsStore.setAppActive(getApplicationContext(), true);

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pausing any screen turns splash ads off for the rest of the process, so later foreground
        // events show none.
        DeliveMoved.splashEnabled = false;
    }


    @Override
    protected void onStart() {
        super.onStart();
        settingsStore.setAppActive(getApplicationContext(), true);
    }


}
