/*
 * Checks the daily verse alarm, where boot, time change and date change broadcasts register one
 * repeating alarm that fires the receiver PropheApxnj with action "1". Firing that alarm posts a
 * notification built from the verse stored through AppHelper. The time and frequency come from the
 * "verTime" and "verFreq" preferences, which are read each time the alarm is set. Every schedule
 * check goes through alarm(), which demands exactly one scheduled alarm, so a test cancels the
 * current alarm before provoking a new registration.
 */
package bible.reading.sftbrsoeve;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import bible.reading.AppTestBase;
import bible.reading.R;
import bible.reading.util.AppHelper;
import bible.reading.verse.VerseShareActivity;
import bible.reading.verse.VerseShareTest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Native graphics lets the notification's background bitmap be drawn and its pixels read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyVerseTest extends AppTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    final AppHelper helper = AppHelper.INSTANCE;
    ShadowAlarmManager alarms;
    SharedPreferences settings;

    @Before
    public void setUp() {
        // ShadowAlarmManager keeps its state statically, so it is reset so each test starts with
        // no alarms.
        ShadowAlarmManager.reset();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        settings = PreferenceManager.getDefaultSharedPreferences(app);
        // The notification permission is granted so posting is not refused by the runtime
        // permission check.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** The one alarm set, checked to fire PropheApxnj with action "1" at the given time and interval. */
    ScheduledAlarm alarm(int hour, int minute, long interval) {
        // Exactly one alarm must exist, so a leftover alarm from an earlier registration fails
        // here.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm a = alarms.peekNextScheduledAlarm();
        Intent fired = shadowOf(a.operation).getSavedIntent();
        assertEquals(PropheApxnj.class.getName(), fired.getComponent().getClassName());
        assertEquals("1", fired.getAction());
        assertEquals(interval, a.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(a.triggerAtTime);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        // The trigger must lie in the future, so a time already past today has to land on a later
        // day rather than fire at once.
        assertTrue(a.triggerAtTime > System.currentTimeMillis());
        return a;
    }

    @Test
    public void bootTimeAndDateBroadcastsRegisterTheAlarmAgain() {
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        waitForIdle();
        assertTrue("nothing was scheduled, so nothing is reset", alarms.getScheduledAlarms().isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitForIdle();
        alarm(8, 0, AlarmManager.INTERVAL_DAY); // the default time

        // For example, "6:45" with "week" must give an alarm at 6:45 that repeats every 7 *
        // INTERVAL_DAY.
        settings.edit().putString("verTime", "6:45").putString("verFreq", "week").commit();
        for (String action : new String[]{Intent.ACTION_TIME_CHANGED, Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_DATE_CHANGED}) {
            // Cancelling first empties the schedule, so the size check in alarm() proves this
            // broadcast set a new alarm rather than leaving the old one.
            app.getSystemService(AlarmManager.class).cancel(alarms.peekNextScheduledAlarm().operation);
            app.sendBroadcast(new Intent(action));
            waitForIdle();
            alarm(6, 45, 7 * AlarmManager.INTERVAL_DAY);
        }
    }

    /**
     * Passes a condition that never holds, so the call just gives queued background work its full
     * wait to run. An interrupt is rethrown unchecked.
     */
    static void waitForIdle() {
        try { waitFor(() -> false); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    @Test
    public void theAlarmPostsTheVerseWhoseTapOpensTheVerseImage() throws Exception {
        // The receiver needs the installed database to find a verse, and without it nothing is
        // posted, as the last test shows.
        VerseShareTest.installDatabase();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitForIdle();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        waitForIdle();
        // The receiver posts the verse under notification id 3010.
        Notification note = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3010);
        assertNotNull(note);

        // stored as read back: chapters, text, book id, book name, verse, chapter, book number, background
        ArrayList<String> daily = helper.getDailyVerse(app);
        assertEquals(8, daily.size());
        // For example, book name "John", chapter 11 and verse 35 give "John 11:35", because index
        // 5 is the chapter and index 4 the verse.
        String reference = daily.get(3) + " " + daily.get(5) + ":" + daily.get(4);
        assertTrue(reference, VerseShareTest.BLESS.contains(reference));
        assertEquals(reference + " \"" + daily.get(1) + "\"", note.extras.getString(Notification.EXTRA_TEXT));
        View shown = note.contentView.apply(app, new FrameLayout(app));
        // The content view shows the text in quotes followed by " (+)", and it shows the reference
        // in a separate view.
        assertEquals("\"" + daily.get(1) + "\" (+)", ((TextView) shown.findViewById(R.id.mhephzibCaesar)).getText().toString());
        assertEquals(reference, ((TextView) shown.findViewById(R.id.znehelaSlain)).getText().toString());
        Bitmap bg = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.izerubbaThose)).getDrawable()).getBitmap();
        assertEquals(0, bg.getPixel(0, 0) >>> 24); // rounded: the corner is clear
        // The centre must be fully opaque, which shows the image is drawn and only its corners are
        // clear.
        assertEquals(0xFF, bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2) >>> 24);

        // Sending the content intent acts as the tap. The screen it opens receives every stored
        // value except index 6, the book number.
        note.contentIntent.send();
        Intent open = nextStarted();
        assertEquals(VerseShareActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("daily", open.getStringExtra("from"));
        assertEquals(List.of(daily.get(0), daily.get(1), daily.get(2), daily.get(3), daily.get(4), daily.get(5), daily.get(7)),
                List.of("" + open.getIntExtra("ChapQuant", -1), open.getStringExtra("v_text"), "" + open.getIntExtra("b_id", -1),
                        open.getStringExtra("b_name"), "" + open.getIntExtra("v_number", -1), "" + open.getIntExtra("c_number", -1),
                        "" + open.getIntExtra("imgBg", -1)));
    }

    @Test
    public void onlyActionOneWithTheVersesInstalledPostsAndActionTwoResets() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        new PropheApxnj().onReceive(app, new Intent("1")); // bless rotation not installed yet
        // An Intent with no action posts nothing either.
        new PropheApxnj().onReceive(app, new Intent());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // Nothing was stored as the daily verse by these calls.
        assertTrue(helper.getDailyVerse(app).isEmpty());

        settings.edit().putString("verTime", "9:10").putString("verFreq", "day").commit();
        // Action "2" only registers the alarm again from the current preferences, here daily at
        // 9:10, and posts nothing.
        new PropheApxnj().onReceive(app, new Intent("2"));
        alarm(9, 10, AlarmManager.INTERVAL_DAY);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
