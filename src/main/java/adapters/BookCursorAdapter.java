// Book grid adapter: shows the decoded book name and carries a ViewHolder on each cell.
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import bible.reading.DeliveMoved;
import bible.reading.R;
import bible.reading.util.AppHelper;

/**
 * SimpleCursorAdapter still binds cursor columns to views through the from and to arrays. The
 * class adds two things: a holder on every new cell, and a decoding step for every text it binds.
 */
public class BookCursorAdapter extends SimpleCursorAdapter {
    public static class ViewHolder {
        public TextView textView;
    }

    public BookCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // newView runs only when a cell is first inflated, not when a recycled cell is reused. The
        // single view lookup therefore happens once per cell, and later code can read the result
        // from the tag.
        View cell = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.textView = cell.findViewById(R.id.usoughSheav);
        cell.setTag(holder);
        return cell;
    }

    @Override
    public void setViewText(TextView v, String text) {
        // SimpleCursorAdapter sends every mapped TextView through setViewText, so every bound
        // column is Base64-decoded using the current DeliveMoved.appVersion. A null column stays
        // null and shows as empty text.
        super.setViewText(v, AppHelper.INSTANCE.decode(text, DeliveMoved.appVersion));
    }
}
