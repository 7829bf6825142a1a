/*
 * Lists verses from the content provider's notes URI in a ListView with a title header row,
 * loading them through a CursorLoader with id 112 that is restarted after most edits so rows
 * reload. An anonymous adapter subclass binds each row: it decodes and renders the verse text,
 * colors marked rows, adds optional commentary and note lines, and wires row, menu-button and
 * share-button taps. Long-press or the row menu button opens a context menu for bookmark, mark,
 * share, copy and note actions. Marking an unmarked verse stores the verse details in shared
 * preferences and opens a bottom sheet; its controls call mkilledWealt, which reads those details
 * back and applies the chosen action. A "Ver" extra scrolls the list on start, and a "From" extra
 * on a new intent reloads the list and shows a delayed message.
 */
package bible.reading.conficovert;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapters.VerseCursorAdapter;

import bible.reading.HomeActivity;
import bible.reading.BaseActivity;
import bible.reading.DeliveMoved;
import bible.reading.R;
import bible.reading.util.BibleContentProvider;
import bible.reading.activities.FavoritesActivity;
import bible.reading.ui.HighlightsActivity;
import bible.reading.verse.VerseShareActivity;
import bible.reading.util.SettingsActivity;

import com.facebook.share.model.ShareLinkContent;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import notes.NoteController;
import com.facebook.share.widget.ShareDialog;

import java.lang.ref.WeakReference;

public class BetheExalt extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Used only to post the delayed message runnable from onNewIntent; onPause and onDestroy
     * remove that runnable from it. Being final and set in the constructor, it is never null once
     * the activity exists.
     */
    private final WeakActivityHandler handler;
    private ListView listView;
    private ViewGroup contentView;
    private RelativeLayout loadingContainer;
    /**
     * List position from the "Ver" extra. Because the header view is row 0 of the ListView, this
     * position counts the header. Zero means no scrolling.
     */
    private int scrolling;
    /**
     * Kept so onPause and onDestroy can cancel the pending message before it runs against a paused
     * or destroyed screen.
     */
    private Runnable delayedSnackbar;
    private VerseCursorAdapter adapter;
    private TextView header;
    /**
     * Set to this in onCreate and used for LoaderManager lookups and for the isFinishing check
     * before the bottom sheet is shown, so it is null before onCreate runs.
     */
    private AppCompatActivity myActivity;
    /**
     * Background of unmarked rows. getView paints it, onCreateContextMenu compares row backgrounds
     * against it to pick the mark item title, and unmarking animates back to it.
     */
    private int defaultColor;
    /**
     * Read once in onCreate. onResume turns it into a font scale by building the string "1." +
     * fontSize + "f": 5 gives "1.5f" (1.5), but 12 gives "1.12f" (1.12), so two-digit values give
     * smaller scales than 9.
     */
    private int fontSize;
    /**
     * Shared between getView, which sets it to the adapter's cursor, onContextItemSelected, which
     * moves it to the long-pressed row, and onDestroy, which closes it. Its position therefore
     * changes with whatever touched it last.
     */
    private Cursor cursor;
    private BottomSheetDialog dialogBottom;
    /**
     * Set when a note is opened from the sheet or the context menu, so onDestroy releases
     * NoteController only when it was used.
     */
    private boolean noteOpened;
    /**
     * Holder of the row most recently built by getView; it is only read within that call and
     * cleared in onDestroy.
     */
    private VerseCursorAdapter.VerseViewHolder currentHolder;
    /**
     * These two arrays go together into the adapter constructor as column names and target view
     * ids; keep them the same length and in matching order when adding a column.
     */
    String[] columnNames = {"texto", "numero", "capitulo", "notas", "date"};
    int[] viewIds = {R.id.aposteriChris, R.id.asayingMischi, R.id.jhousesUncirc, R.id.omercifTempte, R.id.rtroubIsraels};

    /**
     * Creating the handler here, before onCreate, is what lets onPause, onDestroy and onNewIntent
     * use it without a null check on the field itself.
     */
    public BetheExalt() {
        this.handler = new WeakActivityHandler(this);
    }

    /**
     * Handles a tap on a bottom-sheet control, picking the action by the tapped view's id. It
     * dismisses the sheet first, reads back the verse details that showMarkSheet saved, runs at
     * most one branch, and then restarts loader 112 for every id, including copy and share, so the
     * list reloads marks and bookmarks.
     */
    public void mkilledWealt(View view) {
        if (this.dialogBottom != null) {
            this.dialogBottom.dismiss();
            this.dialogBottom.cancel();
            this.dialogBottom = null;
        }
        // These defaults apply only if no sheet was ever opened. verseId must parse as an int for
        // the note branch, and verseNumber must parse for the share-as-image branch.
        String verseId = this.preferences.getString("ver_id_color", "1");
        String verseNumber = this.preferences.getString("asayingMischiber", "1");
        String verseText = this.preferences.getString("ver_text", "");
        String bookName = this.preferences.getString("ver_nombre_libro", "");
        int listPosition = this.preferences.getInt("ver_position_color", 0);
        int priorColor = this.preferences.getInt("ver_prior_color", this.defaultColor);
        int chapter = this.preferences.getInt("ver_capitulo", 0);
        int bookId = this.preferences.getInt("ver_id_libro", 0);
        // listPosition is the adapter position saved with the sheet, and it counts the header row.
        View listItemView = this.settingsStore.getListItemView(listPosition, this.listView);
        // The "Other" format is what the plain-text share branch below sends; the copy branch
        // copies the raw verse text instead.
        String shareText = settingsStore.buildShareText(this.activeContext, "Other", bookName, String.valueOf(chapter), verseNumber, verseText);
        // Stays null for the bookmark, note, share and copy controls; only the color branches set
        // it.
        String color = null;
        int viewId = view.getId();
        // All color branches follow the same pattern. toggleVerseMark is given the verse id and
        // the id of that color. A false result animates the row from the color back to the saved
        // prior background. A true result animates from the prior background to the color and
        // shows a short message. For example, a tap on blue for a verse saved with the default
        // background, where the toggle returns true, fades the row from the default color to
        // SoftBlue.
        if (viewId == R.id.blue) {
            color = "SoftBlue";
            if (!this.consentManager.toggleVerseMark(verseId, this.settingsStore.getColorId("SoftBlue"))) {
                this.settingsStore.animateBackground(this.activeContext, listItemView, this.settingsStore.getColorByName(this.activeContext, color), priorColor, 300, 0);
            } else {
                this.settingsStore.animateBackground(this.activeContext, listItemView, priorColor, this.settingsStore.getColorByName(this.activeContext, color), 300, 0);
                this.settingsStore.showMessage(this.activeContext, this.contentView, String.valueOf(this.getResources().getText(R.string.bjpxCity)), "SHORT", 3);
            }
        } else if (viewId == R.id.brown) {
            color = "SoftBrown";
            if (!this.consentManager.toggleVerseMark(verseId, this.settingsStore.getColorId("SoftBrown"))) {
                this.settingsStore.animateBackground(this.activeContext, listItemView, this.settingsStore.getColorByName(this.activeContext, color), priorColor, 300, 0);
            } else {
                this.settingsStore.animateBackground(this.activeContext, listItemView, priorColor, this.settingsStore.getColorByName(this.activeContext, color), 300, 0);
                this.settingsStore.showMessage(this.activeContext, this.contentView, String.valueOf(this.getResources().getText(R.string.bjpxCity)), "SHORT", 3);
            }
        } else if (viewId == R.id.gray) {
            color = "SoftGray";
            if (!this.consentManager.toggleVerseMark(verseId, this.settingsStore.getColorId("SoftGray"))) {
                this.settingsStore.animateBackground(this.activeContext, listItemView, this.settingsStore.getColorByName(this.activeContext, color), priorColor, 300, 0);
            } else {
                this.settingsStore.animateBackground(this.activeContext, listItemView, priorColor, this.settingsStore.getColorByName(this.activeContext, color), 300, 0);
                this.settingsStore.showMessage(this.activeContext, this.contentView, String.valueOf(this.getResources().getText(R.string.bjpxCity)), "SHORT", 3);
            }
        } else if (viewId == R.id.green) {
            color = "SoftGreen";
            if (!this.consentManager.toggleVerseMark(verseId, this.settingsStore.getColorId("SoftGreen"))) {
                this.settingsStore.animateBackground(this.activeContext, listItemView, this.settingsStore.getColorByName(this.activeContext, color), priorColor, 300, 0);
            } else {
                this.settingsStore.animateBackground(this.activeContext, listItemView, priorColor, this.settingsStore.getColorByName(this.activeContext, color), 300, 0);
                this.settingsStore.showMessage(this.activeContext, this.contentView, String.valueOf(this.getResources().getText(R.string.bjpxCity)), "SHORT", 3);
            }
        } else if (viewId == R.id.marineblue) {
            color = "SoftMarineblue";
            if (!this.consentManager.toggleVerseMark(verseId, this.settingsStore.getColorId("SoftMarineblue"))) {
                this.settingsStore.animateBackground(this.activeContext, listItemView, this.settingsStore.getColorByName(this.activeContext, color), priorColor, 300, 0);
            } else {
                this.settingsStore.animateBackground(this.activeContext, listItemView, priorColor, this.settingsStore.getColorByName(this.activeContext, color), 300, 0);
                this.settingsStore.showMessage(this.activeContext, this.contentView, String.valueOf(this.getResources().getText(R.string.bjpxCity)), "SHORT", 3);
            }
        } else if (viewId == R.id.njcfnThresho) {
            if (this.analyticsTracker != null) {
                this.analyticsTracker.logEvent(this.activeContext, "Chapter", "Bottom menu", "Favorites");
            }
            if (!this.consentManager.toggleBookmark(verseId)) {
                this.settingsStore.showMessage(this.activeContext, this.contentView, String.valueOf(this.getResources().getText(R.string.hrisenAshamed)), "SHORT", 1);
            } else {
                this.settingsStore.showMessage(this.activeContext, this.contentView, String.valueOf(this.getResources().getText(R.string.gmanasCarmel)), "SHORT", 1);
            }
        } else if (viewId == R.id.bjonathScaffo) {
            if (this.analyticsTracker != null) {
                this.analyticsTracker.logEvent(this.activeContext, "Chapter", "Bottom menu", "Notes");
            }
            // The note is keyed by the saved verse id, which showMarkSheet got from the adapter
            // row id. Setting noteOpened makes onDestroy release NoteController.
            NoteController.INSTANCE.openNote(this.activeContext, Integer.parseInt(verseId), 2);
            this.noteOpened = true;
        } else if (viewId == R.id.orange) {
            color = "SoftOrange";
            if (!this.consentManager.toggleVerseMark(verseId, this.settingsStore.getColorId("SoftOrange"))) {
                this.settingsStore.animateBackground(this.activeContext, listItemView, this.settingsStore.getColorByName(this.activeContext, color), priorColor, 300, 0);
            } else {
                this.settingsStore.animateBackground(this.activeContext, listItemView, priorColor, this.settingsStore.getColorByName(this.activeContext, color), 300, 0);
                this.settingsStore.showMessage(this.activeContext, this.contentView, String.valueOf(this.getResources().getText(R.string.bjpxCity)), "SHORT", 3);
            }
        } else if (viewId == R.id.pink) {
            color = "SoftPink";
            if (!this.consentManager.toggleVerseMark(verseId, this.settingsStore.getColorId("SoftPink"))) {
                this.settingsStore.animateBackground(this.activeContext, listItemView, this.settingsStore.getColorByName(this.activeContext, color), priorColor, 300, 0);
            } else {
                this.settingsStore.animateBackground(this.activeContext, listItemView, priorColor, this.settingsStore.getColorByName(this.activeContext, color), 300, 0);
                this.settingsStore.showMessage(this.activeContext, this.contentView, String.valueOf(this.getResources().getText(R.string.bjpxCity)), "SHORT", 3);
            }
        } else if (viewId == R.id.skyblue) {
            color = "SoftSkyblue";
            if (!this.consentManager.toggleVerseMark(verseId, this.settingsStore.getColorId("SoftSkyblue"))) {
                this.settingsStore.animateBackground(this.activeContext, listItemView, this.settingsStore.getColorByName(this.activeContext, color), priorColor, 300, 0);
            } else {
                this.settingsStore.animateBackground(this.activeContext, listItemView, priorColor, this.settingsStore.getColorByName(this.activeContext, color), 300, 0);
                this.settingsStore.showMessage(this.activeContext, this.contentView, String.valueOf(this.getResources().getText(R.string.bjpxCity)), "SHORT", 3);
            }
        } else if (viewId == R.id.smagiciPower) {
            if (this.analyticsTracker != null) {
                this.analyticsTracker.logEvent(this.activeContext, "Chapter", "Menu", "Share as img");
            }
            // Opens the image-share screen for the saved verse. The chapter count comes from the
            // saved book id, and the saved verse number string must parse as an int here.
            Intent intent = new Intent(this.activeContext, VerseShareActivity.class);
            intent.putExtra("ChapQuant", this.consentManager.getChapterCount(bookId));
            intent.putExtra("v_text", verseText);
            intent.putExtra("b_name", bookName);
            intent.putExtra("v_number", Integer.parseInt(verseNumber));
            intent.putExtra("c_number", chapter);
            intent.putExtra("b_id", bookId);
            intent.putExtra("imgBg", this.settingsStore.getRandomBackgroundId(this.activeContext));
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            // A timestamp action gives each launch a distinct action string, so two such intents
            // for different verses never compare equal by action.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            this.startActivity(intent);
        } else if (viewId == R.id.sygizeUgrpc) {
            if (this.analyticsTracker != null) {
                this.analyticsTracker.logEvent(this.activeContext, "Chapter", "Menu", "Share");
            }
            // Sends the formatted share text through the system chooser with a fixed subject.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.SUBJECT", this.getResources().getString(R.string.sazmonSfmu));
            intent.putExtra("android.intent.extra.TEXT", shareText);
            intent.setType("text/plain");
            this.startActivity(Intent.createChooser(intent, this.getResources().getString(R.string.ovirginsBearer)));
        } else if (viewId == R.id.violet) {
            color = "SoftViolet";
            if (!this.consentManager.toggleVerseMark(verseId, this.settingsStore.getColorId("SoftViolet"))) {
                this.settingsStore.animateBackground(this.activeContext, listItemView, this.settingsStore.getColorByName(this.activeContext, color), priorColor, 300, 0);
            } else {
                this.settingsStore.animateBackground(this.activeContext, listItemView, priorColor, this.settingsStore.getColorByName(this.activeContext, color), 300, 0);
                this.settingsStore.showMessage(this.activeContext, this.contentView, String.valueOf(this.getResources().getText(R.string.bjpxCity)), "SHORT", 3);
            }
        } else if (viewId == R.id.yellow) {
            color = "SoftYellow";
            if (!this.consentManager.toggleVerseMark(verseId, this.settingsStore.getColorId("SoftYellow"))) {
                this.settingsStore.animateBackground(this.activeContext, listItemView, this.settingsStore.getColorByName(this.activeContext, color), priorColor, 300, 0);
            } else {
                this.settingsStore.animateBackground(this.activeContext, listItemView, priorColor, this.settingsStore.getColorByName(this.activeContext, color), 300, 0);
                this.settingsStore.showMessage(this.activeContext, this.contentView, String.valueOf(this.getResources().getText(R.string.bjpxCity)), "SHORT", 3);
            }
        } else if (viewId == R.id.gevzHalf) {
            if (this.analyticsTracker != null) {
                this.analyticsTracker.logEvent(this.activeContext, "Chapter", "Menu", "Copy");
            }
            // Copies the raw verse text, not the formatted share text, unlike the context-menu
            // copy item. Nothing is shown when the clipboard service is unavailable.
            ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                clipboardManager.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), verseText));
                this.settingsStore.showMessage(this.activeContext, this.contentView, String.valueOf(this.getResources().getText(R.string.dtotterSophere)), "SHORT", 0);
            }
        }
        // Marks the tapped sheet control as selected; the sheet itself was already dismissed at
        // the top.
        view.setSelected(true);
        LoaderManager.getInstance(this.myActivity).restartLoader(112, null, this);
    }

    /**
     * Detaches the cursor from the adapter when the loader resets, then closes the cursor the
     * adapter was holding, which swapCursor returns.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (this.adapter != null) {
            Cursor cursor = this.adapter.swapCursor(null);
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Saves the verse details under the preference keys mkilledWealt reads, then builds and shows
     * a fresh bottom sheet. The work is posted to the UI thread because it touches views. apply()
     * updates the in-memory preferences at once, so a sheet tap right away already sees these
     * values. position is the ListView position including the header, and prior is the row's
     * current background color.
     */
    public void showMarkSheet(final String id_marca, final int position, final int prior, final String v_number, final String v_text, final String b_name, final int c_number, final int b_id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = BetheExalt.this.preferences.edit();
                editor.putString("ver_id_color", id_marca);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", prior);
                editor.putInt("ver_capitulo", c_number);
                editor.putInt("ver_id_libro", b_id);
                editor.putString("asayingMischiber", v_number);
                editor.putString("ver_text", v_text);
                editor.putString("ver_nombre_libro", b_name);
                editor.apply();
                // Devices on API 21 or later get one sheet layout and older ones get the other;
                // both must contain the controls that mkilledWealt's ids expect.
                View sheetView = getLayoutInflater().inflate(Build.VERSION.SDK_INT >= 21 ? R.layout.pluck_fifteen : R.layout.sanctif_bring, null);
                // Replaces any earlier sheet reference. mkilledWealt, onPause and onDestroy
                // dismiss only the sheet held here.
                BetheExalt.this.dialogBottom = new BottomSheetDialog(BetheExalt.this);
                BetheExalt.this.dialogBottom.setContentView(sheetView);
                // Showing a dialog for a finishing activity would fail, so the sheet is built but
                // only shown while the activity is alive.
                if (BetheExalt.this.myActivity != null && !BetheExalt.this.myActivity.isFinishing()) {
                    BetheExalt.this.dialogBottom.show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs the chosen context-menu action for the long-pressed row. It reads the row's verse data
     * from the view holder on the target view, and book ids and marks from the shared cursor moved
     * to that row. It then builds three share-text formats and dispatches on the item id. Handled
     * items return true; unknown ids and an empty cursor fall back to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        String fbShareText;
        String shareText;
        String whatsappShareText;
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        // For example, long-pressing the first verse gives position 1, since the header is
        // position 0, and the cursor is then moved to row 0.
        int adapterPosition = adapterContextMenuInfo.position;
        this.cursor = this.adapter.getCursor();
        // The list has a header view, so cursor rows are shifted by one
        this.cursor.moveToPosition(adapterPosition - 1);
        if (this.cursor.getCount() != 0 && this.cursor != null) {
            LinearLayout linearLayout = (LinearLayout) adapterContextMenuInfo.targetView;
            VerseCursorAdapter.VerseViewHolder viewHolder = (VerseCursorAdapter.VerseViewHolder) linearLayout.getTag();
            TextView textView = viewHolder.verseNumber;
            TextView textView2 = viewHolder.verseText;
            TextView textView3 = viewHolder.commentary;
            TextView textView4 = viewHolder.note;
            TextView textView5 = viewHolder.chapterNumber;
            TextView textView6 = viewHolder.bookName;
            // The adapter row id of the pressed row. It is the key for bookmarks, marks and notes.
            String id = String.valueOf(adapterContextMenuInfo.id);
            // Despite its name, this holds the text of the verse-number view, and it is passed on
            // as the verse number.
            String id_libro = String.valueOf(textView.getText());
            String capitulo = String.valueOf(textView5.getText());
            String text = String.valueOf(textView2.getText());
            String text2 = String.valueOf(textView6.getText());
            String text3 = String.valueOf(textView3.getText());
            String text4 = String.valueOf(textView4.getText());
            // getView shows the chapter as "N:", so the colon is stripped before use: "12:"
            // becomes "12", which must parse as an int for the mark and image branches.
            String chapter = capitulo.replace(":", "");
            // FB, Other and WA are three formats of the same reference and text, built up front
            // for the branches below.
            fbShareText = settingsStore.buildShareText(this.activeContext, "FB", text2, chapter, id_libro, text);
            shareText = settingsStore.buildShareText(this.activeContext, "Other", text2, chapter, id_libro, text);
            whatsappShareText = settingsStore.buildShareText(this.activeContext, "WA", text2, chapter, id_libro, text);
            int itemId = menuItem.getItemId();
            // Toggles the bookmark; the result only selects the message. The reload refreshes the
            // list so the change shows.
            if (itemId == R.id.fav) {
                if (!this.consentManager.toggleBookmark(id)) {
                    this.settingsStore.showMessage(this.activeContext, this.contentView, String.valueOf(this.getResources().getText(R.string.hrisenAshamed)), "SHORT", 1);
                } else {
                    this.settingsStore.showMessage(this.activeContext, this.contentView, String.valueOf(this.getResources().getText(R.string.gmanasCarmel)), "SHORT", 1);
                }
                LoaderManager.getInstance(this.myActivity).restartLoader(112, null, this);
                return true;
            } else if (itemId == R.id.share) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.SUBJECT", this.getResources().getString(R.string.sazmonSfmu));
                intent.putExtra("android.intent.extra.TEXT", shareText);
                intent.setType("text/plain");
                this.startActivity(Intent.createChooser(intent, this.getResources().getString(R.string.ovirginsBearer)));
                return true;
            } else if (itemId == R.id.whats) {
                if (this.settingsStore.isOnline(this.activeContext)) {
                    try {
                        if (this.analyticsTracker != null) {
                            this.analyticsTracker.logEvent(this.activeContext, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.SEND");
                        intent.setPackage("com.whatsapp");
                        intent.putExtra("android.intent.extra.TEXT", whatsappShareText);
                        intent.setType("text/plain");
                        this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
                return true;
            } else if (itemId == R.id.face) {
                if (this.analyticsTracker != null) {
                    this.analyticsTracker.logEvent(this.activeContext, "Chapter", "Menu", "Facebook");
                }
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(fbShareText)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + this.getPackageName()))
                        .build();
                new ShareDialog(this).show(content);
                return true;
            } else if (itemId == R.id.note) {
                NoteController.INSTANCE.openNote(this.activeContext, Integer.parseInt(id), 2);
                this.noteOpened = true;
                return true;
            } else if (itemId == R.id.copy) {
                ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), shareText));
                    this.settingsStore.showMessage(this.activeContext, this.contentView, String.valueOf(this.getResources().getText(R.string.dtotterSophere)), "SHORT", 0);
                }
                return true;
            } else if (itemId == R.id.copycom) {
                if (!text3.equals("")) {
                    ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), text3));
                        this.settingsStore.showMessage(this.activeContext, this.contentView, String.valueOf(this.getResources().getText(R.string.dtotterSophere)), "SHORT", 0);
                    }
                }
                return true;
            } else if (itemId == 7777) {
                // Item added in onCreateContextMenu to copy the verse note
                ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    // The note view text already carries the quote marks that getView wraps around
                    // it, so those quotes are copied too.
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), text4));
                    this.settingsStore.showMessage(this.activeContext, this.contentView, String.valueOf(this.getResources().getText(R.string.dtotterSophere)), "SHORT", 0);
                }
                return true;
            } else if (itemId == R.id.mark) {
                ColorDrawable colorDrawable = (ColorDrawable) linearLayout.getBackground();
                int defaultColor = this.defaultColor;
                int color = colorDrawable.getColor();
                Cursor cursor = this.cursor;
                String checkColor = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                Cursor cursor2 = this.cursor;
                int id_libros = Integer.parseInt(cursor2.getString(cursor2.getColumnIndexOrThrow("libro")));
                if (checkColor.equals("0")) {
                    // Argument order matches showMarkSheet: row id, ListView position including
                    // the header, current color, verse number, verse text, book name, chapter, and
                    // book id from the "libro" column.
                    showMarkSheet(id, adapterPosition, color, id_libro, text, text2, Integer.parseInt(chapter), id_libros);
                } else {
                    this.consentManager.toggleVerseMark(id, 0);
                    settingsStore.animateBackground(this.activeContext, linearLayout, color, defaultColor, 300, 0);
                    this.settingsStore.showMessage(this.activeContext, this.contentView, String.valueOf(this.getResources().getText(R.string.fbeginnRkcyu)), "SHORT", 3);
                }
                // The reload runs right after the sheet is opened as well; the sheet works from
                // the saved preferences, not the cursor.
                LoaderManager.getInstance(this.myActivity).restartLoader(112, null, this);
                return true;
            } else if (itemId == R.id.share_as_img) {
                if (this.analyticsTracker != null) {
                    this.analyticsTracker.logEvent(this.activeContext, "Chapter", "Menu", "Share with img");
                }
                Cursor cursor = this.cursor;
                int id_libros = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                Intent intent = new Intent(this.activeContext, VerseShareActivity.class);
                intent.putExtra("ChapQuant", this.consentManager.getChapterCount(id_libros));
                intent.putExtra("v_text", text);
                intent.putExtra("b_name", text2);
                intent.putExtra("v_number", Integer.parseInt(id_libro));
                intent.putExtra("c_number", Integer.parseInt(chapter));
                intent.putExtra("b_id", id_libros);
                intent.putExtra("imgBg", this.settingsStore.getRandomBackgroundId(this.activeContext));
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                intent.setAction(Long.toString(System.currentTimeMillis()));
                this.startActivity(intent);
                return true;
            } else {
                return super.onContextItemSelected(menuItem);
            }
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Sets up the screen in a fixed order. The layout and window style come first, then the
        // action bar title view, preferences-derived values and the loader start. After that come
        // the loading overlay, the header row, the adapter, the context menu and the optional
        // scroll.
        super.onCreate(bundle);

        setContentView(R.layout.conti_judge);

        myActivity = this;

        this.settingsStore.applyWindowStyle(this.activeContext, this.getWindow());

        // The title TextView comes from the custom action bar view and is set a few lines below,
        // so it relies on the action bar being present.
        ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View customView = layoutInflater.inflate(R.layout.sparrow_embrac, null);
            this.header = customView.findViewById(R.id.echristHouseh);
            supportActionBar.setCustomView(customView);
            supportActionBar.setDisplayShowCustomEnabled(true);
        }
        DeliveMoved.startupTab = 0;
        if (this.analyticsTracker != null) {
            this.analyticsTracker.logScreenView(this, "Notes");
        }
        this.header.setText(this.getResources().getString(R.string.lalsoDisea));
        // The default font size comes from a string resource parsed as an int, and is used when no
        // "fontSize" preference exists.
        this.fontSize = this.preferences.getInt("fontSize", Integer.parseInt(this.activeContext.getString(R.string.ajerichIndee)));
        // Stored in a shared static field because getView passes it to decode for every row; it is
        // set here before any rows are bound.
        DeliveMoved.appVersion = this.preferences.getString("ufamilSheph", "DEFAULT");
        // Starts the query at once. The cursor is delivered through onLoadFinished only after the
        // activity is started, by which time the adapter created below exists.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        this.defaultColor = getResources().getColor(R.color.tbethlRepleni);
        this.contentView = findViewById(android.R.id.content);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when "Ver" is absent, which leaves scrolling off.
            this.scrolling = extras.getInt("Ver");
        }
        this.listView = findViewById(R.id.qenemieGxehy);
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Full-screen overlay over the content root that holds a centered spinner until the first
        // load finishes; onLoadFinished hides it.
        this.loadingContainer = new RelativeLayout(this);
        this.loadingContainer.setBackgroundColor(getResources().getColor(R.color.tbethlRepleni));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        // These match-parent params are replaced by the 100 by 100 centered params when the bar is
        // added to the overlay below.
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        progressBar.setIndeterminate(true);
        // The same progress bar also serves as the list's empty view.
        this.listView.setEmptyView(progressBar);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.loadingContainer.addView(progressBar, layoutParams);
        this.contentView.addView(this.loadingContainer);
        // Title row placed above the verses. Because it occupies ListView position 0, every
        // position-based lookup in this class subtracts one or counts it.
        TextView textView = new TextView(this);
        textView.setText(this.getResources().getString(R.string.lalsoDisea));
        textView.setTextSize(34.0f);
        textView.setTextColor(this.getResources().getColor(R.color.wbitterlWcgex));
        textView.setPadding(this.settingsStore.dpToPx(this.activeContext, 15.0f), this.settingsStore.dpToPx(this.activeContext, 15.0f), 0, this.settingsStore.dpToPx(this.activeContext, 15.0f));
        textView.setGravity(Gravity.START);
        // A newly created TextView usually has no layout params yet, so the else branch builds
        // match-parent width and wrap-content height. -1 and -2 are the MATCH_PARENT and
        // WRAP_CONTENT values.
        AbsListView.LayoutParams headerParams = (AbsListView.LayoutParams) textView.getLayoutParams();
        if (headerParams != null) {
            headerParams.width = -1;
            headerParams.height = -2;
        } else {
            headerParams = new AbsListView.LayoutParams(-1, -2);
        }
        textView.setLayoutParams(headerParams);
        // Added as not selectable and before setAdapter, which older ListView versions require for
        // header views.
        this.listView.addHeaderView(textView, null, false);
        // Starts with no cursor; onLoadFinished swaps one in. The anonymous subclass only
        // overrides getView and writes the shared cursor and holder fields of this activity.
        this.adapter = new VerseCursorAdapter(this, R.layout.everlas_circum, null, this.columnNames, this.viewIds, 2, 2) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                BetheExalt.this.cursor = getCursor();
                View view = super.getView(position, convertView, parent);
                BetheExalt.this.currentHolder = (VerseCursorAdapter.VerseViewHolder) view.getTag();
                TextView textView = BetheExalt.this.currentHolder.verseText;
                TextView textView2 = BetheExalt.this.currentHolder.verseNumber;
                TextView textView3 = BetheExalt.this.currentHolder.chapterNumber;
                TextView textView4 = BetheExalt.this.currentHolder.bookName;
                TextView textView5 = BetheExalt.this.currentHolder.commentary;
                TextView textView6 = BetheExalt.this.currentHolder.note;
                final ImageView menuItem = BetheExalt.this.currentHolder.menuButton;
                final ImageView imageView2 = BetheExalt.this.currentHolder.shareButton;
                final String capitulo = textView3.getText().toString();
                final String verseNumber = textView2.getText().toString();
                // The stored verse text is decoded with the shared appVersion value, then rendered
                // as HTML further down.
                final String texto = settingsStore.decode(textView.getText().toString(), DeliveMoved.appVersion);
                String mark = BetheExalt.this.cursor.getString(BetheExalt.this.cursor.getColumnIndexOrThrow("mark"));
                String bis = BetheExalt.this.cursor.getString(BetheExalt.this.cursor.getColumnIndexOrThrow("bis"));
                // Chapter and verse are parsed from the freshly bound views before the chapter
                // view gets its trailing colon below; parsing after that would fail on text like
                // "12:".
                final int capInt = Integer.parseInt(capitulo);
                int numInt = Integer.parseInt(verseNumber);
                int bookInt = Integer.parseInt(BetheExalt.this.cursor.getString(BetheExalt.this.cursor.getColumnIndexOrThrow("libro")));
                // bookNumber, from getBookNumber, is the first key for the commentary and note
                // lookups below.
                final int bookNumber = consentManager.getBookNumber(bookInt);
                final String bookName = consentManager.getBookName(bookInt);
                textView.setText(Html.fromHtml(texto));
                textView4.setText(bookName);
                textView3.setText(String.format("%s:", capitulo));
                // "0" means unmarked. Any other value is a mark id that is mapped to a color name
                // and then to a color. When the "modType" preference is 2 (default 1), marked rows
                // also get alternate tints for the icons and the reference texts.
                if (!mark.equals("0")) {
                    view.setBackgroundColor(settingsStore.getColorByName(
                            activeContext, settingsStore.getMarkColorName(Integer.parseInt(mark))));
                    if (preferences.getInt("modType", 1) == 2) {
                        imageView2.setColorFilter(activeContext.getResources().getColor(R.color.oissueFilthi));
                        menuItem.setColorFilter(activeContext.getResources().getColor(R.color.btvqeoAbsal));
                        textView3.setTextColor(activeContext.getResources().getColor(R.color.btvqeoAbsal));
                        textView2.setTextColor(activeContext.getResources().getColor(R.color.btvqeoAbsal));
                        textView4.setTextColor(activeContext.getResources().getColor(R.color.btvqeoAbsal));
                    }
                } else {
                    // Unmarked rows reset the background and every tint, so a recycled view from a
                    // marked verse loses its coloring.
                    view.setBackgroundColor(defaultColor);
                    imageView2.setColorFilter(activeContext.getResources().getColor(R.color.nmiklotSubstan));
                    menuItem.setColorFilter(activeContext.getResources().getColor(R.color.wbitterlWcgex));
                    textView3.setTextColor(activeContext.getResources().getColor(R.color.oissueFilthi));
                    textView2.setTextColor(activeContext.getResources().getColor(R.color.oissueFilthi));
                    textView4.setTextColor(activeContext.getResources().getColor(R.color.oissueFilthi));
                }
                // A "bis" value of "1" shows the verse in italics; anything else shows it
                // normally.
                textView.setTypeface(null, bis.equals("1") ? Typeface.ITALIC : Typeface.NORMAL);
                // A string resource flag set to "1" enables commentary lookup by book number,
                // chapter and verse. A null result or a disabled flag hides and clears the view.
                if (getResources().getString(R.string.scommiFierc).equals("1")) {
                    String commentary = consentManager.getCommentary(bookNumber, capInt, numInt);
                    if (commentary != null) {
                        textView5.setVisibility(View.VISIBLE);
                        textView5.setText(Html.fromHtml(commentary));
                    } else {
                        textView5.setVisibility(View.GONE);
                        textView5.setText("");
                    }
                } else {
                    textView5.setVisibility(View.GONE);
                    textView5.setText("");
                }
                if (getResources().getString(R.string.emyikrAbimele).equals("1")) {
                    String noteText = consentManager.getNoteText(bookNumber, capInt, numInt);
                    if (noteText != null) {
                        textView6.setVisibility(View.VISIBLE);
                        // Only the part before the first '|' is shown, in quotes: "Grace|extra" is
                        // displayed as "Grace" with surrounding quote marks.
                        noteText = noteText.split("\\|")[0];
                        textView6.setText(String.format("\"%s\"", noteText));
                    } else {
                        textView6.setVisibility(View.GONE);
                        textView6.setText("");
                    }
                } else {
                    textView6.setVisibility(View.GONE);
                    textView6.setText("");
                }
                // Final copies so the click listeners below can capture this row's values.
                final int verse = numInt;
                final int bookIdFinal = bookInt;
                final int capTarget = capInt;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Row tap opens the chapter at this verse, passing the book name, chapter,
                        // book id, verse and the book's chapter count.
                        settingsStore.openChapter(activeContext, bookName, capTarget, bookIdFinal, verse, consentManager.getChapterCount(bookIdFinal), 0);
                    }
                });
                menuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opening the menu from the button goes through the ListView, which builds
                        // the AdapterContextMenuInfo for the row holding the button, so the menu
                        // callbacks see the whole row.
                        openContextMenu(view);
                    }
                });
                imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the chapter text captured before the colon was added, together with
                        // the verse number and decoded text.
                        String fbShareText = settingsStore.buildShareText(activeContext, "FB", bookName, capitulo, verseNumber, texto);
                        if (analyticsTracker != null) {
                            analyticsTracker.logEvent(activeContext, "Verse", "Menu", "Facebook");
                        }
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(fbShareText)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        new ShareDialog(BetheExalt.this).show(content);
                    }
                });
                return view;
            }
        };
        // Registers the list so long presses on rows open the context menu built in
        // onCreateContextMenu.
        registerForContextMenu(this.listView);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int i, long j) {
                // Item taps only highlight the row in single-choice mode; the row's own click
                // listener handles opening the chapter.
                v.setSelected(true);
            }
        });
        if (this.scrolling != 0) {
            // Posted so the selection is applied after the list has been laid out rather than
            // during onCreate.
            this.listView.post(new Runnable() {
                @Override
                public void run() {
                    BetheExalt.this.listView.setSelection(BetheExalt.this.scrolling);
                }
            });
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.baptize_tabern, contextMenu);
        MenuItem favItem = contextMenu.findItem(R.id.fav);
        MenuItem markItem = contextMenu.findItem(R.id.mark);
        MenuItem whatsItem = contextMenu.findItem(R.id.whats);
        MenuItem noteItem = contextMenu.findItem(R.id.note);
        MenuItem copyComItem = contextMenu.findItem(R.id.copycom);
        MenuItem listenItem = contextMenu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        LinearLayout linearLayout = (LinearLayout) adapterContextMenuInfo.targetView;
        VerseCursorAdapter.VerseViewHolder viewHolder = (VerseCursorAdapter.VerseViewHolder) linearLayout.getTag();
        TextView commentaryView = viewHolder.commentary;
        TextView noteView = viewHolder.note;
        String verseId = String.valueOf(adapterContextMenuInfo.id);
        String commentaryText = String.valueOf(commentaryView.getText());
        String noteText = String.valueOf(noteView.getText());
        listenItem.setVisible(false);
        if (getResources().getString(R.string.scommiFierc).equals("0")) {
            copyComItem.setVisible(false);
        }
        if (commentaryText.equals("") || commentaryText.contentEquals(this.activeContext.getResources().getText(R.string.dtotterSophere))) {
            copyComItem.setVisible(false);
        }
        if (getResources().getString(R.string.emyikrAbimele).equals("0")) {
            noteItem.setVisible(false);
        } else if (!noteText.equals("")) {
            noteItem.setTitle(getResources().getText(R.string.pmnotiMgeic));
            contextMenu.add(0, 7777, 9, this.activeContext.getResources().getText(R.string.tfovqxComplai));
        }
        // The messaging share is only offered while online, matching the online check in
        // onContextItemSelected.
        whatsItem.setVisible(this.settingsStore.isOnline(this.activeContext));
        if (this.consentManager.isBookmarked(verseId)) {
            favItem.setTitle(getResources().getText(R.string.cfreemaInstruc));
        }
        // A row whose background equals the default color is treated as unmarked for the title;
        // this relies on getView setting a plain color background.
        if (((ColorDrawable) linearLayout.getBackground()).getColor() == this.defaultColor) {
            markItem.setTitle(getResources().getText(R.string.tephraimKgprs));
        } else {
            markItem.setTitle(getResources().getText(R.string.pbalaaNathan));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.thirty_spoiler, menu);
        MenuItem notesItem = menu.findItem(R.id.menu_notes);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);
        if (!this.settingsStore.isFeatureEnabled(this.activeContext, "str")) {
            storeItem.setVisible(false);
        }
        if (!this.settingsStore.isFeatureEnabled(this.activeContext, "vid")) {
            videoItem.setVisible(false);
        }
        notesItem.setVisible(false);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.handler != null && this.delayedSnackbar != null) {
            this.handler.removeCallbacks(this.delayedSnackbar);
        }
        if (this.adapter != null) {
            this.adapter.swapCursor(null);
        }
        if (this.cursor != null) {
            this.cursor.close();
        }
        if (this.listView != null) {
            this.listView.setAdapter(null);
        }
        if (this.currentHolder != null) {
            this.currentHolder = null;
        }
        if (this.noteOpened) {
            NoteController.INSTANCE.release();
        }
        if (this.dialogBottom != null) {
            this.dialogBottom.dismiss();
            this.dialogBottom.cancel();
            this.dialogBottom = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int fromWhere = extras.getInt("From");
            if (fromWhere != 0) {
                LoaderManager.getInstance(this.myActivity).restartLoader(112, null, this);
                final int messageId = fromWhere == 1 ? R.string.ddestrucVwkqr : R.string.iadversiGedalia;
                // The runnable is stored in the field while it is posted so onPause and onDestroy
                // can cancel it.
                this.handler.postDelayed(this.delayedSnackbar = new Runnable() {
                    @Override
                    public void run() {
                        settingsStore.showMessage(activeContext, BetheExalt.this.contentView, String.valueOf(getResources().getText(messageId)), "LONG", 0);
                    }
                }, 300L);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intent intent;
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_fav) {
            if (this.analyticsTracker != null) {
                this.analyticsTracker.logEvent(this.activeContext, "Note menu", "Click", "Favorites");
            }
            intent = new Intent(this, FavoritesActivity.class);
        } else if (itemId == R.id.menu_high) {
            if (this.analyticsTracker != null) {
                this.analyticsTracker.logEvent(this.activeContext, "Note menu", "Click", "Marked");
            }
            intent = new Intent(this, HighlightsActivity.class);
        } else if (itemId == R.id.menu_feedback) {
            if (this.analyticsTracker != null) {
                this.analyticsTracker.logEvent(this.activeContext, "Note menu", "Click", "Feedback");
            }
            // Feedback email chooser: the recipient comes from a resource, and the subject is a
            // resource string plus ": " plus the package name.
            Intent intent2 = new Intent("android.intent.action.SEND");
            intent2.putExtra("android.intent.extra.EMAIL", new String[]{this.getResources().getString(R.string.jgibeoniLoves)});
            intent2.putExtra("android.intent.extra.SUBJECT", this.getResources().getString(R.string.tmorrowStrong) + ": " + getPackageName());
            intent2.setType("message/rfc822");
            intent = Intent.createChooser(intent2, this.getResources().getString(R.string.poipnShilo));
        } else if (itemId == R.id.menu_settings) {
            if (this.analyticsTracker != null) {
                this.analyticsTracker.logEvent(this.activeContext, "Note menu", "Click", "Settings");
            }
            intent = new Intent(this, SettingsActivity.class);
        } else if (itemId == R.id.menu_store) {
            if (this.analyticsTracker != null) {
                this.analyticsTracker.logEvent(this.activeContext, "Note menu", "Click", "Store");
            }
            this.settingsStore.openFeature(this.activeContext, "str");
            return true;
        } else if (itemId == R.id.menu_video) {
            if (this.analyticsTracker != null) {
                this.analyticsTracker.logEvent(this.activeContext, "Note menu", "Click", "Video");
            }
            this.settingsStore.openFeature(this.activeContext, "vid");
            return true;
        } else if (itemId == R.id.menu_ads) {
            if (this.analyticsTracker != null) {
                this.analyticsTracker.logEvent(this.activeContext, "Note menu", "Click", "Remove ads");
            }
            // Both resource strings must be non-empty for the activity to open; if either is
            // empty, the tap is consumed with no effect.
            if (!this.activeContext.getResources().getString(R.string.jdotedBrutish).equals("")) {
                if (this.activeContext.getResources().getString(R.string.wzmckrEarthen).equals("")) {
                    return true;
                }
                intent = new Intent(this, TogethBrother.class);
            } else {
                return true;
            }
        } else if (itemId == R.id.menu_home) {
            if (this.analyticsTracker != null) {
                this.analyticsTracker.logEvent(this.activeContext, "Note menu", "Click", "Home");
            }
            intent = new Intent(this, HomeActivity.class);
        } else if (itemId == android.R.id.home) {
            onBackPressed();
            return super.onOptionsItemSelected(menuItem);
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
        this.startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.handler != null && this.delayedSnackbar != null) {
            this.handler.removeCallbacks(this.delayedSnackbar);
        }
        if (this.dialogBottom != null) {
            this.dialogBottom.dismiss();
            this.dialogBottom.cancel();
            this.dialogBottom = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        settingsStore.applyFontScale(this, this.getResources().getConfiguration(), Float.parseFloat("1." + this.fontSize + "f"));
        this.preferences.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        this.loadingContainer.setVisibility(View.INVISIBLE);
        if (cursor != null && !cursor.isClosed()) {
            this.adapter.swapCursor(cursor);
            if (cursor.getCount() == 0) {
                this.settingsStore.showMessage(this.activeContext, this.contentView, String.valueOf(this.getResources().getText(R.string.hmolochRebell)), "LONG", 0);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Uri notesUri = BibleContentProvider.getInstance().notesUri;
        return new CursorLoader(this.activeContext, notesUri, null, null, null, null);
    }

    /**
     * Handler posting to the looper of the thread that builds the activity; when the system
     * creates the activity, that is the main thread, so posted runnables run on the UI thread.
     */
    private static class WeakActivityHandler extends Handler {
        public WeakActivityHandler(BetheExalt BetheActivity) {
            new WeakReference<>(BetheActivity);
        }

    }
}
