/*
 * Drives SettingsActivity and the SettingsFragment it hosts in android.R.id.content, from a click
 * on a preference to the stored value, the permission request, the alarm, the service or the
 * Intent that results. open() builds the screen and drains any Intents it started on launch, so
 * nextStarted() then returns only what a test's own clicks caused. Values are split between two
 * stores: the helper's preference file keeps ints such as modType, fontSize and toolbar_mode,
 * while the default shared preferences keep verTime, verFreq, the permission switches and the
 * audio language. Night mode and SDK_INT are process-wide, so the tests that change them reset
 * them afterwards.
 */
package bible.reading;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.Spinner;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;
import app.intro.permissions.SettingsFragment;
import bible.reading.activities.FavoritesActivity;
import bible.reading.conficovert.AccordiShould;
import bible.reading.conficovert.BetheExalt;
import bible.reading.conficovert.TogethBrother;
import bible.reading.ui.HighlightsActivity;
import bible.reading.util.AppHelper;
import bible.reading.util.SettingsActivity;
import bible.reading.util.SmiteHonor;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Settings jobs: each runs from the user's action on the settings screen to the preference, request or Intent. */
public class SettingsTest extends AppTestBase {
    /**
     * The application whose preference stores, alarm manager and package manager every check below
     * reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open(); tests that call open() twice replace these, so earlier references point to
     * the destroyed screen.
     */
    private SettingsActivity activity;
    private ActivityController<SettingsActivity> controller;
    private SettingsFragment fragment;

    /**
     * Builds the activity through setup() so the fragment is attached, finds the fragment by its
     * container id, then drains started Intents so launch-time starts cannot be mistaken for click
     * results.
     */
    private void open() {
        controller = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup();
        activity = controller.get();
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        while (nextStarted() != null) ;
    }

    /**
     * The return type is inferred at each call, so a key bound to a different preference class
     * fails with ClassCastException at the assignment; a missing key yields null.
     */
    private <T extends Preference> T pref(String key) { return fragment.findPreference(key); }

    private SharedPreferences prefs() { return AppHelper.INSTANCE.getPreferences(app); }

    /**
     * Returns null when nothing was started, so a missing start fails the comparison instead of
     * throwing.
     */
    private static String startedClass() { Intent i = nextStarted(); return i == null ? null : i.getComponent().getClassName(); }

    /**
     * Every listed screen must handle menu_settings by starting SettingsActivity. The reader
     * screen needs Book, Chap, ChapQuant and BookName extras to open, and the Intents each screen
     * starts on launch are drained before the menu click.
     */
    @Test
    public void theSettingsMenuOfEveryScreenOpensSettings() throws Exception {
        Intent reader = new Intent(app, AccordiShould.class).putExtra("Book", 1).putExtra("Chap", 1).putExtra("ChapQuant", 2).putExtra("BookName", "Genesis");
        Intent[] screens = {new Intent(app, FavoritesActivity.class), new Intent(app, HighlightsActivity.class), new Intent(app, BetheExalt.class), reader};
        for (Intent screen : screens) {
            // The screen class is recovered from the Intent's component name, so one loop can
            // start activities of different types.
            android.app.Activity a = start(Class.forName(screen.getComponent().getClassName()).asSubclass(android.app.Activity.class), screen);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            while (nextStarted() != null) ;
            assertTrue(shadowOf(a).clickMenuItem(R.id.menu_settings));
            assertEquals(screen.getComponent().getShortClassName(), SettingsActivity.class.getName(), startedClass());
        }
    }

    /**
     * Denying a runtime permission must uncheck its switch and store false; the overlay switch has
     * no runtime permission, so it opens the system overlay screen, and cancelling there also
     * leaves the switch off.
     */
    @Test
    public void permissionSwitchesRequestTheirPermissionsAndFollowADenial() {
        open();
        TwoStatePreference location = pref("pref_perm_location"), state = pref("pref_perm_state"), overlay = pref("pref_perm_overlay");
        location.performClick();
        // The location switch must have asked for exactly ACCESS_COARSE_LOCATION for deny to
        // accept the request.
        deny(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertFalse(location.isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_perm_location", true));
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());

        ((TwoStatePreference) pref("pref_caller")).performClick();
        // The phone-state switch is shown only while the caller switch is on, so the caller switch
        // is turned on first.
        state.performClick();
        deny(activity, Manifest.permission.READ_PHONE_STATE);
        assertFalse(state.isChecked());

        // For the overlay switch, the system settings screen is opened for this package instead of
        // a permission request.
        overlay.performClick();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:bible.reading", settings.getDataString());
        // Cancelling the system screen must leave the switch unchecked and its stored value false.
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        assertFalse(overlay.isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_perm_overlay", true));
    }

    /** Answers the permission request as the system's dialog does when the user denies it. */
    static void deny(android.app.Activity activity, String permission) {
        // Checks that exactly one permission was asked for, then answers the started request
        // Intent with the extras the AndroidX permission-request contract reads: the requested
        // names and a matching result array holding PERMISSION_DENIED.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(nextStarted(), android.app.Activity.RESULT_OK, answer);
    }

    /**
     * The autostart entry stays hidden until one of the helper's autostartIntents resolves. After
     * the third entry's component is registered, a freshly opened screen shows the entry; clicking
     * it starts that component and stores chinesePermission as 1.
     */
    @Test
    public void autostartIsOfferedOnlyWhenAnIntentResolves() {
        open();
        assertFalse(pref("pref_perm_autostart").isVisible());
        // The first screen is destroyed so the second open() builds a new fragment that checks the
        // package manager again.
        controller.pause().stop().destroy();
        Intent vendor = AppHelper.INSTANCE.autostartIntents.get(2);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(vendor.getComponent());
        open();
        Preference autostart = pref("pref_perm_autostart");
        assertTrue(autostart.isVisible());
        autostart.performClick();
        assertEquals(vendor.getComponent(), nextStarted().getComponent());
        assertEquals(1, prefs().getInt("chinesePermission", 0));
    }

    /**
     * Each click flips the switch, so the first starts SmiteHonor and stores toolbar_mode 1, and
     * the second stops it and stores 2.
     */
    @Test
    public void theToolbarSwitchStartsAndStopsTheToolbarService() {
        open();
        TwoStatePreference toolbar = pref("pref_toolbar");
        assertTrue(toolbar.isVisible());
        toolbar.performClick();
        assertEquals(SmiteHonor.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, prefs().getInt("toolbar_mode", 0));
        toolbar.performClick();
        assertEquals(SmiteHonor.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(2, prefs().getInt("toolbar_mode", 0));
    }

    /**
     * pref_perm_state and pref_perm_overlay follow the caller switch: hidden before it is turned
     * on, shown while it is on, hidden again after it is turned off.
     */
    @Test
    public void theCallerSwitchShowsAndHidesItsDependants() {
        open();
        TwoStatePreference caller = pref("pref_caller");
        assertFalse(pref("pref_perm_state").isVisible());
        caller.performClick();
        assertTrue(pref("pref_perm_state").isVisible());
        assertTrue(pref("pref_perm_overlay").isVisible());
        caller.performClick();
        assertFalse(pref("pref_perm_state").isVisible());
        assertFalse(pref("pref_perm_overlay").isVisible());
    }

    /**
     * Turning night mode on stores modType 2 and applies MODE_NIGHT_YES app-wide at once.
     */
    @Test
    public void theNightModeSwitchSavesAndAppliesTheMode() {
        open();
        ((TwoStatePreference) pref("pref_night_mode")).performClick();
        assertEquals(2, prefs().getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    /**
     * List index 1 stores "week" and reschedules the alarm with a seven-day interval; index 2
     * stores "never" and cancels it, leaving no alarm scheduled.
     */
    @Test
    public void theDailyVersesListReschedulesTheAlarm() {
        open();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        choose(pref("pref_daily_verses"), 1);
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().interval);
        assertEquals("week", PreferenceManager.getDefaultSharedPreferences(app).getString("verFreq", null));
        choose(pref("pref_daily_verses"), 2);
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals("never", PreferenceManager.getDefaultSharedPreferences(app).getString("verFreq", null));
    }

    /**
     * The click posts the list dialog to the main looper, so the looper is idled before the dialog
     * is read, and idled again after the item click so the change listener has stored and
     * scheduled before the caller asserts.
     */
    private void choose(Preference list, int index) {
        list.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The picker's positive button stores the time without zero-padding, so 9:05 becomes "9:5",
     * and the rescheduled alarm fires at 9:05 local time.
     */
    @Test
    public void theTimeButtonOpensThePickerWhoseChoiceReschedules() {
        open();
        pref("btnDateFilter").performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("9:5", PreferenceManager.getDefaultSharedPreferences(app).getString("verTime", null));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().triggerAtTime);
        assertEquals(9 * 60 + 5, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
    }

    /**
     * Forcing SDK_INT to M makes the screen build its spinner dialog. A stored "12:30" opens as
     * hour 12 with PM, and saving keeps it as "12:30"; switching the period to AM (index 0) saves
     * "0:30", so midnight and noon stay distinct. SDK_INT is static, so it is restored in finally.
     */
    @Test
    public void theSpinnerTimeDialogKeepsNoonAndMidnightApart() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("verTime", "12:30").commit();
        open();
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M); // the dialog of API 21-23
        try {
            for (String[] choice : new String[][]{{"PM", "12:30"}, {"AM", "0:30"}}) {
                pref("btnDateFilter").performClick();
                Dialog dialog = ShadowDialog.getLatestDialog();
                Spinner period = dialog.findViewById(R.id.spinner_period);
                assertEquals("12", ((Spinner) dialog.findViewById(R.id.spinner_hour)).getSelectedItem());
                if (choice[0].equals("PM")) assertEquals("noon shows as PM", "PM", period.getSelectedItem());
                else period.setSelection(0);
                dialog.findViewById(R.id.button_ok).performClick();
                assertEquals(choice[1], PreferenceManager.getDefaultSharedPreferences(app).getString("verTime", null));
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * The voice lists are filled only after the engine reports SUCCESS, with "en" as the default
     * language and each voice shown as "<locale> (<name label>)". Pausing and resuming must not
     * shut the engine down.
     */
    @Test
    public void speechListsAreFilledFromTheEngineWithTheDefaults() {
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-abc-local", Locale.US, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, null));
        open();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ListPreference lang = pref("pref_audio_lang"), voices = pref("pref_audio_voices");
        assertTrue(List.of(lang.getEntryValues()).contains("en_US"));
        assertEquals("en", lang.getValue());
        assertEquals("en_US (Abc local)", voices.getEntries()[0].toString());
        // The stored value starts with the voice name and its locale separated by ";", and more
        // fields follow.
        assertTrue(voices.getEntryValues()[0].toString().startsWith("en-us-x-abc-local;en_US;"));
        controller.pause().resume(); // another screen covered settings for a while
        assertFalse(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void theTextSizeButtonSavesFontSize() {
        open();
        choose(pref("pref_text_size"), 5);
        assertEquals(5, prefs().getInt("fontSize", 0));
    }

    @Test
    public void subscribeOpensTheSubscriptionScreen() {
        open();
        pref("pref_subscribe").performClick();
        assertEquals(TogethBrother.class.getName(), startedClass());
    }

    /**
     * The settings item is hidden on the settings screen itself. The other items open their
     * screens in array order, feedback opens a chooser wrapping a message/rfc822 mail, and the
     * home button finishes the activity.
     */
    @Test
    public void theOptionsMenuOpensEachScreen() {
        open();
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_settings).isVisible());
        int[] items = {R.id.menu_home, R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_ads};
        Class<?>[] screens = {HomeActivity.class, FavoritesActivity.class, BetheExalt.class, HighlightsActivity.class, TogethBrother.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(activity).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), startedClass());
        }
        shadowOf(activity).clickMenuItem(R.id.menu_feedback);
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    /**
     * The default night mode is held globally by AppCompatDelegate and outlives each test, so it
     * is reset to follow the system after every test.
     */
    @After
    public void dayMode() { AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM); }

    /**
     * A stored state, find or toolbar value of 0 hides the matching entries, and modType 2 opens
     * the screen with the night switch checked. Clicking that switch then stores 1 and applies
     * MODE_NIGHT_NO.
     */
    @Test
    public void storedSettingsShapeTheScreen() {
        prefs().edit().putInt("state", 0).putInt("find", 0).putInt("toolbar", 0).putInt("modType", 2).commit();
        open();
        for (String key : new String[]{"pref_caller", "pref_perm_overlay", "pref_perm_location", "pref_toolbar", "pref_permissions"})
            assertFalse(key, pref(key).isVisible());
        TwoStatePreference night = pref("pref_night_mode");
        assertTrue(night.isChecked());
        night.performClick();
        assertEquals(1, prefs().getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    /**
     * A stored "0:00" counts as unset, so choosing the weekly frequency writes the default "8:0".
     * Once the frequency is "never", a time picked afterwards is neither saved nor scheduled.
     */
    @Test
    public void anUnsetDailyTimeTakesTheDefaultAndNeverIgnoresAPickedTime() {
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        defaults.edit().putString("verTime", "0:00").commit();
        open();
        choose(pref("pref_daily_verses"), 1);
        assertEquals("8:0", defaults.getString("verTime", null));
        choose(pref("pref_daily_verses"), 2);
        pref("btnDateFilter").performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("8:0", defaults.getString("verTime", null));
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    /**
     * With "en_GB" stored, only voices whose language is en become entries, so the fr voice is
     * dropped. "en-GB" is shown as "en (United Kingdom)", and for names containing "#" the text
     * after it becomes the label: "male_1-local" gives "Male 1 local".
     */
    @Test
    public void voiceNamesBecomeLabelsOfTheStoredLanguageOnly() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_audio_lang", "en_GB").commit();
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));
        String[] names = {"en-us-x-sfg#male_1-local", "fr-fr-x-abc-local", "en-GB", "en-us#female_2"};
        for (String name : names)
            ShadowTextToSpeech.addVoice(new Voice(name, name.startsWith("fr") ? Locale.FRANCE : Locale.US, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, null));
        open();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("en_GB", ((ListPreference) pref("pref_audio_lang")).getValue());
        assertEquals(List.of("en (United Kingdom)", "en_US (Female 2)", "en_US (Male 1 local)"),
                List.of(((ListPreference) pref("pref_audio_voices")).getEntries()).stream().map(Object::toString).toList());
    }
}
