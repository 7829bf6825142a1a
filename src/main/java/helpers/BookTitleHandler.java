// Book picker for the chapter-grid title: opens the chapter grid of the chosen book.
package helpers;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;

import bible.reading.DeliveMoved;
import bible.reading.activities.ChaptersActivity;
import bible.reading.util.AppHelper;
import bible.reading.util.BibleContentProvider;

/**
 * One shared instance; dialog keeps the shown picker so that release can dismiss it.
 */
public enum BookTitleHandler {
    INSTANCE;
    private AlertDialog dialog;

    public void onTitleClick(final Context context, Integer bookId) {
        // Reads every row of the books table in provider order. A null cursor means there is
        // nothing to list, so no dialog opens.
        Cursor c = context.getContentResolver().query(BibleContentProvider.getInstance().booksUri, null, null, null, null);
        if (c == null) return;
        final int[] ids = new int[c.getCount()];
        final String[] names = new String[c.getCount()];
        // Stays -1 when bookId is null or not among the rows, so no row is checked.
        int current = -1;
        for (int i = 0; c.moveToPosition(i); i++) {
            ids[i] = c.getInt(c.getColumnIndexOrThrow("_id"));
            // Each stored name goes through AppHelper.decode with DeliveMoved.appVersion before it
            // is shown.
            names[i] = AppHelper.INSTANCE.decode(c.getString(c.getColumnIndexOrThrow("nombre")), DeliveMoved.appVersion);
            if (bookId != null && ids[i] == bookId) current = i;
        }
        c.close();
        dialog = new AlertDialog.Builder(context).setSingleChoiceItems(names, current, (d, which) -> {
            d.dismiss();
            // ids and names are indexed like the list rows, so which picks the matching book and
            // label for the chapter grid.
            context.startActivity(new Intent(context, ChaptersActivity.class).putExtra("Book", ids[which]).putExtra("BookName", names[which]));
        }).show();
    }

    public void release() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }
}
