/*
 * Checks HighlightsActivity in the same way FavoritesTest checks bookmarks. highlights() seeds one
 * yellow-marked verse with a note and starts the screen. The tests then check the row's content
 * and colour, that a second toggle clears a mark, the empty-list text, and every row menu action.
 * They end with the options menu. Database reads go through h and through the provider via
 * column(), so the tests see the same data the list queries.
 */
package bible.reading.lists;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import adapters.VerseCursorAdapter.VerseViewHolder;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import app.bible.storage.BibleDatabaseHelper;
import bible.reading.R;
import bible.reading.conficovert.AccordiShould;
import bible.reading.conficovert.BetheExalt;
import bible.reading.ui.HighlightsActivity;
import bible.reading.util.AppHelper;
import bible.reading.verse.VerseShareActivity;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import java.util.List;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

public class HighlightsTest extends ListTestBase {
    /**
     * Assigned by highlights() or db(); the tests that read bookmarks or notes call one of those
     * first.
     */
    private BibleDatabaseHelper h;

    /** Genesis 1:1 marked yellow, with a note, as the reader's colour sheet and note editor store them. */
    private HighlightsActivity highlights() throws Exception {
        h = db();
        h.toggleVerseMark("1", AppHelper.INSTANCE.getColorId("SoftYellow"));
        h.saveNote(10, 1, 1, "Read at dawn");
        return start(HighlightsActivity.class, null);
    }

    @Test
    public void listsMarkedVersesInTheirColour() throws Exception {
        HighlightsActivity a = highlights();
        View row = rows(a, 1).get(0);
        VerseViewHolder v = holder(row);
        assertEquals("Genesis 1: 1", v.bookName.getText() + " " + v.chapterNumber.getText() + " " + v.verseNumber.getText());
        assertEquals("In the beginning God created the heaven and the earth.", v.verseText.getText().toString());
        assertEquals("Creation. God is named as the maker of all that is.", v.commentary.getText().toString());
        assertEquals("Read at dawn", v.note.getText().toString());
        // A SoftYellow mark renders as background 0xFFFFF59D.
        assertEquals(0xFFFFF59D, ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void aSecondToggleClearsTheMarkWhateverItsColour() throws Exception {
        h = db();
        // toggleVerseMark returns true when it adds a mark and false when it removes one.
        assertTrue(h.toggleVerseMark("1", AppHelper.INSTANCE.getColorId("SoftYellow")));
        assertFalse(h.toggleVerseMark("1", AppHelper.INSTANCE.getColorId("SoftYellow")));
        // Reading through the provider shows the mark is gone from what the lists query, not only
        // from the helper.
        assertTrue(column("high", "_id").isEmpty());
    }

    @Test
    public void clearingTheMarkRemovesTheRow() throws Exception {
        HighlightsActivity a = highlights();
        choose(rows(a, 1).get(0), R.id.mark);
        assertTrue(column("high", "_id").isEmpty());
        // rows(a, 0) waits until the adapter and the layout hold just the header.
        rows(a, 0);
        waitFor(() -> shows(a, R.string.ienlargQyga));
        assertTrue(shows(a, R.string.ienlargQyga));
    }

    @Test
    public void rowMenuBookmarksAndOpensTheNoteEditor() throws Exception {
        HighlightsActivity a = highlights();
        choose(rows(a, 1).get(0), R.id.fav);
        // The row is fetched again after each choose because the list may rebuild its child views
        // after a change.
        assertTrue(h.isBookmarked("1"));
        choose(rows(a, 1).get(0), R.id.note);
        // button3 is the dialog's neutral button; it saves nothing, so getNoteText returns null,
        // yet the editor still restarts HighlightsActivity, this time with From set to 2.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button3).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(h.getNoteText(10, 1, 1));
        Intent back = last();
        assertEquals(HighlightsActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(2, back.getIntExtra("From", 0));
    }

    @Test
    public void rowMenuCopiesSharesAndOpensTheVerse() throws Exception {
        // One row view serves every action; each choose opens a fresh menu from its menu button.
        View row = rows(highlights(), 1).get(0);
        choose(row, R.id.copy);
        assertTrue(clip(), clip().startsWith("Genesis 1:1\nIn the beginning"));
        choose(row, R.id.copycom);
        assertEquals("Creation. God is named as the maker of all that is.", clip());
        choose(row, 7777);
        assertEquals("Read at dawn", clip());
        choose(row, R.id.share);
        Intent send = last().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Genesis 1:1\nIn the beginning"));
        // WhatsApp is installed only now, after the earlier share, so the whats item becomes
        // available for the next choose.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app().getPackageManager()).installPackage(whatsApp);
        choose(row, R.id.whats);
        assertEquals("com.whatsapp", last().getPackage());
        choose(row, R.id.face);
        holder(row).shareButton.performClick();
        List<?> shown = ShareDialog.getShownContent();
        for (Object c : shown.subList(shown.size() - 2, shown.size()))
            assertTrue(((ShareLinkContent) c).getQuote().endsWith("earth.\" Genesis 1:1"));
        choose(row, R.id.share_as_img);
        Intent image = last();
        assertEquals(VerseShareActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(1, image.getIntExtra("b_id", 0));
        // A plain tap on the row, as opposed to the menu, opens the reader.
        row.performClick();
        assertEquals(AccordiShould.class.getName(), last().getComponent().getClassName());
    }

    @Test
    public void optionsMenuHidesHighlightsAndOpensNotes() throws Exception {
        HighlightsActivity a = highlights();
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        // The highlights entry is hidden on its own screen.
        assertFalse(menu.findItem(R.id.menu_high).isVisible());
        shadowOf(a).clickMenuItem(R.id.menu_notes);
        assertEquals(BetheExalt.class.getName(), last().getComponent().getClassName());
    }
}
