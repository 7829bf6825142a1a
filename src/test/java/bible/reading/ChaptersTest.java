/*
 * Tests a book's chapter grid, ChaptersActivity, which is started with the Book and BookName
 * extras. install() copies the database first, and chapters() waits until the grid has drawn its
 * two cells. The tests check four things: the per-book last-chapter preference that decides which
 * cell is marked, the reader intent a tap starts, the dialog and home shortcut driven by the run
 * count, and the options menu shared with Home.
 */
package bible.reading;

import static bible.reading.ReaderTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.widget.GridView;
import android.widget.TextView;
import bible.reading.activities.ChaptersActivity;
import bible.reading.conficovert.AccordiShould;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The chapter grid of a book. */
public class ChaptersTest extends AppTestBase {

    static ChaptersActivity chapters(int book, String name) throws Exception {
        ChaptersActivity c = start(ChaptersActivity.class, new Intent(app(), ChaptersActivity.class).putExtra("Book", book).putExtra("BookName", name));
        GridView grid = c.findViewById(R.id.tspoilRechab);
        // Each book in the bundled database has two chapters, as the ChapQuant of 2 below
        // confirms. The cells appear only after a loader finishes.
        waitFor(() -> grid.getChildCount() == 2);
        return c;
    }

    static TextView cell(ChaptersActivity c, int i) {
        // Cell i holds chapter i + 1. The inner text view carries both the number and the colour
        // that the tests check.
        return ((GridView) c.findViewById(R.id.tspoilRechab)).getChildAt(i).findViewById(R.id.cthirsWent);
    }

    @Test
    public void theGridMarksTheLastChapterAndATapOpensTheReader() throws Exception {
        install();
        // The key is "last" followed by the book name, and the value is the chapter as a string.
        // The grid reads it to choose which cell to mark.
        prefs().edit().putString("lastGenesis", "2").commit();
        ChaptersActivity c = chapters(1, "Genesis");
        assertEquals("2", cell(c, 1).getText().toString());
        // Chapter 2 was the last one read, so cell 1 is drawn white while every other cell keeps
        // the oissueFilthi colour.
        assertEquals(0xFFFFFFFF, cell(c, 1).getCurrentTextColor());
        assertEquals(c.getResources().getColor(R.color.oissueFilthi), cell(c, 0).getCurrentTextColor());

        GridView grid = c.findViewById(R.id.tspoilRechab);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        // The tap overwrites the saved chapter (2 becomes 1) before the reader starts.
        assertEquals("1", prefs().getString("lastGenesis", null));
        Intent read = nextStarted();
        assertEquals(AccordiShould.class.getName(), read.getComponent().getClassName());
        assertEquals(1, read.getIntExtra("Book", 0));
        assertEquals(1, read.getIntExtra("Chap", 0));
        assertEquals(2, read.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", read.getStringExtra("BookName"));
        // Without the Daily extra, the grid stays open underneath the reader.
        assertFalse(c.isFinishing());

        // With Daily set to 1, a tap finishes the grid instead of keeping it.
        ChaptersActivity daily = start(ChaptersActivity.class, new Intent(app(), ChaptersActivity.class).putExtra("Book", 2).putExtra("BookName", "Exodus").putExtra("Daily", 1));
        GridView dg = daily.findViewById(R.id.tspoilRechab);
        waitFor(() -> dg.getChildCount() == 2);
        dg.performItemClick(dg.getChildAt(1), 1, dg.getItemIdAtPosition(1));
        assertTrue("from the daily verse the grid gives way to the reader", daily.isFinishing());
    }

    @Test
    public void theRatePromptAndTheHomeShortcutOnTheirRunCounts() throws Exception {
        install();
        // A stored run count of 4 brings up the prompt titled call_title as the grid opens. A
        // count of 3 shows no dialog but pins the home shortcut.
        prefs().edit().putInt("numRun", 4).commit();
        chapters(1, "Genesis");
        assertEquals(app().getString(R.string.call_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Clears the record of the latest dialog, so the null check below sees only what the
        // second grid showed.
        ShadowAlertDialog.reset();
        prefs().edit().putInt("numRun", 3).commit();
        chapters(1, "Genesis");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The flag key is read exactly as the code spells it.
        assertEquals(1, prefs().getInt("ShorcutInstalled", 0));
        assertEquals("home", app().getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getId());
    }

    @Test
    public void theTitleChoosesAnotherBookAndTheMenuIsHomes() throws Exception {
        install();
        ChaptersActivity c = chapters(1, "Genesis");
        // The title's custom view opens a list of books. Item 2 is the third book, Matthew, which
        // starts a new grid with Book 3.
        c.getSupportActionBar().getCustomView().findViewById(R.id.echristHouseh).performClick();
        choose(2);
        Intent other = nextStarted();
        assertEquals(ChaptersActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(3, other.getIntExtra("Book", 0));
        assertEquals("Matthew", other.getStringExtra("BookName"));

        shadowOf(c).clickMenuItem(R.id.menu_home);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The grid's options menu is the same as Home's, so the shared checks are reused.
        HomeTest.menu(c);
    }
}
