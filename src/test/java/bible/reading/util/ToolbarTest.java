/*
 * Exercises the toolbar notification. AppHelper.startToolbar starts the service SmiteHonor, whose
 * foreground notification holds six buttons. Each button starts the service AgainsJebusi with an
 * action string, which that service turns into an activity launch. Tests call onHandleIntent
 * directly and read the next started activity, covering when the ad screen JerobHorns comes first,
 * when paying users skip it, and when the "ExtraData" preference is emptied after the asked screen
 * opens. The last test follows the system's notification settings entry into CarmePosses.
 */
package bible.reading.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatDelegate;
import bible.reading.AppTestBase;
import bible.reading.DeliveMoved;
import bible.reading.HomeActivity;
import bible.reading.R;
import bible.reading.activities.FavoritesActivity;
import bible.reading.conficovert.BetheExalt;
import bible.reading.conficovert.JerobHorns;
import bible.reading.verse.VerseShareActivity;
import bible.reading.verse.VerseShareTest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

public class ToolbarTest extends AppTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    final AppHelper helper = AppHelper.INSTANCE;
    final SharedPreferences prefs = helper.getPreferences(app);
    /**
     * The actions are listed in the same order as the buttons clicked in toolbarTaps and the
     * screens expected in eachToolbarButtonOpensItsScreen, with Daily at index 3.
     */
    static final String[] ACTIONS = {"Bible", "Favorites", "Notes", "Daily", "Random", "Settings"};

    /** Starts the toolbar as the settings switch does and taps each of its six buttons. */
    List<Intent> toolbarTaps() {
        helper.startToolbar(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SmiteHonor.class.getName(), started.getComponent().getClassName());
        // The service is built from the exact Intent startToolbar sent and given one start
        // command, which puts it in the foreground under notification id 1.
        ServiceController<SmiteHonor> service = Robolectric.buildService(SmiteHonor.class, started).create().startCommand(0, 1);
        assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        // Inflating the RemoteViews gives real views whose clicks fire the buttons' pending
        // intents, so each tap's Intent can be read back.
        View bar = n.contentView.apply(app, new FrameLayout(app));
        List<Intent> taps = new ArrayList<>();
        for (int id : new int[]{R.id.xscantLiken, R.id.njcfnThresho, R.id.yarrayKirja, R.id.shelpersFlatte, R.id.zmahaliGrant, R.id.fbearinThrew}) {
            bar.findViewById(id).performClick();
            Intent tap = shadowOf(app).getNextStartedService();
            assertEquals(AgainsJebusi.class.getName(), tap.getComponent().getClassName());
            taps.add(tap);
        }
        service.destroy();
        return taps;
    }

    /**
     * Runs the tap synchronously through onHandleIntent and returns the activity it started, or
     * null when nothing was started.
     */
    Intent handle(Intent tap) {
        Robolectric.buildService(AgainsJebusi.class, tap).create().get().onHandleIntent(tap);
        return nextStarted();
    }

    @Test
    public void eachToolbarButtonOpensItsScreen() {
        DeliveMoved.admobEnabled = true;
        // Setting toolAdTime to now makes no ad due even with ads enabled, so every tap opens its
        // screen directly. The stored verse "4|43|11|35|2|21|John|Jesus wept." reads as book id 4,
        // an unchecked 43, chapter 11, verse 35, background 2, chapter count 21, then name and
        // text, as the extras checked below confirm.
        prefs.edit().putLong("toolAdTime", System.currentTimeMillis()).putString("dailyVerse", "4|43|11|35|2|21|John|Jesus wept.").commit();
        List<Intent> taps = toolbarTaps();
        Class<?>[] screens = {HomeActivity.class, FavoritesActivity.class, BetheExalt.class, VerseShareActivity.class, VerseShareActivity.class, SettingsActivity.class};
        for (int i = 0; i < 6; i++) {
            assertEquals(ACTIONS[i], taps.get(i).getAction());
            Intent screen = handle(taps.get(i));
            assertEquals(screens[i].getName(), screen.getComponent().getClassName());
            // Each launch comes from a service, so it must carry FLAG_ACTIVITY_NEW_TASK.
            assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            // Only Daily marks its VerseShareActivity launch with from=daily, while Random opens
            // the same screen without that extra.
            assertEquals(i == 3 ? "daily" : null, screen.getStringExtra("from"));
        }
        // Opening and closing the settings screen from the Settings tap leaves ExtraData as an
        // empty string.
        Robolectric.buildActivity(SettingsActivity.class, handle(taps.get(5))).setup().pause().stop().destroy();
        assertEquals("the shortcut is not opened again on the next launch", "", prefs.getString("ExtraData", null));
        Intent daily = handle(taps.get(3));
        assertEquals("Jesus wept.", daily.getStringExtra("v_text"));
        assertEquals("John", daily.getStringExtra("b_name"));
        assertEquals(List.of(4, 11, 35, 21, 2), List.of(daily.getIntExtra("b_id", 0), daily.getIntExtra("c_number", 0),
                daily.getIntExtra("v_number", 0), daily.getIntExtra("ChapQuant", 0), daily.getIntExtra("imgBg", 0)));
    }

    @Test
    public void whenAnAdIsDueTheLauncherShowsItThenTheScreenAsked() throws Exception {
        VerseShareTest.installDatabase();
        DeliveMoved.admobEnabled = true;
        // With numRun at 1 and no toolAdTime stored, the first tap goes to JerobHorns, which
        // carries the asked action in its Action extra.
        prefs.edit().putInt("numRun", 1).commit();
        Intent launcher = handle(new Intent(app, AgainsJebusi.class).setAction("Favorites"));
        assertEquals(JerobHorns.class.getName(), launcher.getComponent().getClassName());
        assertEquals("Favorites", launcher.getStringExtra("Action"));
        assertEquals(HomeActivity.class.getName(), handle(new Intent(app, AgainsJebusi.class).setAction("Bible"))
                .getComponent().getClassName()); // at most one ad an hour

        // Once JerobHorns starts and four seconds pass, it opens HomeActivity. HomeActivity then
        // opens the asked Favorites screen and empties ExtraData.
        start(JerobHorns.class, launcher);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the ad wait ends with "no fill"
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        start(HomeActivity.class, home);
        Intent screen = nextStarted();
        assertEquals(FavoritesActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("", prefs.getString("ExtraData", null));
    }

    @Test
    public void paidUsersSeeNoAdAndUnknownOrMissingActionsOpenNothing() {
        // A subscription skips the ad, so the screen opens at once.
        subscribe();
        assertEquals(FavoritesActivity.class.getName(), handle(new Intent(app, AgainsJebusi.class).setAction("Favorites"))
                .getComponent().getClassName());
        // An unknown action and a null Intent both start no activity.
        assertNull(handle(new Intent(app, AgainsJebusi.class).setAction("Other")));
        assertNull(handle(null));
        Intent random = handle(new Intent(app, AgainsJebusi.class).setAction("Daily")); // no daily verse stored yet
        assertEquals(VerseShareActivity.class.getName(), random.getComponent().getClassName());
        // With no stored verse, the Daily action opens VerseShareActivity with no extras at all.
        assertNull(random.getExtras());
    }

    @Test
    public void notificationSettingsApplyTheThemeAndOpenSettings() {
        // modType holds the night mode that CarmePosses applies when it is created, before it
        // forwards to settings.
        prefs.edit().putInt("modType", AppCompatDelegate.MODE_NIGHT_YES).commit();
        Intent entry = new Intent(Intent.ACTION_MAIN).addCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES).setPackage(app.getPackageName());
        // Resolving the Intent for the notification preferences category shows that CarmePosses is
        // the activity registered for it.
        ResolveInfo found = app.getPackageManager().resolveActivity(entry, 0);
        assertEquals(CarmePosses.class.getName(), found.activityInfo.name);
        ActivityController<CarmePosses> shown = Robolectric.buildActivity(CarmePosses.class, entry.setClassName(app, found.activityInfo.name)).setup();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        Intent settings = nextStarted();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // With NO_HISTORY, the settings screen is not kept in the back stack once the user leaves
        // it.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        shown.pause().stop().destroy(); // a later theme change would recreate it
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM); // later tests start in day mode
    }
}
