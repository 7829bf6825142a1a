/*
 * Shows SettingsFragment in the activity's content area with an Up arrow in the action bar, and on
 * every resume clears the stored "ExtraData" value.
 */
package bible.reading.util;

import android.os.Bundle;

import app.intro.permissions.SettingsFragment;
import bible.reading.BaseActivity;

// Hosts the settings screen; the fragment handles Up through android.R.id.home.
public class SettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on a fresh start: after a recreation the fragment manager restores the fragment
        // itself, and replacing it again would throw away that restored state.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A toolbar shortcut that opened this screen is done with, as on the other screens.
        preferences.edit().putString("ExtraData", "").apply();
    }
}
