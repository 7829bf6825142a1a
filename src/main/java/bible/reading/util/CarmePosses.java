/*
 * Opens SettingsActivity from a notification. It applies the saved modType night mode, logs the
 * open, starts settings with FLAG_ACTIVITY_NO_HISTORY and finishes itself at once, so Back does
 * not return to it.
 */
package bible.reading.util;

import android.content.Intent;
import android.os.Bundle;

import bible.reading.BaseActivity;

public class CarmePosses extends BaseActivity {
int themeMode;
    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeMode = preferences.getInt("modType",1);
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(themeMode);
        AnalyticsTracker.INSTANCE.logEvent(this, "Settings", "Open", "From notification" );
        Intent i = new Intent(this, SettingsActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(i);
        finish();
    }

}
