// Chapter grid adapter: each cell shows the bare chapter number and carries a ViewHolder.
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import bible.reading.R;

/**
 * Unlike the book grid, this adapter binds cursor text exactly as stored, with no decoding. Its
 * only addition is the holder attached when a cell is created.
 */
public class ChapterCursorAdapter extends SimpleCursorAdapter {
    public static class ViewHolder {
        public TextView textView;
    }

    public ChapterCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View cell = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        // The lookup happens once, when the cell is created. The holder then stays with the
        // recycled view through setTag. It is null if the layout has no view with that id.
        holder.textView = cell.findViewById(R.id.cthirsWent);
        cell.setTag(holder);
        return cell;
    }
}
