/*
 * Shows one book's chapters as a grid of numbers and opens the reader for whichever chapter is
 * tapped. onCreate reads the book id, name and daily flag from the launching intent and starts
 * cursor loader 112. onCreateLoader queries the provider's chapters URI for that book, and
 * onLoadFinished hands the cursor to the grid adapter and records the chapter count. While binding
 * cells, the adapter highlights the cell whose text equals the stored last-read chapter. A tap
 * saves that chapter under "last" plus the book name and starts the reader. The options menu opens
 * other screens, toggles night mode through the persisted modType, and onResume applies the stored
 * font size as a scale.
 */
package bible.reading.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapters.ChapterCursorAdapter;
import bible.reading.DeliveMoved;
import bible.reading.BaseActivity;
import bible.reading.HomeActivity;
import bible.reading.R;
import bible.reading.util.BibleContentProvider;
import bible.reading.conficovert.AccordiShould;
import bible.reading.conficovert.BetheExalt;
import bible.reading.conficovert.TogethBrother;
import bible.reading.ui.HighlightsActivity;
import bible.reading.verse.VerseShareActivity;
import bible.reading.util.SettingsActivity;
import helpers.BookTitleHandler;

import java.util.ArrayList;

/**
 * This class creates the chapters grid using GridView
 */
public class ChaptersActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    // A Gridview to contain all the chapters of each book
    private GridView chapterGrid;
    /**
     * Rate dialog shown from onCreate on qualifying runs; kept so onDestroy can dismiss it and not
     * leave its window behind.
     */
    private Dialog dialog;
    private TextView titleView, selectedText;
    /**
     * Last-read chapter for this book as a number string from settings; compared to each cell's
     * text in getView and parsed into a grid position after layout.
     */
    private String lastChapter;
    /**
     * Set once the title is tapped; onStop and onDestroy release BookTitleHandler only when it is
     * true.
     */
    private boolean clicked;
    /**
     * bookId and dailyFlag come from intent extras, and getInt yields 0 for a missing key.
     * chapterCount stays null until the first cursor arrives and is then sent to the reader as
     * "ChapQuant".
     */
    private Integer bookId, chapterCount, dailyFlag;
    private String bookName;
    /**
     * Night-mode state read from "modType" (default 1): 1 means day, and 2 means night, which also
     * retitles the night menu item.
     */
    private int modType;
    /**
     * Font size preference folded into a scale string in onResume, for example 3 becomes "1.3f".
     */
    private int fontSize;
    private AppCompatActivity activity;

    /**
     * Built in onCreate with no cursor; the loader supplies rows later and the lifecycle callbacks
     * swap cursors in and out.
     */
    private ChapterCursorAdapter adapter;
    // the column headers
    String[] columnNames = {"capitulo"};

    // the views the column headers will be mapped to
    int[] viewIds = {R.id.cthirsWent};
    /**
     * Holder of the most recently bound cell, overwritten on every getView call and cleared in
     * onDestroy.
     */
    private ChapterCursorAdapter.ViewHolder currentHolder;

    /**
     * The loader's data is about to go away, so the adapter drops its cursor and the old one is
     * closed here, since nothing else still refers to it.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (adapter != null) {
            final Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    /**
     * Ignores null or closed cursors, so the grid keeps its previous data and chapterCount keeps
     * its previous value.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader,
                               Cursor c) {
        if ((c != null) && (!c.isClosed())) {
            adapter.swapCursor(c);
            chapterCount = c.getCount();
        }
    }

    /**
     * Only delegates; the home menu item also routes through here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout and window style go first, because the grid and title views below are looked up
        // from this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.office_resurr);
        activity = this;
        settingsStore.applyWindowStyle(activeContext, getWindow());
        // Shared static tab index reset to 0 each time this screen is created.
        DeliveMoved.startupTab = 0;

        ActionBar actionBar = getSupportActionBar();

        // The tracker may be absent, so every analytics call in this class is guarded by a null
        // check.
        if (analyticsTracker != null) {
            analyticsTracker.logScreenView(this, "Chapters");
        }

        // get an instances of the extras from the intent that created this activity
        Bundle extras = getIntent().getExtras();

        // All setup, including the loader, grid and title, depends on extras; without them none of
        // those fields are initialised.
        if (extras != null) {
            bookId = extras.getInt("Book");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");
            // init the loader
            LoaderManager.getInstance(this).initLoader(112, null, ChaptersActivity.this).forceLoad();

            // get the last chapter read
            lastChapter = settingsStore.getLastChapter(activeContext, bookName);

            //check night mode
            modType = preferences.getInt("modType", 1);

            // The default font size is a string resource that must parse as an integer, or
            // parseInt throws.
            int defFont = Integer.parseInt(activeContext.getString(R.string.ajerichIndee));
            fontSize = preferences.getInt("fontSize", defFont);

            int isShortcut = preferences.getInt("ShorcutInstalled", 0);
            int numRun = preferences.getInt("numRun", 0);
            int rateMeCall = preferences.getInt("rateMeCall", 0);
            // From the second run on, even run counts with no rate call recorded show the rate
            // dialog. Otherwise a shortcut is created when the stored flag differs from the
            // current state. For example, numRun 4 with rateMeCall 0 shows the dialog, while
            // numRun 3 goes to the shortcut check.
            if (numRun >= 2) {
                if (numRun % 2 == 0 && rateMeCall == 0) {
                    dialog = settingsStore.showRateDialog(activeContext, "dial");
                } else if (isShortcut != settingsStore.getShortcutState(activeContext)) {
                    if (settingsStore.canCreateShortcut(activeContext)) {
                        // create shortcut
                        settingsStore.createShortcut(activeContext);
                    }
                }
            }

            // display the current iteration of the book name
            if (actionBar != null) {
                // Up navigation is enabled and the default title is hidden so the inflated custom
                // view can show the book name instead.
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                @SuppressLint("InflateParams")
				View customView = LayoutInflater.from(this).inflate(
                        R.layout.sparrow_embrac, null);
                // titleView only exists when an action bar is present.
                titleView = customView.findViewById(R.id.echristHouseh);
                actionBar.setCustomView(customView);
                actionBar.setDisplayShowCustomEnabled(true);

                titleView.setText(bookName);
            }

            // init gridview
            chapterGrid = findViewById(R.id.tspoilRechab);
            // Single choice mode lets setItemChecked in getView mark exactly one chapter at a
            // time.
            chapterGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

            // Starts with a null cursor; rows appear only when onLoadFinished swaps one in.
            adapter = new ChapterCursorAdapter(this, R.layout.among_afflic, null,
                    columnNames, viewIds, 2) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    // The base adapter binds the chapter number first, so the text compared below
                    // is already current.
                    View v = super.getView(position, convertView, parent);

                    currentHolder = (ChapterCursorAdapter.ViewHolder) v.getTag();
                    if (currentHolder != null) {
                        TextView chap = currentHolder.textView;
                        String chapText = chap.getText().toString();

                        // Both branches set background and colour because recycled cells keep the
                        // previous style. For example, with lastChapter "3" only the cell reading
                        // "3" turns white on the highlight drawable, and a reused cell that had
                        // shown "3" gets the normal style back.
                        if (chapText.equals(lastChapter)) {
                            chapterGrid.setItemChecked(position, true);
                            chap.setBackground(ContextCompat.getDrawable(activeContext, R.drawable.standin_arose));
                            chap.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            chap.setBackground(ContextCompat.getDrawable(activeContext, R.drawable.issacha_water));
                            chap.setTextColor(getResources().getColor(R.color.oissueFilthi));
                        }
                    }
                    return v;
                }
            };
            chapterGrid.setAdapter(adapter);

            chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, final View view, int position, long id) {

                    // The tapped cell's text is the chapter number, so parsing it gives the
                    // chapter to open.
                    selectedText = view.findViewById(R.id.cthirsWent);
                    Integer chapterNumber = Integer.valueOf(selectedText.getText().toString());

                    // Gives immediate visual feedback with a different drawable from the last-read
                    // highlight, before the reader starts.
                    view.setSelected(true);
                    selectedText.setBackgroundResource(R.drawable.crucif_sorrow);
                    selectedText.setTextColor(getResources().getColor(android.R.color.white));

                    //send the current position to the activity that will be called
                    SharedPreferences.Editor prefsEditor = preferences.edit();
                    // Records the tapped chapter as last read for this book, so the grid can
                    // highlight it when rebuilt.
                    prefsEditor.putString("last" + bookName,
                            String.valueOf(chapterNumber));
                    prefsEditor.apply();

                    // The reader receives the book id, chapter, chapter count and book name, the
                    // same keys this screen reads for book and name.
                    Intent readerIntent = new Intent(ChaptersActivity.this,
                            AccordiShould.class);
                    readerIntent.putExtra("Book", bookId);
                    readerIntent.putExtra("Chap", chapterNumber);
                    readerIntent.putExtra("ChapQuant", chapterCount);
                    readerIntent.putExtra("BookName", bookName);

                    // When opened from the daily flow, this screen finishes before the reader
                    // starts, so Back from the reader skips it.
                    if (dailyFlag != 0) {
                        finish();
                    }

                    startActivity(readerIntent);
                }
            });
        }

        // Tapping the title hands the book id to BookTitleHandler and flags that its resources
        // need releasing later.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookTitleHandler.INSTANCE.onTitleClick(activeContext, bookId);
                clicked = true;
            }
        });

        // Posted so it runs after the grid has been laid out with its adapter. lastChapter must
        // hold an integer string, the 1-based chapter number, so the grid position is one less.
        if (lastChapter != null) {
            chapterGrid.post(new Runnable() {
                public void run() {
                    chapterGrid.setSelection(Integer.parseInt(lastChapter) - 1);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Enables dividers between menu groups defined in the inflated menu.
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.another_therei, menu);

        MenuItem nightMode = menu.findItem(R.id.menu_night);
        MenuItem home = menu.findItem(R.id.menu_home);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem vid = menu.findItem(R.id.menu_video);

        // Home is always shown; the store and video items show only when settingsStore reports
        // those features enabled.
        home.setVisible(true);

        if (!settingsStore.isFeatureEnabled(activeContext, "str")) {
            store.setVisible(false);
        }

        if (!settingsStore.isFeatureEnabled(activeContext, "vid")) {
            vid.setVisible(false);
        }

        // When night mode is active, the item's title switches to the alternate string.
        if (modType == 2) {
            nightMode.setTitle(getResources().getString(R.string.zloinsCommuni));
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Teardown detaches the cursor, unhooks the grid's adapter, drops the held view holder,
        // releases the title handler if used, and closes any rate dialog.
        super.onDestroy();

        if (adapter != null) {
            adapter.swapCursor(null);
        }

        if (chapterGrid != null) {
            chapterGrid.setAdapter(null);
        }

        if (currentHolder != null) {
            currentHolder = null;
        }

        if (clicked) {
            BookTitleHandler.INSTANCE.release();
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }
    }

    // Menu Actions click event
    @Override
    public boolean onOptionsItemSelected(MenuItem itemSelected) {
        // Branches that only set intent fall through to the single startActivity at the end;
        // branches that act directly return early.
        Intent intent;
        int itemId = itemSelected.getItemId();

        if (itemId == R.id.menu_home) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Chapter menu", "Click", "Home");
            }
            intent = new Intent(this, HomeActivity.class);

        } else if (itemId == R.id.menu_fav) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Chapter menu", "Click", "Favorites");
            }
            intent = new Intent(this, FavoritesActivity.class);

        } else if (itemId == R.id.menu_notes) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Chapter menu", "Click", "Notes");
            }
            intent = new Intent(this, BetheExalt.class);

        } else if (itemId == R.id.menu_high) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Chapter menu", "Click", "Marked");
            }
            intent = new Intent(this, HighlightsActivity.class);

        } else if (itemId == R.id.menu_daily) {

            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Chapter menu", "Click", "Daily");
            }
            intent = new Intent(this, VerseShareActivity.class);
            // A non-empty list is read at indexes 0 to 5 and 7, so it must hold at least eight
            // entries with numeric strings at 0, 2, 4, 5 and 7. An empty list still opens the
            // screen, without verse extras.
            ArrayList<String> dailyVerses = settingsStore.getDailyVerse(activeContext);
            if (dailyVerses.size() > 0) {
                int chapterQuant = Integer.parseInt(dailyVerses.get(0));
                String verseText = dailyVerses.get(1);
                int book_Id = Integer.parseInt(dailyVerses.get(2));
                String bName = dailyVerses.get(3);
                int verse_number = Integer.parseInt(dailyVerses.get(4));
                int chapter_number = Integer.parseInt(dailyVerses.get(5));
                int img = Integer.parseInt(dailyVerses.get(7));
                intent.putExtra("ChapQuant", chapterQuant);
                intent.putExtra("v_text", verseText);
                intent.putExtra("b_name", bName);
                intent.putExtra("v_number", verse_number);
                intent.putExtra("c_number", chapter_number);
                intent.putExtra("b_id", book_Id);
                intent.putExtra("imgBg", img);
                intent.putExtra("from", "daily");
            }

        } else if (itemId == R.id.menu_random) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Chapter menu", "Click", "Random");
            }
            // Opens the same verse screen as the daily item but without extras.
            intent = new Intent(this, VerseShareActivity.class);
        } else if (itemId == R.id.menu_night) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Chapter menu", "Click", "Night");
            }

            // Any value other than 1 is treated as night and switches to day, so modType always
            // ends as 1 or 2.
            switch (modType) {
                case 1:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    modType = 2;
                    break;
                case 2:
                default:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    modType = 1;
                    break;
            }

            // Persisted before recreating, so the new instance reads the updated value in
            // onCreate.
            preferences.edit().putInt("modType", modType).apply();

            // Recreation applies the new night mode to this screen and is skipped while the
            // activity is already finishing.
            if (activity != null && !activity.isFinishing()) {
                activity.recreate();
            }

            return true;
        } else if (itemId == R.id.menu_rateus) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Chapter menu", "Click", "Rate Us");
            }
            settingsStore.rateApp(activeContext);
            return true;
        } else if (itemId == R.id.menu_more) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Chapter menu", "Click", "More apps");
            }
            // Opens the link held in a string resource with whatever app handles the view action.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.lsubstWheat)));
        } else if (itemId == R.id.menu_feedback) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Chapter menu", "Click", "Feedback");
            }
            // The message/rfc822 type limits the chooser to email apps; the subject carries the
            // package name.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{getResources().getString(R.string.jgibeoniLoves)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.tmorrowStrong) + ": " + getPackageName());
            emailIntent.setType("message/rfc822");
            intent = Intent.createChooser(emailIntent, getResources().getString(
                    R.string.poipnShilo));
        } else if (itemId == R.id.menu_settings) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Chapter menu", "Click", "Settings");
            }
            intent = new Intent(this, SettingsActivity.class);
        } else if (itemId == R.id.menu_ads) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Chapter menu", "Click", "Remove ads");
            }
            // Both resource strings must be non-empty to open the purchase screen; otherwise the
            // tap is consumed with no action.
            if (!activeContext.getResources().getString(R.string.jdotedBrutish).equals("") && !activeContext.getResources().getString(R.string.wzmckrEarthen).equals("")) {
                intent = new Intent(this, TogethBrother.class);
            } else {
                return true;
            }

        } else if (itemId == R.id.menu_share) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Chapter menu", "Click", "Share app");
            }
            // Shares plain text ending with a store link built from this app's package name.
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.winiquiKnowle));
            sharingIntent.putExtra(Intent.EXTRA_TEXT,
                    getResources().getString(R.string.aheapsConcub)
                            + "\n https://play.google.com/store/apps/details?id="
                            + getApplicationContext().getPackageName());
            sharingIntent.setType("text/plain");
            intent = Intent.createChooser(sharingIntent, getResources().getString(
                    R.string.irejectsSittin));

        } else if (itemId == R.id.menu_store) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Chapter menu", "Click", "Store");
            }
            // Store and video are opened by settingsStore itself, so no intent is built here.
            settingsStore.openFeature(activeContext, "str");
            return true;
        } else if (itemId == R.id.menu_video) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Chapter menu", "Click", "Video");
            }
            settingsStore.openFeature(activeContext, "vid");
            return true;
        } else if (itemId == android.R.id.home) {
            // Up behaves like Back, then still passes the item to the superclass.
            onBackPressed();
            return super.onOptionsItemSelected(itemSelected);
        } else {
            return super.onOptionsItemSelected(itemSelected);
        }
        // Reached only by branches that assigned intent.
        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Finishing and relaunching the same intent rebuilds the screen whenever it returns from the
     * background, re-reading the last chapter, preferences and chapters.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scale is built as text and parsed: fontSize 5 gives "1.5f", and Float.parseFloat
        // accepts the trailing f, so the result is 1.5.
        String fSize = "1." + fontSize + "f";
        settingsStore.applyFontScale(this, this.getResources().getConfiguration(), Float.parseFloat(fSize));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The title handler is released on every stop once it has been used, not only on destroy.
        if (clicked) {
            BookTitleHandler.INSTANCE.release();
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id,
                                         Bundle args) {

        final CursorLoader loader;
        // The provider instance supplies the chapters URI that the loader queries.
        Uri CHAPTERS_URI = BibleContentProvider.getInstance().chaptersUri;

        // The loader id and args are ignored; the book id is passed as a string in the sort-order
        // slot, the only query input besides the URI.
        loader = new CursorLoader(this, CHAPTERS_URI, null, null, null, String.valueOf(bookId));

        return loader;
    }
}
