// Text-size dialog: stores BiblePreferences "fontSize" (0..9) and reopens the reader with it.
package dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import bible.reading.R;
import bible.reading.util.AppHelper;

/**
 * One shared instance; dialog keeps the dialog being shown so that release can dismiss it.
 */
public enum DisplayHelper {
    INSTANCE;
    private AlertDialog dialog;

    // mode: the reader's Daily value, or 7 from settings (store only)
    public void showFontDialog(final Context context, final int verse, final int bookId, final int chapter,
                               final int chapterCount, final String bookName, final int mode) {
        final SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(context);
        String[] sizes = new String[10];
        // Ten labels from 100% to 190% in steps of ten. The stored fontSize is the row index, so 3
        // means 130%.
        for (int i = 0; i < 10; i++) sizes[i] = (100 + 10 * i) + "%";
        // The checked row is the stored index. When none is stored, it is a number parsed from a
        // string resource.
        int current = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.ajerichIndee)));
        dialog = new AlertDialog.Builder(context).setTitle(R.string.text_size)
                .setSingleChoiceItems(sizes, current, (d, which) -> {
                    prefs.edit().putInt("fontSize", which).apply();
                    d.dismiss();
                    // Mode 7 only stores the size and leaves the caller on screen. Any other mode
                    // reopens the reader at the same book, chapter and verse, with that mode.
                    if (mode == 7) return;
                    // the reader reads fontSize in onCreate only, so this one gives way to a new one
                    if (context instanceof Activity) ((Activity) context).finish();
                    AppHelper.INSTANCE.openChapter(context, bookName, chapter, bookId, verse, chapterCount, mode);
                }).show();
    }

    public void release() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }
}
