/*
 * Builds the app's settings screen from a preference XML picked by API level, then shows or hides
 * the permission, caller, toolbar and autostart switches from flags in the app's own preference
 * store. Preference change events then drive the side effects: runtime permission requests,
 * starting or stopping the toolbar service, flipping night mode, and scheduling the daily verse
 * alarm. A text-to-speech engine is bound on creation and again on each resume, and its init
 * callback fills the audio language and voice lists. The context and activity are captured in
 * onAttach and used by nearly every later callback, so the fragment must be attached before
 * preferences are created.
 */
package app.intro.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import bible.reading.DeliveMoved;
import bible.reading.HomeActivity;
import bible.reading.R;
import bible.reading.activities.FavoritesActivity;
import bible.reading.ui.HighlightsActivity;
import bible.reading.conficovert.BetheExalt;
import bible.reading.conficovert.TogethBrother;
import bible.reading.util.AnalyticsTracker;
import bible.reading.util.AppHelper;
import bible.reading.util.SmiteHonor;

import dialogs.DisplayHelper;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

/**
 * Acts as its own listener for preference changes, time picker results, speech engine init and
 * permission results, so those callbacks all share the fields below.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener, TimePickerDialog.OnTimeSetListener, TextToSpeech.OnInitListener,
        EasyPermissions.PermissionCallbacks {

    private final AppHelper appHelper = AppHelper.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    /**
     * Created in onCreatePreferences and, after onPause nulls it, again in onResume; every
     * teardown path calls stop and shutdown on it.
     */
    private TextToSpeech tts;
    /**
     * Set in onAttach, filled with the application context in onCreatePreferences if still null,
     * and cleared in onDetach.
     */
    private Context context;
    private Activity activity;
    /**
     * Holds 2 when night mode is on and 1 or another value otherwise; read from "modType" at
     * creation and flipped on each pref_night_mode change.
     */
    private int nightModeType;
    /**
     * Default shared preferences, the store the preference screen writes to, as distinct from the
     * app store returned by appHelper.getPreferences.
     */
    private SharedPreferences prefs;
    private SwitchPreference locationPref;
    private SwitchPreference statePref;
    private SwitchPreference overlayPref;
    private TimePickerDialog timePickerDialog;
    /**
     * A time in "H:MM" form read from "verTime", reparsed each time the picker opens or the daily
     * verse option changes.
     */
    private String verseTime;
    private ListPreference dailyVersesPref;
    private ListPreference audioLangPref;
    private ListPreference audioVoicesPref;
    /**
     * Built only on the API 21 to 23 path of showTimePicker; dismissed in onDestroy if it exists.
     */
    private Dialog customTimeDialog;
    /**
     * Set once the font dialog has been opened, so onStop and onDestroy release the display helper
     * only in that case.
     */
    private boolean textSizeChanged;
    /**
     * Becomes true when any autostart intent resolves to an activity; decides whether the
     * autostart switch is shown.
     */
    private boolean autostartAvailable = false;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Group dividers are enabled before inflating so the menu's groups are drawn apart.
        MenuCompat.setGroupDividerEnabled(menu, true);
        inflater.inflate(R.menu.menu_main, menu);
        MenuItem mnSettings = menu.findItem(R.id.menu_settings);
        MenuItem mnStore = menu.findItem(R.id.menu_store);
        MenuItem mnVideo = menu.findItem(R.id.menu_video);
        // The store and video items stay only when appHelper reports the "str" and "vid" features
        // enabled.
        if(!appHelper.isFeatureEnabled(context, "str")) {
            mnStore.setVisible(false);
        }
        if(!appHelper.isFeatureEnabled(context, "vid")) {
            mnVideo.setVisible(false);
        }
        // The settings entry is hidden on this screen in every case.
        mnSettings.setVisible(false);
    }

    @Override
    public void onDestroy() {
        stopSpeech(tts);
        // The display helper is released only if the text size dialog was opened during this
        // fragment's life.
        if(textSizeChanged) {
            DisplayHelper.INSTANCE.release();
        }
        // Each dialog is dismissed and cancelled so neither outlives the fragment.
        if (customTimeDialog != null) {
            customTimeDialog.dismiss();
            customTimeDialog.cancel();
        }
        if(timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Speech is stopped when the view goes away, even though the engine field itself is left
        // set.
        stopSpeech(tts);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (null != tts) {
            tts.stop();
            tts.shutdown();
        }
        // Dropped so the fragment holds no context while detached; onAttach sets it again.
        context = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch logs a "Conf menu" click event before acting and returns true to mark the
        // item as handled.
        if (item.getItemId() == R.id.menu_fav) {
            analytics.logEvent(context, "Conf menu", "Click", "Favorites");
            Intent intentFav = new Intent(activity, FavoritesActivity.class);
            activity.startActivity(intentFav);
            return true;
        } else if (item.getItemId() == R.id.menu_notes) {
            analytics.logEvent(context, "Conf menu", "Click", "Notes");
            Intent intentNotes = new Intent(activity, BetheExalt.class);
            activity.startActivity(intentNotes);
            return true;
        } else if (item.getItemId() == R.id.menu_high) {
            analytics.logEvent(context, "Conf menu", "Click", "High");
            Intent intentHigh = new Intent(activity, HighlightsActivity.class);
            activity.startActivity(intentHigh);
            return true;
        } else if (item.getItemId() == R.id.menu_feedback) {
            analytics.logEvent(context, "Conf menu", "Click", "Feedback");
            // An ACTION_SEND intent typed message/rfc822 with the feedback address and a subject
            // ending in the package name, shown through a chooser.
            Intent mailClient = new Intent(Intent.ACTION_SEND);
            mailClient.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.feedback_email) });
            mailClient.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject) + ": " + context.getPackageName());
            mailClient.setType("message/rfc822");
            startActivity(Intent.createChooser(mailClient, getResources().getString(R.string.feedback_chooser)));
            return true;
        } else if (item.getItemId() == R.id.menu_store) {
            analytics.logEvent(context, "Conf menu", "Click", "Store");
            appHelper.openFeature(context, "str");
            return true;
        } else if (item.getItemId() == R.id.menu_video) {
            analytics.logEvent(context, "Conf menu", "Click", "Video");
            appHelper.openFeature(context, "vid");
            return true;
        } else if (item.getItemId() == R.id.menu_ads) {
            analytics.logEvent(context, "Conf menu", "Click", "Remove ads");
            // The subscription screen opens only when both the subscription_sku and billing_key
            // strings are non-empty; otherwise the tap is consumed with no effect.
            if(!context.getResources().getString(R.string.subscription_sku).equals("")) {
                if(!context.getResources().getString(R.string.billing_key).equals("")) {
                    Intent intentSubs = new Intent(activity, TogethBrother.class);
                    activity.startActivity(intentSubs);
                }
            }
            return true;
        } else if (item.getItemId() == R.id.menu_home) {
            analytics.logEvent(context, "Conf menu", "Click", "Home");
            Intent intentHome = new Intent(activity, HomeActivity.class);
            activity.startActivity(intentHome);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            activity.onBackPressed();
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is removed here and added again in onResume, so change events are handled only
        // between the two.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        // The engine is shut down and nulled so onResume binds a fresh one.
        stopSpeech(tts);
        tts = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // The engine shut down in onPause is bound again.
        if (tts == null) tts = new TextToSpeech(DeliveMoved.getAppContext(), this, "com.google.android.tts");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Same release as in onDestroy, done here too so the display is reset once the screen is
        // no longer visible.
        if(textSizeChanged) {
            DisplayHelper.INSTANCE.release();
        }
    }

    @Override
    public void onPermissionsDenied(final int requestCode, final List<String> perms) {
        // 25 is the code used for the location request and 35 for phone state; on denial the
        // stored switch value and the on-screen switch are both turned off. The toast appears for
        // any code.
        if (requestCode == 25) {
            analytics.logEvent(context, "Permission", "Location", "Denied");
            prefs.edit().putBoolean("pref_perm_location", false).apply();
            locationPref.setChecked(false);
        } else if (requestCode == 35) {
            analytics.logEvent(context, "Permission", "State", "Denied");
            prefs.edit().putBoolean("pref_perm_state", false).apply();
            statePref.setChecked(false);
        }
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_denied)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionsGranted(final int requestCode, final List<String> perms) {
        // A grant only logs an event, since the switch was already on when the request was made.
        if (requestCode == 25) {
            analytics.logEvent(context, "Permission", "Location", "Granted");
        } else if (requestCode == 35) {
            analytics.logEvent(context, "Permission", "State", "Granted");
        }
    }

    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        // API 21 and above use the pref layout with switch preferences; older devices use pref_low
        // with checkbox preferences under the same keys.
        final int resId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            resId = R.xml.pref;
        } else {
            resId = R.xml.pref_low;
        }
        setHasOptionsMenu(true);
        addPreferencesFromResource(resId);
        // onAttach normally sets the context; the application context is a fallback when it has
        // not.
        if(context == null) {
            context = DeliveMoved.getAppContext();
        }
        if(getActivity() != null && getActivity().getWindow() != null) {
            appHelper.applyWindowStyle(context, getActivity().getWindow());
        }
        // The app store holds state such as modType, fontSize, state, find and toolbar, while
        // prefs holds the values the preference screen writes.
        final SharedPreferences sharedPrefs = appHelper.getPreferences(context);
        // Get the night mode state
        nightModeType = sharedPrefs.getInt("modType", 1);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Each default index comes from a string resource parsed as an integer.
        int textSizeIndex = sharedPrefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.default_font_size)));
        final int stateIndex = sharedPrefs.getInt("state", Integer.parseInt(context.getString(R.string.default_state)));
        final int findIndex = sharedPrefs.getInt("find", Integer.parseInt(context.getString(R.string.default_find)));
        locationPref = findPreference("pref_perm_location");
        statePref = findPreference("pref_perm_state");
        overlayPref = findPreference("pref_perm_overlay");
        final SwitchPreference autostartPref = findPreference("pref_perm_autostart");
        dailyVersesPref = findPreference("pref_daily_verses");
        audioLangPref = findPreference("pref_audio_lang");
        audioVoicesPref = findPreference("pref_audio_voices");

        // The index becomes a scale by string building: index 3 gives "1.3f", which
        // Float.parseFloat reads as 1.3, and index 0 gives 1.0.
        String textSize = "1." + textSizeIndex + "f";
        appHelper.applyFontScale(context, getResources().getConfiguration(), Float.parseFloat(textSize));

        // Phone state starts hidden; switching pref_caller can show it again.
        if (null != statePref) {
            statePref.setVisible(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final SwitchPreference toolbarPref = findPreference("pref_toolbar");
            final SwitchPreference callerPref = findPreference("pref_caller");
            final SwitchPreference nightMode = findPreference("pref_night_mode");
            if (null != toolbarPref) {
                // The toolbar switch is hidden when the stored toolbar flag is 0 or the helper
                // reports the toolbar blocked.
                if (sharedPrefs.getInt("toolbar", Integer.parseInt(context.getString(R.string.default_toolbar))) == 0 || appHelper.isToolbarBlocked(context)) {
                    toolbarPref.setVisible(false);
                }
            }
            // A stored state of 0 hides the caller and overlay switches.
            if (stateIndex == 0) {
                if (null != callerPref) {
                    callerPref.setVisible(false);
                }
                if (null != overlayPref) {
                    overlayPref.setVisible(false);
                }
            }
            // The night switch is checked only for type 2; type 1 or any other value leaves it
            // unchecked.
            if(nightModeType == 2) {
                if (null != nightMode) {
                    nightMode.setChecked(true);
                }
            } else {
                if (null != nightMode) {
                    nightMode.setChecked(false);
                }
            }
        } else {
            // Same checks as the branch above, on the checkbox form of the same keys; this branch
            // also hides phone state again when state is 0.
            final CheckBoxPreference toolbarBox = findPreference("pref_toolbar");
            final CheckBoxPreference callerBox = findPreference("pref_caller");
            final CheckBoxPreference nightMode = findPreference("pref_night_mode");

            if (null != toolbarBox) {
                if (sharedPrefs.getInt("toolbar", Integer.parseInt(context.getString(R.string.default_toolbar))) == 0 || appHelper.isToolbarBlocked(context)) {
                    toolbarBox.setVisible(false);
                }
            }
            if (stateIndex == 0) {
                if (null != callerBox) {
                    callerBox.setVisible(false);
                }
                if (null != statePref) {
                    statePref.setVisible(false);
                }
                if (null != overlayPref) {
                    overlayPref.setVisible(false);
                }
            }
            if(nightModeType == 2) {
                if (null != nightMode) {
                    nightMode.setChecked(true);
                }
            } else {
                if (null != nightMode) {
                    nightMode.setChecked(false);
                }
            }
        }
        // On API 23 and above, location is hidden only when the stored find value is 0. Below 23
        // the permission switches and their category are all hidden, because runtime permissions
        // begin with API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (findIndex == 0) {
                locationPref.setVisible(false);
            }
        } else {
            if(locationPref != null) {
                locationPref.setVisible(false);
            }
            if(statePref != null) {
                statePref.setVisible(false);
            }
            if(overlayPref != null) {
                overlayPref.setVisible(false);
            }
            if(autostartPref != null) {
                autostartPref.setVisible(false);
            }
            PreferenceCategory permissions = findPreference("pref_permissions");
            if(permissions != null) {
                permissions.setVisible(false);
            }
        }
        // Stops at the first autostart intent that some installed activity can handle.
        for(final Intent intent : appHelper.autostartIntents) {
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                autostartAvailable = true;
                break;
            }
        }
        // This runs after the pre-23 block, so the autostart switch becomes visible again whenever
        // an intent resolved, even on devices where its category was hidden.
        if(autostartPref != null) {
            autostartPref.setVisible(autostartAvailable);
        }
        // onInit on this engine fills the language and voice lists.
        tts = new TextToSpeech(DeliveMoved.getAppContext(), this, "com.google.android.tts");
        analytics.logScreenView(activity, "Settings");
        // Registers the change listener here too, so changes are heard from creation onward and
        // not only after onResume.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
        Preference btnDateFilter = findPreference("btnDateFilter");
        if (null != btnDateFilter) {
            btnDateFilter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Returns false so the click also goes on to the preference's default
                    // handling.
                    showTimePicker();
                    return false;
                }
            });
        }
        Preference subscribeBtn = findPreference("pref_subscribe");
        if (subscribeBtn != null) {
            subscribeBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    analytics.logEvent(context, "Preferences", "Button", "Subscribe");
                    Intent intentSubs = new Intent(activity, TogethBrother.class);
                    startActivity(intentSubs);
                    return true;
                }
            });
        }
        final Preference textSizeBtn = findPreference("pref_text_size");
        if (textSizeBtn != null) {
            textSizeBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    DisplayHelper.INSTANCE.showFontDialog(context, 1, 1, 1, 1, "", 7);
                    // Marks the change so that onDestroy and onStop reset the display.
                    textSizeChanged = true;
                    return true;
                }
            });
        }
        // The permission category is hidden only when all four switches exist and are hidden; if
        // any of them is missing, its visibility is left as it is.
        if (statePref != null && !statePref.isVisible() && autostartPref != null && !autostartPref.isVisible()
                && locationPref != null && !locationPref.isVisible() && overlayPref != null && !overlayPref.isVisible()) {
            PreferenceCategory permissions = findPreference("pref_permissions");
            if (permissions != null) {
                permissions.setVisible(false);
            }
        }
    }

    @Override
    public void onInit(int status) {
        // The init status is not checked. Languages load first, and loadLanguages may store a
        // default language that loadVoices then reads.
        loadLanguages();
        loadVoices();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions maps the result to onPermissionsGranted or onPermissionsDenied on this
        // fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // sharedPreferences is the store that changed; sharedPrefs is the app store used for mode
        // flags.
        final SharedPreferences sharedPrefs = appHelper.getPreferences(DeliveMoved.getAppContext());
        if (null != sharedPreferences) {
            // Turning location on asks for coarse location with code 25 unless it is already
            // granted; turning it off only shows a toast.
            if (key.equals("pref_perm_location")) {
                if (sharedPreferences.getBoolean("pref_perm_location", true)) {
                    if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        EasyPermissions.requestPermissions(appHelper.buildPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
                    }
                } else {
                    Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_disabled)), Toast.LENGTH_LONG).show();
                }
            }
            // Same flow as location, for READ_PHONE_STATE with request code 35.
            if (key.equals("pref_perm_state")) {
                if (sharedPreferences.getBoolean("pref_perm_state", true)) {
                    if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                        EasyPermissions.requestPermissions(appHelper.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
                    }
                } else {
                    Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_disabled)), Toast.LENGTH_LONG).show();
                }
            }
            // Turning overlay off does nothing here; when any activity result arrives,
            // onActivityResult turns the switch back off if drawing over apps is still not
            // allowed.
            if (key.equals("pref_perm_overlay")) {
                if (sharedPreferences.getBoolean("pref_perm_overlay", true)) {
                    appHelper.requestOverlayPermission(context, this);
                }
            }
            // Any change to this switch, on or off, launches the first resolvable autostart intent
            // and stores 1 under "chinesePermission" in the app store.
            if(key.equals("pref_perm_autostart")) {
                for(final Intent intent : appHelper.autostartIntents) {
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);
                        if(sharedPrefs != null) {
                            sharedPrefs.edit().putInt("chinesePermission", 1).apply();
                        }
                        break;
                    }
                }
            }
            if (key.equals("pref_toolbar")) {
                // Follows the switch value. When off, the service is stopped and toolbar_mode is
                // stored as 2. When on, 1 is stored and the toolbar is started.
                boolean isToolbarActive = sharedPreferences.getBoolean("pref_toolbar", false);
                if (!isToolbarActive) {
                    context.stopService(new Intent(context, SmiteHonor.class));
                    if(sharedPrefs != null) {
                        sharedPrefs.edit().putInt("toolbar_mode", 2).apply();
                    }
                } else {
                    if(sharedPrefs != null) {
                        sharedPrefs.edit().putInt("toolbar_mode", 1).apply();
                    }
                    appHelper.startToolbar(context);
                }
                analytics.logEvent(context, "Preferences", "Toolbar", String.valueOf(isToolbarActive));
            }
            if (key.equals("pref_caller")) {
                // The caller switch shows or hides both the phone state and overlay switches to
                // match its new value.
                boolean isCallerActive = sharedPreferences.getBoolean("pref_caller", true);
                if (statePref != null) {
                    statePref.setVisible(isCallerActive);
                }
                if (overlayPref != null) {
                    overlayPref.setVisible(isCallerActive);
                }
            }
            if (key.equals("pref_night_mode")) {
                analytics.logEvent(DeliveMoved.getAppContext(), "Preferences", "Action", "NightMode");
                // The toggle uses the stored type rather than the switch value: 2 goes to 1, 1
                // goes to 2, and anything else to 1. AppCompatDelegate reads 1 as MODE_NIGHT_NO
                // and 2 as MODE_NIGHT_YES.
                if(nightModeType == 2) {
                    nightModeType = 1;
                    if (null != sharedPrefs) {
                        sharedPrefs.edit().putInt("modType", nightModeType).apply();
                    }
                    AppCompatDelegate.setDefaultNightMode(1);
                } else if(nightModeType == 1) {
                    nightModeType = 2;
                    if (null != sharedPrefs) {
                        sharedPrefs.edit().putInt("modType", nightModeType).apply();
                    }
                    AppCompatDelegate.setDefaultNightMode(2);
                } else {
                    nightModeType = 1;
                    if (null != sharedPrefs) {
                        sharedPrefs.edit().putInt("modType", nightModeType).apply();
                    }
                    AppCompatDelegate.setDefaultNightMode(1);
                }
            }
            if (key.equals("pref_audio_voices")) {
                if (audioVoicesPref != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Copies the list preference's current value back under the same key in
                        // the store that changed.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("pref_audio_voices", audioVoicesPref.getValue());
                        editor.apply();
                    }
                }
            }
            // Get the current language and assign the right voice
            if (key.equals("pref_audio_lang")) {
                loadVoices();
            }
            // Get the daily verses time
            if (key.equals("pref_daily_verses")) {
                if (dailyVersesPref != null) {
                    // For example, a stored "7:05" splits into hour 7 and minute 5 and is passed
                    // on as "7:5". A stored "0:00" is replaced by the helper's default time first.
                    verseTime = sharedPreferences.getString("verTime", appHelper.getDefaultVerseTime());
                    if(verseTime.equals("0:00")) {
                        verseTime = appHelper.getDefaultVerseTime();
                    }
                    final String[] timeParts = verseTime.split(":");
                    final int currentMin = Integer.parseInt(timeParts[1]);
                    final int currentHour = Integer.parseInt(timeParts[0]);
                    // Value "0" schedules daily, "1" weekly and "2" passes "never" to the
                    // scheduler; any other value schedules nothing.
                    switch (dailyVersesPref.getValue()) {
                        case "0":
                            appHelper.scheduleAlarm(1, currentHour + ":" + currentMin, context, "day", "sftbrsoeve.PropheApxnj", 1, "verTime");
                            analytics.logEvent(context, "Alarm", "Set", "day");
                            break;
                        case "1":
                            appHelper.scheduleAlarm(1, currentHour + ":" + currentMin, context, "week", "sftbrsoeve.PropheApxnj", 1, "verTime");
                            analytics.logEvent(context, "Alarm", "Set", "week");
                            break;
                        case "2":
                            analytics.logEvent(context, "Alarm", "Set", "never");
                            appHelper.scheduleAlarm(1, currentHour + ":" + currentMin, context, "never", "sftbrsoeve.PropheApxnj", 1, "verTime");
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onTimeSet(final TimePicker timePicker, final int hourOfDay, final int minute) {
        // Called by the 24-hour TimePickerDialog, so hourOfDay is 0 to 23; a daily verses value of
        // "2" or anything other than "0" or "1" schedules nothing.
        if (dailyVersesPref.getValue().equals("0")) {
            appHelper.scheduleAlarm(1, hourOfDay + ":" + minute, context, "day", "sftbrsoeve.PropheApxnj", 1, "verTime");
        } else if (dailyVersesPref.getValue().equals("1")) {
            appHelper.scheduleAlarm(1, hourOfDay + ":" + minute, context, "week", "sftbrsoeve.PropheApxnj", 1, "verTime");
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Runs for every request code: on API 23 and above, if drawing over apps is still not
        // allowed, the overlay switch is turned off in both the store and the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                prefs.edit().putBoolean("pref_perm_overlay", false).apply();
                overlayPref.setChecked(false);
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_denied)), Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The context comes from the attach argument and the activity from getActivity, which
        // later intents and dialog checks use.
        this.context = context;
        activity = getActivity();
    }

    private void loadVoices() {
        // Without an engine or below API 21 the voice list is hidden instead.
        if (tts != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final List<VoiceEntry> list = new ArrayList();
            try {
                final Set<Voice> voices = tts.getVoices();
                if (voices != null) {
                    for (final Voice voice : voices) {
                        // The stored language is trimmed at its first "_", so "en_US" becomes "en"
                        // and matches any voice whose locale string starts with "en".
                        String loc = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_audio_lang", getString(R.string.default_audio_lang));
                        if (loc.contains("_")) {
                            final String[] locArr = loc.split("_");
                            loc = locArr[0];
                        }
                        if (voice.getLocale().toString().startsWith(loc)) {
                            String label = voice.getName() + ";" + voice.getLocale() + ";" + voice.getQuality() + ";" + voice.getLatency() + ";" + voice.isNetworkConnectionRequired() + ";" + voice.getFeatures();
                            // The constructor takes the key first, so the semicolon-joined details
                            // become the entry value and the voice name becomes the label used for
                            // sorting and display.
                            list.add(new VoiceEntry(label, voice.getName()));
                        }
                    }
                } else {
                    // A null voice set opens the engine's install-data screen instead.
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                }
            } catch (Exception ignored) { }
            Collections.sort(list, VoiceEntry.LABEL_ORDER);
            final int voiceCount = list.size();
            CharSequence[] nameItems = new CharSequence[voiceCount];
            CharSequence[] valueItems = new CharSequence[list.size()];
            for (int i = 0; i < voiceCount; i++) {
                String label = ((VoiceEntry) list.get(i)).label;
                // For a name like "en-us-x-abc#male_1-local", the part after "#" becomes the
                // accent "male 1 local", and the part before gives "en_US (" plus the display name
                // of the accent plus ")".
                if (label.contains("#")) {
                    String[] labelArr = label.split("#");
                    String accent = labelArr[1].replace("_", " ").replace("-", " ");
                    labelArr = labelArr[0].split("-");
                    label = labelArr[0] + "_" + labelArr[1].toUpperCase() + " (" + appHelper.displayName(accent) + ")";
                }
                // For a name like "en-gb-x-abc-local", the split gives "en-gb" and the accent "abc
                // local", which becomes "en_GB (" plus the display name of the accent plus ")".
                if (label.contains("-x-")) {
                    String[] labelArr = label.split("-x-");
                    String accent = labelArr[1].replace("-", " ");
                    labelArr = labelArr[0].split("-");
                    label = labelArr[0] + "_" + labelArr[1].toUpperCase() + " (" + appHelper.displayName(accent) + ")";
                }
                // A remaining dash splits into two or three parts: "a-b" becomes "a (" plus the
                // display name of b plus ")", and "a-b-c" becomes "a_b (" plus the display name of
                // c plus ")"; any other count leaves the label as it is.
                if (label.contains("-")) {
                    final String[] labelArr = label.split("-");
                    if (labelArr.length == 2) {
                        label = labelArr[0] + " (" + appHelper.displayName(labelArr[1]) + ")";
                    } else if (labelArr.length == 3) {
                        label = labelArr[0] + "_" + labelArr[1] + " (" + appHelper.displayName(labelArr[2]) + ")";
                    }
                }
                nameItems[i] = label;
                valueItems[i] = ((VoiceEntry) list.get(i)).key;
            }
            // With no matching voices, the list keeps its previous entries and enabled state.
            if (voiceCount > 0) {
                audioVoicesPref.setEntries(nameItems);
                audioVoicesPref.setEntryValues(valueItems);
                audioVoicesPref.setEnabled(true);
            }
        } else {
            audioVoicesPref.setVisible(false);
        }
    }

    private void loadLanguages() {
        final List<VoiceEntry> list = new ArrayList();
        // Each locale known to the runtime is tested against the engine.
        final Locale[] locales = Locale.getAvailableLocales();
        for (final Locale locale : locales) {
            try {
                // Only an exact LANG_AVAILABLE result is kept, so locales reported as
                // LANG_COUNTRY_AVAILABLE or LANG_COUNTRY_VAR_AVAILABLE are left out.
                if (tts != null && tts.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE) {
                    // The first letter is upper-cased, so "français" is listed as "Français"; the
                    // key is the locale string, such as "fr_FR".
                    String label = locale.getDisplayName().substring(0, 1).toUpperCase() + locale.getDisplayName().substring(1);
                    list.add(new VoiceEntry(String.valueOf(locale), label));
                }
            } catch (MissingResourceException ignored) { }
        }
        Collections.sort(list, VoiceEntry.LABEL_ORDER);
        int length = list.size();
        CharSequence[] nameItems = new CharSequence[length];
        CharSequence[] valueItems = new CharSequence[list.size()];
        String prefLanguage;
        for (int intCounter = 0; intCounter < length; intCounter++) {
            nameItems[intCounter] = ((VoiceEntry) list.get(intCounter)).label;
            valueItems[intCounter] = ((VoiceEntry) list.get(intCounter)).key;
        }
        if (length > 0) {
            audioLangPref.setEntries(nameItems);
            audioLangPref.setEntryValues(valueItems);
            audioLangPref.setEnabled(true);
        }
        prefLanguage = prefs.getString("pref_audio_lang", null);
        // With no stored language, the resource default is set on the list preference, which
        // writes it to the store.
        if (prefLanguage == null) {
            audioLangPref.setValue(getString(R.string.default_audio_lang));
        }
    }

    private void showTimePicker() {
        // Uses the same "0:00" fallback as the daily verses handler so both read the same start
        // time.
        verseTime = PreferenceManager.getDefaultSharedPreferences(context).getString("verTime", appHelper.getDefaultVerseTime());
        if(verseTime.equals("0:00")) {
            verseTime = appHelper.getDefaultVerseTime();
        }
        final String[] timeParts = verseTime.split(":");
        final int currentMin = Integer.parseInt(timeParts[1]);
        final int currentHour = Integer.parseInt(timeParts[0]);
        // API 21 to 23 get a custom spinner dialog in 12-hour form; every other level gets the
        // platform TimePickerDialog in 24-hour mode.
        if (isLollipopDevice() || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            int mHour = 0;
            String mTimeType = "AM";
            // Converts 0–23 to the 12-hour spinners: 15 becomes "03" PM, while 9 stays "09" AM. 0
            // stays AM and 12 is "12" PM.
            if (currentHour > 12) {
                mHour = currentHour - 12;
                mTimeType = "PM";
            } else {
                mHour = currentHour;
                if (currentHour == 12) mTimeType = "PM";
            }
            String mHours;
            String mMins;
            if (mHour < 10) {
                mHours = "0" + mHour;
            } else {
                mHours = String.valueOf(mHour);
            }
            if (currentMin < 10) {
                mMins = "0" + currentMin;
            } else {
                mMins = String.valueOf(currentMin);
            }
            final List<String> hours = new ArrayList<String>();
            // Hours run "00" to "12" (13 entries) and minutes "00" to "59", zero-padded to match
            // the padded strings built above.
            for (int x = 0; x <= 12; x += 1) {
                String n = Integer.toString(x);
                if (x < 10) {
                    n = "0" + n;
                }
                hours.add(n);
            }
            ArrayAdapter<String> hoursAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, hours);
            final List<String> minutes = new ArrayList<String>();
            for (int y = 0; y <= 59; y += 1) {
                String n = Integer.toString(y);
                if (y < 10) {
                    n = "0" + n;
                }
                minutes.add(n);
            }
            ArrayAdapter<String> minutesAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, minutes);
            final List<String> times = new ArrayList<String>();
            times.add("AM");
            times.add("PM");
            ArrayAdapter<String> timesAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, times);
            customTimeDialog = new Dialog(context, R.style.popupRationaleStyle);
            customTimeDialog.setCancelable(true);
            LinearLayout datetimelayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_time_picker, null);
            final Spinner hourSpinner = datetimelayout.findViewById(R.id.spinner_hour);
            hourSpinner.setAdapter(hoursAdapter);
            final Spinner minuteSpinner = datetimelayout.findViewById(R.id.spinner_minute);
            minuteSpinner.setAdapter(minutesAdapter);
            final Spinner periodSpinner = datetimelayout.findViewById(R.id.spinner_period);
            periodSpinner.setAdapter(timesAdapter);
            // Selection works by string lookup, so the padded values built above must match the
            // adapter items exactly.
            hourSpinner.setSelection(hoursAdapter.getPosition(mHours));
            minuteSpinner.setSelection(minutesAdapter.getPosition(mMins));
            periodSpinner.setSelection(timesAdapter.getPosition(mTimeType));
            Button cancelButton = datetimelayout.findViewById(R.id.button_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Cancel only closes the dialog; nothing is scheduled.
                    customTimeDialog.dismiss();
                }
            });
            Button okButton = datetimelayout.findViewById(R.id.button_ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Adds 12 for PM, so "03" with PM becomes 15, "12" AM becomes 0 and "12" PM
                    // stays 12. The minute string stays padded, which writes e.g. "15:05".
                    int mHour = Integer.parseInt(hourSpinner.getSelectedItem().toString()) % 12;
                    if (periodSpinner.getSelectedItem().toString().equals("PM")) {
                        mHour += 12;
                    }
                    // When daily verses is "2" nothing is scheduled, but the dialog still closes.
                    if (dailyVersesPref.getValue().equals("0")) {
                        appHelper.scheduleAlarm(1, mHour + ":" + minuteSpinner.getSelectedItem().toString(), context, "day", "sftbrsoeve.PropheApxnj", 1, "verTime");
                    } else if (dailyVersesPref.getValue().equals("1")) {
                        appHelper.scheduleAlarm(1, mHour + ":" + minuteSpinner.getSelectedItem().toString(), context, "week", "sftbrsoeve.PropheApxnj", 1, "verTime");
                    }
                    customTimeDialog.dismiss();
                }
            });
            customTimeDialog.setContentView(datetimelayout);
            if (customTimeDialog.getWindow() != null) {
                customTimeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // The dialog is shown only while the activity exists and is not finishing.
            if(null != activity && !activity.isFinishing()) {
                customTimeDialog.show();
            }
        } else {
            // Theme 0 uses the default, this fragment receives onTimeSet, and the last argument
            // turns on 24-hour view.
            timePickerDialog = new TimePickerDialog(getActivity(), 0, this, currentHour, currentMin,true);
            if(null != activity && !activity.isFinishing()) {
                timePickerDialog.show();
            }
        }
    }

    /**
     * Stops and shuts down the engine passed in; the parameter shadows the field, so the field
     * itself is not cleared here.
     */
    private void stopSpeech(final TextToSpeech tts) {
        if(tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    /**
     * A value and display label pair used for both the language and voice lists; sorting in this
     * file goes through LABEL_ORDER.
     */
    static class VoiceEntry implements Comparable<VoiceEntry> {

        /**
         * Compares labels without regard to case, for example "alpha" sorts before "Beta".
         */
        public static Comparator<VoiceEntry> LABEL_ORDER = new Comparator<VoiceEntry>() {

            @Override
            public int compare(final VoiceEntry voiceEntry1, final VoiceEntry voiceEntry2) {
                return voiceEntry1.getLabel().toUpperCase().compareToIgnoreCase(voiceEntry2.getLabel().toUpperCase());
            }
        };
        private final String key;
        private final String label;

        VoiceEntry(final String key, final String label) {
            this.key = key;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public int compareTo(final VoiceEntry another) {
            return (0);
        }
    }

    private static boolean isLollipopDevice() {
        // True only on API 21 and 22.
        return (isSdkInRange(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1));
    }

    /**
     * Both bounds are inclusive.
     */
    private static boolean isSdkInRange(final int min, final int max) {
        return (Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max);
    }
}
