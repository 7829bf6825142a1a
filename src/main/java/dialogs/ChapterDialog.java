// Chapter picker for the reader title: opens the chosen chapter of the current book.
package dialogs;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import bible.reading.util.AppHelper;

/**
 * One shared instance; dialog holds the last shown picker so that release can dismiss it.
 */
public enum ChapterDialog {
    INSTANCE;
    private AlertDialog dialog;

    public void openChapters(final Context context, final int bookId, final int chapterCount, final String bookName) {
        String[] chapters = new String[chapterCount];
        // Labels are 1-based: chapterCount 3 gives "1", "2", "3". The click index which becomes
        // the chapter by adding one.
        for (int i = 0; i < chapterCount; i++) chapters[i] = String.valueOf(i + 1);
        dialog = new AlertDialog.Builder(context).setTitle(bookName).setItems(chapters, (d, which) -> {
            // Remembers the chosen chapter for each book under "last" plus the book name, stored
            // as text.
            AppHelper.INSTANCE.getPreferences(context).edit().putString("last" + bookName, String.valueOf(which + 1)).apply();
            // the open reader gives way to the new chapter
            if (context instanceof Activity) ((Activity) context).finish();
            AppHelper.INSTANCE.openChapter(context, bookName, which + 1, bookId, 0, chapterCount, 0);
        }).show();
    }

    public void release() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }
}
