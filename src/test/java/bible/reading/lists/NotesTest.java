/*
 * Drives the notes list screen BetheExalt under Robolectric against a database seeded through
 * BibleDatabaseHelper.saveNote, then checks each row's text, the note editor dialog, the row menu
 * actions, the options menu and the screens they start. Each test seeds its notes before building
 * the activity, so the list reads them during setup. Saving or deleting in the editor does not
 * redraw the list in place. The test takes the Intent the activity started, feeds it back through
 * newIntent and idles the main looper before reading rows again.
 */
package bible.reading.lists;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import adapters.VerseCursorAdapter.VerseViewHolder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.bible.storage.BibleDatabaseHelper;
import bible.reading.R;
import bible.reading.activities.FavoritesActivity;
import bible.reading.conficovert.AccordiShould;
import bible.reading.conficovert.BetheExalt;
import bible.reading.verse.VerseShareActivity;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

public class NotesTest extends ListTestBase {
    /**
     * Kept in a field so a test can query the same database after the activity has changed it, as
     * the delete check does.
     */
    private BibleDatabaseHelper h;

    /** A note on Genesis 1:1 (verse id 1, book number 10) saved as the note editor saves it. */
    private ActivityController<BetheExalt> notes() throws Exception {
        h = db();
        h.saveNote(10, 1, 1, "Read at dawn");
        // The note must exist before setup, because the rows are read when the activity is built.
        return Robolectric.buildActivity(BetheExalt.class).setup();
    }

    /**
     * Takes the EditText as the first child of the dialog's custom frame, so this relies on the
     * editor passing its input through setView. A null text leaves the field as it is, which the
     * delete path uses. Idling the main looper after the click lets the work it posts finish, such
     * as starting the reload Intent, before the test reads it.
     */
    private static void answerEditor(String text, int button) {
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) ((FrameLayout) editor.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        if (text != null) input.setText(text);
        editor.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsNotesWithVerseNoteAndDate() throws Exception {
        BetheExalt a = notes().get();
        VerseViewHolder row = holder(rows(a, 1).get(0));
        // The three views are joined with single spaces, so this pins their combined text rather
        // than each view alone.
        assertEquals("Genesis 1: 1", row.bookName.getText() + " " + row.chapterNumber.getText() + " " + row.verseNumber.getText());
        assertEquals("In the beginning God created the heaven and the earth.", row.verseText.getText().toString());
        assertEquals("Creation. God is named as the maker of all that is.", row.commentary.getText().toString());
        assertEquals("\"Read at dawn\"", row.note.getText().toString());
        View v = rows(a, 1).get(0);
        assertFalse("the note shows once, quoted", shows(v, "Read at dawn"));
        // The date view shows today's date in the default MEDIUM format inside parentheses,
        // because the note was saved during the test.
        assertEquals("(" + DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date()) + ")",
                ((TextView) v.findViewById(R.id.rtroubIsraels)).getText().toString());
    }

    @Test
    public void editorSaveAndDeleteReloadTheListWithTheirMessage() throws Exception {
        // Two notes on the same chapter give two rows. The first row is edited and then deleted,
        // which leaves only the "Spirit" note.
        h = db();
        h.saveNote(10, 1, 1, "Read at dawn");
        h.saveNote(10, 1, 2, "Spirit");
        ActivityController<BetheExalt> c = Robolectric.buildActivity(BetheExalt.class).setup();
        BetheExalt a = c.get();
        choose(rows(a, 2).get(0), R.id.note);
        answerEditor("Read at noon", DialogInterface.BUTTON_POSITIVE);
        // Saving does not touch the rows directly. It starts BetheExalt again with From=1, and the
        // test delivers that Intent through newIntent as the system would to a running activity.
        Intent back = last();
        assertEquals(BetheExalt.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("From", 0));
        c.newIntent(back);
        // Advancing the looper 400 ms lets delayed work after newIntent run, and waitFor allows
        // for a reload that finishes later still.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitFor(() -> shows(a.getWindow().getDecorView(), "\"Read at noon\""));
        assertTrue(shows(a.getWindow().getDecorView(), "\"Read at noon\""));
        // A save shows the message R.string.ddestrucVwkqr, while the delete below shows
        // R.string.iadversiGedalia.
        assertTrue(shows(a, R.string.ddestrucVwkqr));

        choose(rows(a, 2).get(0), R.id.note);
        // BUTTON_NEUTRAL deletes the note, so the stored note for verse 1 is gone and the reload
        // Intent carries From=2 instead of 1.
        answerEditor(null, DialogInterface.BUTTON_NEUTRAL);
        assertNull(h.getNoteText(10, 1, 1));
        assertEquals(2, (back = last()).getIntExtra("From", 0));
        c.newIntent(back);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // After the delete one row is left, and it holds the second note.
        assertEquals("\"Spirit\"", holder(rows(a, 1).get(0)).note.getText().toString());
        assertTrue(shows(a, R.string.iadversiGedalia));
    }

    @Test
    public void rowMenuBookmarksAndMarksTheVerse() throws Exception {
        BetheExalt a = notes().get();
        // Bookmarking stores verse id 1 in the _id column of the favs table.
        choose(rows(a, 1).get(0), R.id.fav);
        assertEquals(List.of("1"), column("favs", "_id"));
        choose(rows(a, 1).get(0), R.id.mark);
        // The green swatch is stored as mark value "9". Choosing mark again on a marked verse
        // clears the highlight without any dialog being answered.
        ShadowDialog.getLatestDialog().findViewById(R.id.green).performClick();
        assertEquals(List.of("9"), column("high", "mark"));
        // Waiting for the R.string.bjpxCity message ensures the first mark has finished before it
        // is toggled off.
        waitFor(() -> shows(a, R.string.bjpxCity));
        choose(rows(a, 1).get(0), R.id.mark);
        assertTrue(column("high", "mark").isEmpty());
    }

    @Test
    public void rowMenuCopiesSharesAndOpensTheVerse() throws Exception {
        BetheExalt a = notes().get();
        View row = rows(a, 1).get(0);
        choose(row, R.id.copy);
        // The copied text is passed as the failure message, so a mismatch shows what was on the
        // clipboard.
        assertTrue(clip(), clip().startsWith("Genesis 1:1\nIn the beginning"));
        choose(row, R.id.copycom);
        assertEquals("Creation. God is named as the maker of all that is.", clip());
        // Menu item id 7777 has no resource id, and it copies the quoted note text.
        choose(row, 7777);
        assertEquals("\"Read at dawn\"", clip());
        choose(row, R.id.share);
        // Share opens a chooser whose wrapped EXTRA_INTENT carries the same text as copy.
        Intent send = last().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Genesis 1:1\nIn the beginning"));
        choose(row, R.id.whats);
        // This option aims its Intent at one package by name instead of offering a chooser.
        assertEquals("com.whatsapp", last().getPackage());
        choose(row, R.id.face);
        // Only the last shown content is checked, since that is the one this click added.
        List<?> shown = ShareDialog.getShownContent();
        assertTrue(((ShareLinkContent) shown.get(shown.size() - 1)).getQuote().endsWith("earth.\" Genesis 1:1"));
        // Share as image opens VerseShareActivity with verse number 1.
        choose(row, R.id.share_as_img);
        Intent image = last();
        assertEquals(VerseShareActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(1, image.getIntExtra("v_number", 0));
        // A plain tap on the row opens the reader AccordiShould at verse 1.
        row.performClick();
        Intent reader = last();
        assertEquals(AccordiShould.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("Ver", 0));
    }

    @Test
    public void optionsMenuHidesNotesAndOpensFavorites() throws Exception {
        BetheExalt a = notes().get();
        // onCreateOptionsMenu is called on a RoboMenu directly so item visibility can be read. The
        // notes item is hidden on the notes screen itself.
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_notes).isVisible());
        shadowOf(a).clickMenuItem(R.id.menu_fav);
        assertEquals(FavoritesActivity.class.getName(), last().getComponent().getClassName());
    }
}
