/*
 * Gives every Robolectric test the same starting point, a fresh install, along with shared helpers
 * to start screens, read started intents, wait on background work and subscribe. freshInstall runs
 * before each test. It closes and clears the process-wide database helper through reflection, then
 * deletes the database file and its side files, so the next screen that needs the database must
 * copy or create it again. waitFor keeps the main looper turning while it polls, because loaders
 * and the database copy finish on other threads.
 */
package bible.reading;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import app.bible.storage.BibleDatabaseHelper;
import bible.reading.conficovert.TogethBrother;
import com.anjlab.android.iab.v3.BillingProcessor;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Each test starts as a fresh install: no database file and no process-wide database helper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * freshInstall deletes this file and its suffixed siblings, and ProviderTest waits for this
     * path to exist to know the copy has finished.
     */
    public static final File DB = new File("data/data/bible.reading/databases/bible.db");

    @Before
    public void freshInstall() throws Exception {
        // The private static field is reached by reflection. Without clearing it, a helper opened
        // by an earlier test would keep its connection to a file that is deleted below.
        Field instance = BibleDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        BibleDatabaseHelper old = (BibleDatabaseHelper) instance.get(null);
        // The open connection is closed before the files go, so no handle still points at them.
        if (old != null && old.isOpen()) old.closeDatabase();
        instance.set(null, null);
        // The -wal, -shm and -journal companions are deleted too, so no leftover journal is
        // applied to the newly copied database.
        for (String suffix : new String[]{"", "-wal", "-shm", "-journal"}) new File(DB.getPath() + suffix).delete();
    }

    /** Subscribes as a user does: the store answers the next purchase as paid, then the subscription screen's buy button. */
    public static void subscribe() {
        // This must come before the click, so that the store's answer to this purchase is already
        // set to paid.
        BillingProcessor.payNextPurchase();
        start(TogethBrother.class, new Intent(RuntimeEnvironment.getApplication(), TogethBrother.class)).findViewById(R.id.buy).performClick();
        // Runs the purchase callbacks the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (loaders and the database copy run on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times with a 10 ms sleep each, about five seconds in all. A condition
        // that never holds does not fail here, so the caller's own assertion reports it.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle delivers whatever the last background step posted, even when the condition
        // held on the first check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup drives create, start, post-create, resume and visible, so the returned activity's
        // views are laid out and can be clicked.
        return controller.setup().get();
    }

    public static Intent nextStarted() {
        // Each call pops the oldest started intent not yet read, or returns null. Tests therefore
        // read them in the order the screens were started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
