/*
 * Tests the home screen: the book grid and its swipe between tabs, the run counter and the dialogs
 * it brings up, the exit dialog, the ExtraData redirect, and the options menu that ChaptersTest
 * reuses. Each home() call starts a new HomeActivity, so the order of calls within a test decides
 * which dialog appears. Before starting, home() stores push registration as done for app version
 * 1, then waits for the grid to fill from its loader.
 */
package bible.reading;

import static bible.reading.ReaderTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;
import bible.reading.activities.ChaptersActivity;
import bible.reading.conficovert.BetheExalt;
import java.time.Duration;
import androidx.appcompat.app.AppCompatDelegate;
import bible.reading.activities.FavoritesActivity;
import bible.reading.conficovert.FilledBlessin;
import bible.reading.conficovert.TogethBrother;
import bible.reading.ui.HighlightsActivity;
import bible.reading.util.SettingsActivity;
import bible.reading.verse.VerseShareActivity;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The home screen: tabs, books, run counting, its menu and leaving it. */
public class HomeTest extends AppTestBase {

    static HomeActivity home(String ref) throws Exception {
        // These values are written before the start, so the screen finds registration already done
        // for version 1.
        prefs().edit().putString("registration_id", "registered").putInt("appVersion", 1).commit();
        HomeActivity h = start(HomeActivity.class, new Intent(app(), HomeActivity.class).putExtra("Ref", ref));
        GridView grid = h.findViewById(R.id.mheadeXhjfo);
        // The cells come from a loader, so the grid is empty until it finishes.
        waitFor(() -> grid.getChildCount() > 0);
        return h;
    }

    static String name(GridView grid, int i) {
        // Reads the name from the drawn cell rather than the adapter, so the check reflects what
        // is shown on screen.
        return ((TextView) grid.getChildAt(i).findViewById(R.id.usoughSheav)).getText().toString();
    }

    @Test
    public void tabsSwipeAndABookOpensItsChapters() throws Exception {
        // lastTab stores the tab's key exactly as written. Here "ndoorsSlave" is the tab that
        // holds Genesis and Exodus, and "lsingingGarme" is the tab that holds Matthew.
        prefs().edit().putInt("lastBook", 2).putString("lastTab", "ndoorsSlave").commit();
        HomeActivity h = home(null);
        GridView grid = h.findViewById(R.id.mheadeXhjfo);
        assertEquals(2, grid.getCount());
        assertEquals("Exodus", name(grid, 1));
        // The scroll to the last book is posted with a delay, so 600 ms of looper time passes
        // before the selection is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("the last book is scrolled to", 1, grid.getSelectedItemPosition());

        // A fling from x 400 to 50 moves to the other tab, whose first book is Matthew, and stores
        // that tab's key. The fling from 50 to 400 comes back and stores the first key again.
        fling(grid, 400, 50);
        waitFor(() -> "Matthew".equals(name(grid, 0)));
        assertEquals("lsingingGarme", prefs().getString("lastTab", null));
        fling(grid, 50, 400);
        waitFor(() -> "Genesis".equals(name(grid, 0)));
        assertEquals("ndoorsSlave", prefs().getString("lastTab", null));

        // Tapping Exodus stores lastBook 2 and starts the grid with the book's number and name.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        Intent chapters = nextStarted();
        assertEquals(ChaptersActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals(2, chapters.getIntExtra("Book", 0));
        assertEquals("Exodus", chapters.getStringExtra("BookName"));
        assertEquals(2, prefs().getInt("lastBook", 0));
    }

    @Test
    public void runsAreCountedWithTheDailyAlarmAndTheToolAndPromoDialogs() throws Exception {
        // On the first run from Splash, the count reaches 1, the alarm flag is stored, a repeating
        // alarm is set with a one-day interval, and no dialog is shown.
        home("Splash");
        assertEquals(1, prefs().getInt("numRun", 0));
        assertEquals(1, prefs().getInt("isAlarm", 0));
        AlarmManager am = (AlarmManager) app().getSystemService(android.content.Context.ALARM_SERVICE);
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(am).getNextScheduledAlarm().interval);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // On the second run, arriving from the intro, the tool_title dialog appears. Its negative
        // button stores rateMeTool 1.
        home("IntroActivity");
        assertEquals(2, prefs().getInt("numRun", 0));
        AlertDialog tool = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.tool_title), shadowOf(tool).getTitle().toString());
        tool.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs().getInt("rateMeTool", 0));

        // The next Splash start shows the rate_title dialog. Its positive button stores rateMeNow
        // 1 and opens a link ending in the package id.
        HomeActivity h = home("Splash");
        AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.rate_title), shadowOf(promo).getTitle().toString());
        promo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs().getInt("rateMeNow", 0));
        assertTrue(nextStarted().getDataString().endsWith("id=bible.reading"));

        home(null);
        // After four starts the count reads 3, so not every start adds a run.
        assertEquals(3, prefs().getInt("numRun", 0));
        // h is the third screen. Its title opens a new dialog, distinct from the promo dialog, and
        // that new dialog is showing.
        h.getSupportActionBar().getCustomView().findViewById(R.id.echristHouseh).performClick();
        assertNotSame(promo, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void backOffersTheExitDialogAndExtraDataOpensItsScreen() throws Exception {
        HomeActivity h = home(null);
        // The first back press shows the exit dialog. "no" closes it and the screen stays.
        h.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.no).performClick();
        assertFalse(exit.isShowing());
        h.onBackPressed();
        // The cwqghxAgqc button also only closes the dialog and leaves the screen running.
        ShadowDialog.getLatestDialog().findViewById(R.id.cwqghxAgqc).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(h.isFinishing());
        h.onBackPressed();
        // "more" opens the lsubstWheat link, finishes the screen and stores appActive as false.
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        assertEquals(app().getString(R.string.lsubstWheat), nextStarted().getDataString());
        assertTrue(h.isFinishing());
        assertFalse(prefs().getBoolean("appActive", true));

        HomeActivity again = home(null);
        again.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(again.isFinishing());

        // With ExtraData set to "Notes" and appActive true, Home goes straight on to BetheExalt.
        // It then clears ExtraData to an empty string, so the redirect does not repeat.
        prefs().edit().putString("ExtraData", "Notes").putBoolean("appActive", true).commit();
        home(null);
        assertEquals(BetheExalt.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", prefs().getString("ExtraData", null));
    }

    /** The options menu Home and the chapter grid share. */
    static void menu(android.app.Activity a) {
        // vid 0 hides the video item. The daily item builds its intent from the stored dailyVerse
        // value; the assertions below show it yields book name Genesis and verse number 3.
        prefs().edit().putInt("vid", 0).putString("dailyVerse", "1|10|1|3|2|2|Genesis|Let there be light").commit();
        RoboMenu m = new RoboMenu(a);
        a.onCreateOptionsMenu(m);
        assertTrue(m.findItem(R.id.menu_store).isVisible());
        assertFalse(m.findItem(R.id.menu_video).isVisible());
        // ids and screens are parallel arrays: the item at index i must start the screen at index
        // i, so the two arrays must change together.
        int[] ids = {R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_random, R.id.menu_settings, R.id.menu_ads, R.id.menu_store};
        Class<?>[] screens = {FavoritesActivity.class, BetheExalt.class, HighlightsActivity.class, VerseShareActivity.class,
                SettingsActivity.class, TogethBrother.class, FilledBlessin.class};
        for (int i = 0; i < ids.length; i++) {
            shadowOf(a).clickMenuItem(ids[i]);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        shadowOf(a).clickMenuItem(R.id.menu_daily);
        Intent daily = nextStarted();
        assertEquals("Genesis", daily.getStringExtra("b_name"));
        assertEquals(3, daily.getIntExtra("v_number", 0));
        assertEquals("daily", daily.getStringExtra("from"));
        shadowOf(a).clickMenuItem(R.id.menu_rateus);
        assertTrue(nextStarted().getDataString().endsWith("id=bible.reading"));
        shadowOf(a).clickMenuItem(R.id.menu_more);
        assertEquals(app().getString(R.string.lsubstWheat), nextStarted().getDataString());
        shadowOf(a).clickMenuItem(R.id.menu_feedback);
        // Feedback and share both start a chooser, so the real intent is read from its
        // EXTRA_INTENT.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback: bible.reading", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        shadowOf(a).clickMenuItem(R.id.menu_share);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=bible.reading"));
        // Delegates are cleared before the toggle and day mode is restored after it, so the global
        // night setting does not carry into later tests.
        letOtherScreensGo(false);
        shadowOf(a).clickMenuItem(R.id.menu_night);
        shadowOf(Looper.getMainLooper()).idle();
        // The night item stores modType 2 and sets the default night mode to yes.
        assertEquals(2, prefs().getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        letOtherScreensGo(true);
    }

    @Test
    public void theMenuOpensEachScreenAndTogglesNightMode() throws Exception {
        menu(home(null));
    }
}
