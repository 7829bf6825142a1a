/*
 * Shared helpers for the list tests. db() waits until HomeActivity has finished installing the
 * database, then hands out the singleton helper. rows() waits for the list to fill and drops its
 * header. offered() and choose() drive the row menu dialog. shows() searches for visible text, and
 * last() keeps the newest started intent. column() queries the content provider and clip() reads
 * the clipboard. Everything runs on Robolectric's main looper, which is why choose() idles it
 * after a click.
 */
package bible.reading.lists;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import adapters.VerseCursorAdapter.VerseViewHolder;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import app.bible.storage.BibleDatabaseHelper;
import bible.reading.AppTestBase;
import bible.reading.HomeActivity;
import bible.reading.R;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers for the three verse lists: the installed database, the rows and the row menu. */
abstract class ListTestBase extends AppTestBase {
    static Context app() { return RuntimeEnvironment.getApplication(); }

    /** The first screen installs bible.db; the lists then read it through the provider. */
    static BibleDatabaseHelper db() throws Exception {
        start(HomeActivity.class, null);
        // The helper is fetched only after HomeActivity has set the gglorioShina flag in
        // BiblePreferences.
        waitFor(() -> app().getSharedPreferences("BiblePreferences", 0).getBoolean("gglorioShina", false));
        BibleDatabaseHelper h = BibleDatabaseHelper.getInstance(app());
        // The singleton may already be open from an earlier call, so it is opened only when
        // closed.
        if (!h.isOpen()) h.openDatabase();
        return h;
    }

    /** Waits until the list holds n verse rows (its header aside), then returns the rows laid out. */
    static List<View> rows(Activity a, int n) throws Exception {
        ListView list = a.findViewById(R.id.qenemieGxehy);
        List<View> rows = new ArrayList<>();
        // The extra one is the header, so rows(a, 2) waits for 3; both the adapter count and the
        // laid-out child count must match, so rows are never read before layout.
        waitFor(() -> list.getAdapter().getCount() == n + 1 && list.getChildCount() == n + 1);
        assertEquals(n + 1, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).getTag() instanceof VerseViewHolder) rows.add(list.getChildAt(i));
        return rows;
    }

    static VerseViewHolder holder(View row) { return (VerseViewHolder) row.getTag(); }

    /** The row's menu, opened with its menu button as a user does; the index of the visible item id or -1. */
    static int offered(View row, int id) {
        // Each call opens a new menu dialog; a hit leaves it open for choose() to click, and a
        // miss dismisses it.
        holder(row).menuButton.performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
            if (((MenuItem) menu.getListView().getAdapter().getItem(i)).getItemId() == id) return i;
        menu.dismiss();
        return -1;
    }

    static void choose(View row, int id) {
        int i = offered(row, id);
        assertTrue("no visible menu item " + id, i >= 0);
        // The item is clicked by its index, then the looper is idled so work posted by the item
        // runs before the caller asserts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shows(View v, String text) {
        // isShown() also needs every ancestor to be visible, so text inside a hidden container
        // does not count; the search is depth-first and stops at the first match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static boolean shows(Activity a, int string) { return shows(a.getWindow().getDecorView(), a.getString(string)); }

    /** The newest Activity Intent started. */
    static Intent last() {
        Intent i, last = null;
        while ((i = nextStarted()) != null) last = i;
        return last;
    }

    /** One column of a list the provider answers (favs, nots, high). */
    static List<String> column(String path, String name) {
        List<String> values = new ArrayList<>();
        // Reads the whole table with no projection or selection, and try-with-resources closes the
        // cursor; on an empty table moveToFirst fails and the list stays empty.
        try (Cursor c = app().getContentResolver().query(Uri.parse("content://bible.reading/" + path), null, null, null, null)) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) values.add(c.getString(c.getColumnIndexOrThrow(name)));
        }
        return values;
    }

    static String clip() {
        // Returns the first item of the primary clip as text; when nothing has been copied there
        // is no clip, and this throws.
        return ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }
}
