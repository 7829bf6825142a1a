// Verse list adapter (reader, favourites, highlights, notes); each row root carries a VerseViewHolder.
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import bible.reading.R;

/**
 * One adapter serves several row layouts, so newView looks up every optional view. A holder field
 * stays null when the inflated layout has no view with that id, so callers must null-check each
 * field before using it.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {
    public static class VerseViewHolder {
        public TextView verseText, verseNumber, chapterNumber, bookName, commentary, note, subheading;
        public ImageView menuButton, shareButton;
    }

    // mode: 0 favourites, 1 highlights, 2 notes; the reader passes none
    public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int mode) {
        super(context, layout, c, from, to, flags);
    }

    public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = super.newView(context, cursor, parent);
        VerseViewHolder holder = new VerseViewHolder();
        holder.verseText = row.findViewById(R.id.aposteriChris);
        holder.verseNumber = row.findViewById(R.id.asayingMischi);
        // The verse-number view has a different id in different layouts. The second id is tried
        // only when the first one is not found in this row.
        if (holder.verseNumber == null) holder.verseNumber = row.findViewById(R.id.obittePrese);
        holder.chapterNumber = row.findViewById(R.id.jhousesUncirc);
        holder.bookName = row.findViewById(R.id.verse_book);
        holder.commentary = row.findViewById(R.id.verse_commentary);
        holder.note = row.findViewById(R.id.verse_note);
        holder.subheading = row.findViewById(R.id.verse_subheading);
        holder.menuButton = row.findViewById(R.id.verse_menu);
        holder.shareButton = row.findViewById(R.id.verse_share);
        // The holder sits on the row root, so code that gets a row from the ListView (for example
        // through AppHelper.getListItemView) can reach its child views without calling
        // findViewById again.
        row.setTag(holder);
        return row;
    }
}
