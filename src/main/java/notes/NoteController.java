// Note editor: a dialog to add, change or delete the user's note on one verse.
package notes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.bible.storage.BibleDatabaseHelper;
import bible.reading.R;
import bible.reading.activities.FavoritesActivity;
import bible.reading.conficovert.AccordiShould;
import bible.reading.conficovert.BetheExalt;
import bible.reading.ui.HighlightsActivity;

/**
 * One shared instance; dialog keeps the shown editor so that release can dismiss it.
 */
public enum NoteController {
    INSTANCE;
    private AlertDialog dialog;

    // source: 0 reader, 1 favourites, 2 notes, 3 highlights
    public void openNote(final Context context, int verseId, final int source) {
        // Gets the helper with the application context and opens the database on demand before any
        // query.
        final BibleDatabaseHelper db = BibleDatabaseHelper.getInstance(context.getApplicationContext());
        if (!db.isOpen()) db.openDatabase();
        Cursor verseCursor = db.getVerseById(verseId);
        // The verse row gives the book key, chapter and verse number. The book key is mapped
        // through getBookNumber before the note lookup, which takes that number.
        final int book = db.getBookNumber(verseCursor.getInt(verseCursor.getColumnIndexOrThrow("libro")));
        final int chapter = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("capitulo"));
        final int verse = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("numero"));
        verseCursor.close();
        // stored as text|date|id
        final String note = db.getNoteText(book, chapter, verse);
        final EditText input = new EditText(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.pmnotiMgeic).setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // Empty input saves nothing and reopens no screen; removing a note goes
                    // through the separate delete button.
                    if (input.length() == 0) return;
                    db.saveNote(book, chapter, verse, input.getText().toString());
                    reopen(context, source, 1);
                });
        // Only an existing note gets the prefilled text and the delete button.
        if (note != null) {
            int idAt = note.lastIndexOf('|');
            // The text ends at the second-to-last bar, so bars typed inside the note survive: for
            // "a|b|D|7" the last bar comes before 7, the one before it precedes D, and the text is
            // "a|b".
            input.setText(note.substring(0, note.lastIndexOf('|', idAt - 1)));
            // The number after the last bar is the row id that deleteNote removes.
            final int noteId = Integer.parseInt(note.substring(idAt + 1));
            builder.setNeutralButton(R.string.note_delete, (d, which) -> {
                db.deleteNote(noteId);
                reopen(context, source, 2);
            });
        }
        dialog = builder.show();
    }

    // The reader and notes screens reload in onNewIntent; the other two are recreated by CLEAR_TOP.
    private void reopen(Context context, int source, int from) {
        // Maps source to a screen: 0 AccordiShould, 1 FavoritesActivity, 2 BetheExalt, and any
        // other value HighlightsActivity.
        Class<?> screen = source == 0 ? AccordiShould.class : source == 1 ? FavoritesActivity.class
                : source == 2 ? BetheExalt.class : HighlightsActivity.class;
        // source % 2 selects the flags: 0 and 2 add SINGLE_TOP to CLEAR_TOP, while 1 and 3 use
        // CLEAR_TOP alone. For example, source 3 opens HighlightsActivity without SINGLE_TOP.
        int flags = source % 2 == 0 ? Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP : Intent.FLAG_ACTIVITY_CLEAR_TOP;
        Intent intent = new Intent(context, screen);
        // The screen keeps its own extras (book, chapter, ...), as it is rebuilt from this Intent later.
        if (context instanceof Activity) intent.putExtras(((Activity) context).getIntent());
        // From tells the reopened screen what happened: 1 after a save, 2 after a delete.
        context.startActivity(intent.putExtra("From", from).addFlags(flags));
    }

    public void release() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }
}
