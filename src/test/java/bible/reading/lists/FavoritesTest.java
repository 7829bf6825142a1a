/*
 * Drives the bookmark list screen under Robolectric from the first click to the last assertion.
 * Each test seeds the installed database through the shared BibleDatabaseHelper, starts
 * FavoritesActivity and waits for its rows. It then acts through the row menu, a row tap or the
 * options menu. Results are checked in the database, the clipboard, the started intents or the
 * Facebook share content. Every row menu action goes through ListTestBase.choose, which idles the
 * main looper so the list's reload and any dialog handlers have run before the assertions read
 * state.
 */
package bible.reading.lists;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import adapters.VerseCursorAdapter.VerseViewHolder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import androidx.appcompat.app.AlertDialog;
import app.bible.storage.BibleDatabaseHelper;
import bible.reading.R;
import bible.reading.activities.FavoritesActivity;
import bible.reading.conficovert.AccordiShould;
import bible.reading.conficovert.BetheExalt;
import bible.reading.ui.HighlightsActivity;
import bible.reading.util.AppHelper;
import bible.reading.verse.VerseShareActivity;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FavoritesTest extends ListTestBase {
    /**
     * Set by db() or firstRow() at the start of a test and null before that, so any assertion that
     * reads bookmarks or notes through it must come after one of those calls.
     */
    private BibleDatabaseHelper h;

    /** Genesis 1:1 (verse id 1, with a commentary) bookmarked through the database helper. */
    private View firstRow() throws Exception {
        h = db();
        h.toggleBookmark("1");
        // Asking for exactly one row makes the wait succeed only when the list holds this single
        // bookmark and nothing else.
        return rows(start(FavoritesActivity.class, null), 1).get(0);
    }

    @Test
    public void listsBookmarkedVersesWithCommentaryNoteAndMark() throws Exception {
        // Verse 1 gets a bookmark and a note, and verse 2 gets a bookmark and a SoftBlue mark; the
        // note is saved with the same 10, 1, 1 arguments that getNoteText reads it back with in
        // other tests.
        h = db();
        h.toggleBookmark("1");
        h.toggleBookmark("2");
        h.toggleVerseMark("2", AppHelper.INSTANCE.getColorId("SoftBlue"));
        h.saveNote(10, 1, 1, "Read at dawn");
        FavoritesActivity a = start(FavoritesActivity.class, null);
        List<View> rows = rows(a, 2);
        // Rows come back in list order with the header already filtered out, so index 0 is verse 1
        // and index 1 is verse 2.
        VerseViewHolder first = holder(rows.get(0)), second = holder(rows.get(1));
        // The chapter view carries the colon, so "Genesis" + " " + "1:" + " " + "1" joins to
        // "Genesis 1: 1".
        assertEquals("Genesis 1: 1", first.bookName.getText() + " " + first.chapterNumber.getText() + " " + first.verseNumber.getText());
        assertEquals("In the beginning God created the heaven and the earth.", first.verseText.getText().toString());
        assertEquals("Creation. God is named as the maker of all that is.", first.commentary.getText().toString());
        assertEquals("Read at dawn", first.note.getText().toString());
        // Verse 2 has no commentary and no note, so those views must be hidden (GONE), not just
        // left empty.
        assertEquals(View.GONE, second.commentary.getVisibility());
        assertEquals(View.GONE, second.note.getVisibility());
        // A SoftBlue mark renders as background colour 0xFFBBDEFB; the cast only works because
        // marked rows get a ColorDrawable background.
        assertEquals(0xFFBBDEFB, ((ColorDrawable) rows.get(1).getBackground()).getColor());
        android.widget.ListView list = a.findViewById(R.id.qenemieGxehy);
        View recycled = list.getAdapter().getView(2, rows.get(0), list); // scrolling hands the first row to the second verse
        // Position 2 is the second verse because position 0 is the header; reusing the first row
        // as the convert view checks that the adapter blanks the note field when the new verse has
        // none.
        assertEquals("no note of another verse is left", "", holder(recycled).note.getText().toString());
    }

    @Test
    public void emptyListSaysThereAreNoFavorites() throws Exception {
        db();
        FavoritesActivity a = start(FavoritesActivity.class, null);
        // shows() matches only a TextView that is actually on screen, so the empty-list text
        // counts only once the load has finished and made it visible.
        waitFor(() -> shows(a, R.string.saaronsBeyon));
        assertTrue(shows(a, R.string.saaronsBeyon));
    }

    @Test
    public void rowTapOpensTheReaderAtTheVerse() throws Exception {
        firstRow().performClick();
        // last() drains every started intent, so this is the one launched by the row tap.
        Intent reader = last();
        assertEquals(AccordiShould.class.getName(), reader.getComponent().getClassName());
        // Book, chapter and verse travel as 1-based ints; the default of 0 makes a missing extra
        // fail the check.
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(1, reader.getIntExtra("Chap", 0));
        assertEquals(1, reader.getIntExtra("Ver", 0));
        assertEquals("Genesis", reader.getStringExtra("BookName"));
    }

    @Test
    public void bookmarkOffRemovesTheRow() throws Exception {
        View row = firstRow();
        // choose() idles the looper, so the bookmark is already removed when isBookmarked is read
        // on the next line.
        choose(row, R.id.fav);
        assertFalse(h.isBookmarked("1"));
        // The row was inflated with the activity as its context, which is what makes this cast
        // hold.
        FavoritesActivity a = (FavoritesActivity) row.getContext();
        waitFor(() -> shows(a, R.string.saaronsBeyon));
        assertTrue(shows(a, R.string.saaronsBeyon));
    }

    @Test
    public void colourSheetMarksTheVerseAndTheMenuClearsIt() throws Exception {
        View row = firstRow();
        choose(row, R.id.mark);
        // The colour sheet is the newest dialog, and clicking its blue swatch stores mark value
        // "2" in the high table, as the provider returns it.
        ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
        assertEquals(List.of("2"), column("high", "mark"));
        FavoritesActivity a = (FavoritesActivity) row.getContext();
        android.widget.ListView list = a.findViewById(R.id.qenemieGxehy);
        // Child 0 is the header, so child 1 is the verse row; waiting for its colour proves the
        // list reloaded after the mark was stored.
        waitFor(() -> ((ColorDrawable) list.getChildAt(1).getBackground()).getColor() == 0xFFBBDEFB);
        // Choosing mark on a verse that already has one clears it straight away, with no swatch
        // click; the bookmark in favs is untouched.
        choose(rows(a, 1).get(0), R.id.mark);
        assertTrue(column("high", "mark").isEmpty());
        assertEquals(List.of("1"), column("favs", "_id"));
    }

    @Test
    public void noteEditorSavesTheNoteAndReturnsWithFrom() throws Exception {
        choose(firstRow(), R.id.note);
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        // The AppCompat dialog's custom-view frame holds the note EditText as its only child.
        EditText text = (EditText) ((FrameLayout) editor.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        text.setText("Read at dawn");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The stored note is the typed text followed by "|" and more, so only the prefix is
        // compared.
        assertTrue(h.getNoteText(10, 1, 1).startsWith("Read at dawn|"));
        Intent back = last();
        assertEquals(FavoritesActivity.class.getName(), back.getComponent().getClassName());
        // After saving, the editor restarts FavoritesActivity with From set to 1; HighlightsTest
        // expects 2 for its own screen.
        assertEquals(1, back.getIntExtra("From", 0));
    }

    @Test
    public void copiesVerseCommentaryAndNote() throws Exception {
        h = db();
        h.toggleBookmark("1");
        h.saveNote(10, 1, 1, "Read at dawn");
        View row = rows(start(FavoritesActivity.class, null), 1).get(0);
        choose(row, R.id.copy);
        // The clipboard text is used as the failure message, so a mismatch shows what was actually
        // copied.
        assertTrue(clip(), clip().startsWith("Genesis 1:1\nIn the beginning God created"));
        choose(row, R.id.copycom);
        assertEquals("Creation. God is named as the maker of all that is.", clip());
        // The item with id 7777 has no resource id; after choosing it, the clipboard holds the
        // note text.
        choose(row, 7777);
        assertEquals("Read at dawn", clip());
    }

    @Test
    public void sharesAsText() throws Exception {
        choose(firstRow(), R.id.share);
        Intent chooser = last();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Text sharing goes through a chooser, and the actual send intent is wrapped inside it as
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Genesis 1:1\nIn the beginning"));
    }

    @Test
    public void rowMenuOffersCopiesAndWhatsAppOnlyWhenThereIsSomethingToUse() throws Exception {
        h = db();
        // Verse 2 has no commentary and no note, and no WhatsApp package is installed here.
        h.toggleBookmark("2");
        View row = rows(start(FavoritesActivity.class, null), 1).get(0);
        // offered() returns -1 when the id is not among the dialog's items, so these items are
        // absent for this verse while the note item is still present.
        assertEquals(-1, offered(row, R.id.copycom));
        assertEquals(-1, offered(row, 7777));
        assertEquals(-1, offered(row, R.id.whats));
        assertEquals(-1, offered(row, R.id.listen));
        assertTrue(offered(row, R.id.note) >= 0);
    }

    @Test
    public void sharesToWhatsAppWhenInstalled() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Registering a package named com.whatsapp with the shadow package manager is what makes
        // the whats item appear.
        shadowOf(app().getPackageManager()).installPackage(whatsApp);
        choose(firstRow(), R.id.whats);
        Intent send = last();
        assertEquals("com.whatsapp", send.getPackage());
        // The WhatsApp text wraps the reference in asterisks, unlike the plain chooser text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("*Genesis 1:1*\nIn the beginning"));
    }

    @Test
    public void sharesToFacebookFromMenuAndRowButton() throws Exception {
        View row = firstRow();
        choose(row, R.id.face);
        holder(row).shareButton.performClick();
        List<?> shown = ShareDialog.getShownContent();
        // The menu item and the row's share button each add one shown content, so only the last
        // two are checked; both quote the verse text in double quotes followed by the reference.
        for (Object c : shown.subList(shown.size() - 2, shown.size()))
            assertEquals("\"In the beginning God created the heaven and the earth.\" Genesis 1:1", ((ShareLinkContent) c).getQuote());
    }

    @Test
    public void sharesAsImage() throws Exception {
        choose(firstRow(), R.id.share_as_img);
        Intent image = last();
        assertEquals(VerseShareActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("Genesis", image.getStringExtra("b_name"));
        assertEquals(1, image.getIntExtra("b_id", 0));
        assertEquals(1, image.getIntExtra("c_number", 0));
        assertEquals(1, image.getIntExtra("v_number", 0));
        assertEquals(2, image.getIntExtra("ChapQuant", 0));
        // The "from" extra tells VerseShareActivity that a single verse is being shared.
        assertEquals("verse", image.getStringExtra("from"));
    }

    @Test
    public void optionsMenuOpensTheOtherLists() throws Exception {
        db();
        FavoritesActivity a = start(FavoritesActivity.class, null);
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(a);
        // The menu is inflated into a RoboMenu by hand so item visibility can be read; the
        // favorites entry is hidden on its own screen.
        a.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_fav).isVisible());
        shadowOf(a).clickMenuItem(R.id.menu_notes);
        assertEquals(BetheExalt.class.getName(), last().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.menu_high);
        assertEquals(HighlightsActivity.class.getName(), last().getComponent().getClassName());
    }
}
