/*
 * Runs the app from the launcher as a user would: a first run goes to KindleSpirit and copies the
 * database, and a later run goes home. There the book grid is read, drawn to a picture and
 * filtered by three buttons. A second test starts the application with an empty process list and
 * checks a default that it stores.
 */
package bible.reading;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import bible.reading.conficovert.JerobHorns;
import bible.reading.conficovert.KindleSpirit;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start job; the README's start command runs it and looks at target/screens/home.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class AppStartTest extends AppTestBase {

    /**
     * Returns the Intent the launcher starts once four seconds of main-looper time have passed.
     */
    private static Intent launch() {
        start(JerobHorns.class, new Intent(RuntimeEnvironment.getApplication(), JerobHorns.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the ad wait ends with "no fill"
        return nextStarted();
    }

    /**
     * Reads the name label of each laid-out grid cell; getChildCount counts views on screen, not
     * adapter rows.
     */
    private static List<String> books(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.usoughSheav)).getText().toString());
        return names;
    }

    @Test
    public void launcherReachesTheIntroThenHomeWithTheBooks() throws Exception {
        Intent first = launch();
        assertEquals(KindleSpirit.class.getName(), first.getComponent().getClassName());
        assertTrue("the database is copied from assets on a fresh install", DB.exists());

        // With numRun at 1, the launcher goes to HomeActivity instead of KindleSpirit and marks
        // the Intent with Ref "Splash".
        RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", 0).edit().putInt("numRun", 1).commit();
        Intent next = launch();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Splash", next.getStringExtra("Ref"));

        HomeActivity home = start(HomeActivity.class, next);
        GridView grid = home.findViewById(R.id.mheadeXhjfo);
        // The grid fills only after the main looper runs, so the test waits until all four cells
        // are laid out.
        waitFor(() -> grid.getChildCount() == 4);
        List<String> all = books(grid);
        assertEquals(List.of("Genesis", "Exodus", "Matthew", "John"), all);
        System.out.println("Home screen books: " + all);
        save(home.getWindow().getDecorView(), new File("../screens/home.png"));

        // The three buttons filter the grid: one to the first two books, one to the last two, and
        // one back to all four.
        home.findViewById(R.id.ndoorsSlave).performClick();
        waitFor(() -> grid.getCount() == 2 && books(grid).contains("Exodus"));
        assertEquals(List.of("Genesis", "Exodus"), books(grid));
        home.findViewById(R.id.lsingingGarme).performClick();
        waitFor(() -> books(grid).contains("John"));
        assertEquals(List.of("Matthew", "John"), books(grid));
        home.findViewById(R.id.gqrhjAduj).performClick();
        waitFor(() -> grid.getCount() == 4);
        assertEquals(4, grid.getCount());
    }

    @Test
    public void theAppStartsAsTheMainProcessWhenTheProcessListLacksIt() {
        Application app = RuntimeEnvironment.getApplication();
        // With the process list empty, onCreate still does the setup whose result is "DEFAULT"
        // stored under "ufamilSheph".
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
        app.getSharedPreferences("BiblePreferences", 0).edit().clear().commit();
        app.onCreate();
        assertEquals("DEFAULT", app.getSharedPreferences("BiblePreferences", 0).getString("ufamilSheph", null));
    }

    private static void save(View root, File file) throws Exception {
        // Draws the laid-out view into a bitmap of the same size and writes it as PNG, creating
        // parent folders first. The view needs a nonzero width and height, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
