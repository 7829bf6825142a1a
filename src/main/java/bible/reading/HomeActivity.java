/*
 * Shows the home screen's grid of books and sends the user from it to chapters, saved items,
 * settings and the daily verse. Three tabs each point the grid at one book URI of
 * BibleContentProvider. selectTab stores that URI in currentUri, and a CursorLoader with id 112
 * queries it and hands the cursor to BookCursorAdapter in onLoadFinished. The chosen tab and the
 * last tapped book id are saved in preferences, so the next launch reopens the same tab near the
 * same row. Horizontal swipes cycle through the tabs by clicking them. Launch counts, permission
 * states, night mode and a pending screen request are also kept in shared preferences and acted on
 * in onCreate and onResume.
 */
package bible.reading;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.preference.PreferenceManager;

import adapters.BookCursorAdapter;
import bible.reading.activities.ChaptersActivity;
import bible.reading.activities.FavoritesActivity;
import bible.reading.ui.HighlightsActivity;
import bible.reading.conficovert.BetheExalt;
import bible.reading.conficovert.TogethBrother;
import bible.reading.verse.VerseShareActivity;
import bible.reading.util.BibleContentProvider;
import bible.reading.util.SettingsActivity;
import storage.SwipeGestureListener;
import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;

/**
 * Activity and loader callbacks in one class. The tab listeners and navigateChapter change
 * currentUri and restart the loader, and the LoaderCallbacks methods below build the query from
 * that URI and feed the result to the grid adapter.
 */
public class HomeActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {
    private TextView selectedText;
    /**
     * Where the activity was opened from, taken from the Ref extra. "nulo" marks no source, so the
     * equals checks in onCreate never run on null.
     */
    private String reference = "nulo";
    private BookCursorAdapter bookAdapter;
    private GridView bookGrid;
    /**
     * Id of the last book tapped in the grid, restored from the lastBook preference and used by
     * selectTab as the row to scroll to.
     */
    private int lastBook;
    /**
     * Name of a screen to open once on resume, read from the ExtraData preference. onResume and
     * onDestroy clear it.
     */
    private String pendingExtra;
    private Dialog exitDialog;
    private Dialog promoDialog;
    private Dialog toolDialog;
    private TextView tabZero, tabOne, tabTwo, titleView;
    /**
     * Book URI the grid currently shows. It is set by selectTab, or by onCreateLoader as a
     * fallback, and navigateChapter compares it by identity.
     */
    private Uri currentUri;
    /**
     * Id that splits the books of the ndoorsSlave tab from those of the lsingingGarme tab. It is
     * parsed from a string resource in onCreate, and selectTab offsets scroll rows by it.
     */
    public static int lastOldBookId;
    /**
     * Last delayed scroll posted by scrollToRow, kept so onPause and onDestroy can cancel it
     * before it runs. Only the newest one is held.
     */
    private Runnable scrollRunnable;

    private BookCursorAdapter.ViewHolder currentHolder;

    /**
     * Maps the nombre column of each cursor row onto the usoughSheav text view of a grid cell. The
     * item click listener reads the book name back from that same view.
     */
    private final String[] fromColumns = new String[] {"nombre"};
    private final int[] toViews = new int[] {R.id.usoughSheav};
    /**
     * Night mode value passed to AppCompatDelegate, where 1 is MODE_NIGHT_NO and 2 is
     * MODE_NIGHT_YES. It is saved under modType.
     */
    private int modType;
    /**
     * Preference value that onResume turns into a font scale.
     */
    private int fontSize;
    private AppCompatActivity hostActivity;
    /**
     * One editor shared by the tab and grid listeners. Each put is followed by apply, so every
     * change is written at once.
     */
    private SharedPreferences.Editor prefEditor;


    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.death_owtgf);

        hostActivity = this;

        settingsStore.applyWindowStyle(activeContext, getWindow());
        tabOne = findViewById(R.id.gqrhjAduj);
        tabZero = findViewById(R.id.ndoorsSlave);
        tabTwo = findViewById(R.id.lsingingGarme);

        // Parsed before selectTab runs, since selectTab needs it to offset rows. A resource that
        // is not a whole number throws NumberFormatException here.
        lastOldBookId = Integer.parseInt(activeContext.getString(R.string.zhorebPekod));
        LinearLayout adContainer = findViewById(R.id.bsxnmeSounded);
        if (lastOldBookId < 30){
            adContainer.setVisibility(View.GONE);
        }




        // Setting up preferences
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        DeliveMoved.appVersion = preferences.getString("ufamilSheph", "DEFAULT");
        // The default font size comes from a string resource and must parse as an int.
        fontSize = preferences.getInt("fontSize", Integer.parseInt(activeContext.getString(R.string.ajerichIndee)));

        lastBook = preferences.getInt("lastBook", 0);
        // When no tab was saved, gqrhjAduj selects the full book list through selectTab's default
        // branch.
        String lastTab = preferences.getString("lastTab", "gqrhjAduj");
        // numRun counts launches from the splash or intro screen. isAlarm marks that the verse
        // alarm was scheduled, and rateMeNow and rateMeTool gate the promo and tool dialogs below.
        int numRun = preferences.getInt("numRun", 0);
        int myAlarm = preferences.getInt("isAlarm", 0);
        modType = preferences.getInt("modType", 1);
        // Read from the default preferences file, unlike the values above. It is in hour:minute
        // form, as split below.
        String verTime = defaultPreferences.getString("verTime", settingsStore.getDefaultVerseTime());
        pendingExtra = preferences.getString("ExtraData", "");
        int rateMeNow = preferences.getInt("rateMeNow", 0);
        int rateMeTool = preferences.getInt("rateMeTool", 0);

        // pref permissions //
        boolean isGpsPermission = EasyPermissions.hasPermissions(hostActivity.getApplicationContext(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean isStatePermission = EasyPermissions.hasPermissions(hostActivity.getApplicationContext(),
                android.Manifest.permission.READ_PHONE_STATE);

        // Overlay permission can only be queried on API 23 and above, so older devices record
        // false.
        boolean isWindowPermission = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            isWindowPermission = Settings.canDrawOverlays(activeContext);
        }

        // Set current pref permissions values
        defaultPreferences.edit().putBoolean("pref_perm_location",isGpsPermission).apply();
        defaultPreferences.edit().putBoolean("pref_perm_state",isStatePermission).apply();
        defaultPreferences.edit().putBoolean("pref_perm_overlay",isWindowPermission).apply();


        // Apply the default values from an XML resource
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        prefEditor = preferences.edit();

        // Applies the saved mode on each creation. The menu toggle saves modType and then
        // recreates the activity, so this line picks up the new value.
        AppCompatDelegate.setDefaultNightMode(modType);


        Bundle extras = getIntent().getExtras();
        if (extras != null && !extras.isEmpty()) {
            reference = extras.getString("Ref");
        }

        // Missing extras leave reference as "nulo". A bundle that is not empty but has no Ref, or
        // an empty Ref, would give null or "", so both are reset here.
        if (reference == null || reference.isEmpty()) {
            reference = "nulo";
        }

        settingsStore.loadSettings(activeContext.getApplicationContext());
        settingsStore.initialize(activeContext.getApplicationContext());

        // Tracker Log
        if (analyticsTracker != null) {
            analyticsTracker.logScreenView(this, "Home");
        }

        // Run counting, the alarm and the dialogs happen only when the Ref extra names the splash
        // or intro screen.
        if (reference.equals("Splash") || reference.equals("IntroActivity")) {
            numRun = numRun + 1;
            preferences.edit().putInt("numRun", numRun).apply();

            // This is invoked only the first time through the app launch
            if ((myAlarm == 0) && (getResources().getString(R.string.obetaChario).equals("1"))) {
                // For verTime "07:05" this gives hour 7 and minute 5, so the time passed on is
                // "7:5". A value without a colon throws ArrayIndexOutOfBoundsException at time[1].
                String[] time = verTime.split(":");

                int minute = Integer.parseInt(time[1]);
                int hour = Integer.parseInt(time[0]);

                settingsStore.scheduleAlarm(1, hour + ":" + minute, activeContext, "day", "sftbrsoeve.PropheApxnj", 1, "verTime");
                preferences.edit().putInt("isAlarm", 1).apply();
            }

            // Shows the tool dialog on every even run from the second on (2, 4, 6, …) until
            // rateMeTool becomes nonzero.
            if ((rateMeTool == 0) && (numRun >= 2) && (( numRun % 2) == 0)){
                toolDialog = settingsStore.showToolDialog(activeContext,"tool");
            }
            // The promo dialog is limited to the listed run counts, and only while rateMeNow is 0
            // and the checks inside pass. For example, run 4 can show only the tool dialog, and
            // run 5 only the promo.
            if ((rateMeNow == 0) && ((numRun == 3)
                    || (numRun == 5)
                    || (numRun == 7)
                    || (numRun == 11)
                    || (numRun == 15)
                    || (numRun == 19)
                    || (numRun == 23)
                    || (numRun == 27)
                    || (numRun == 33)
                    || (numRun == 39)
                    || (numRun == 45))) {

                if ((settingsStore.canShowPromo(activeContext)) && (reference != null) && (analyticsTracker != null)) {
                    promoDialog = settingsStore.showPromoDialog(activeContext, this);
                }
            }
        }

        // Custom layout for ActionBar (Toolbar)
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated without a parent because the action bar takes it as its custom view.
            @SuppressLint("InflateParams") View customView = inflater.inflate(R.layout.sparrow_embrac, null);
            titleView = customView.findViewById(R.id.echristHouseh);

            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0.0f);

            titleView.setText(getResources().getString(R.string.hcorrupTurns));

        }


        bookGrid = findViewById(R.id.mheadeXhjfo);

        bookGrid.setTextFilterEnabled(true);
        bookGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

        // Must run before initLoader, because it sets currentUri, which onCreateLoader queries. It
        // also posts the delayed scroll to the restored row.
        selectTab(lastTab, bookGrid);

        // Initialize the loader to load the list of books
        LoaderManager.getInstance(hostActivity).initLoader(112, null, this);

        // Create the adapter
        bookAdapter = new BookCursorAdapter(activeContext,
                R.layout.wiskh_earth, null, fromColumns, toViews, 2) {};

        // Set the adapter
        bookGrid.setAdapter(bookAdapter);


        // Each tab listener animates the grid, saves its tab key, and lets selectTab switch
        // currentUri. It then restarts the loader so the query runs against the new URI;
        // restarting before selectTab would reload the old list.
        tabOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsStore.animateView(bookGrid, 1000);
                prefEditor.putString("lastTab","gqrhjAduj").apply();
                selectTab("gqrhjAduj", bookGrid);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, HomeActivity.this);
            }
        });

        // Same sequence for the ndoorsSlave tab.
        tabZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsStore.animateView(bookGrid, 1000);
                prefEditor.putString("lastTab","ndoorsSlave").apply();
                selectTab("ndoorsSlave", bookGrid);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, HomeActivity.this);
            }
        });

        // Same sequence for the lsingingGarme tab.
        tabTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsStore.animateView(bookGrid, 1000);
                prefEditor.putString("lastTab","lsingingGarme").apply();
                selectTab("lsingingGarme", bookGrid);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, HomeActivity.this);
            }
        });


        // Assign Listener to book list
        bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // The book name is read from the tapped cell rather than the cursor, so it is
                // whatever text the adapter bound into usoughSheav.
                selectedText = view.findViewById(R.id.usoughSheav);
                String selectedBook = selectedText.getText().toString();

                // The id is saved both to preferences and to the field. This way a later selectTab
                // in this session, and the next launch, scroll back to this book.
                prefEditor.putInt("lastBook", (int) id).apply();
                lastBook = (int) id;

                view.setSelected(true);

                // Open the Chapter List
                Intent i = new Intent(HomeActivity.this, ChaptersActivity.class);
                i.putExtra("Book", (int) id);
                i.putExtra("BookName", selectedBook);
                startActivity(i);

            }
        });


        // Tapping the custom title always offers the promo dialog, without the launch-count and
        // canShowPromo checks used in onCreate.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyticsTracker.logEvent(activeContext, "Home title", "Click", "Play");
                promoDialog = settingsStore.showPromoDialog(activeContext, HomeActivity.this);
            }
        });


        // Assign swipe listener
        bookGrid.setOnTouchListener(new SwipeGestureListener(HomeActivity.this){
            @Override
            public void onSwipeNext() {
                navigateChapter("next");
            }

            @Override
            public void onSwipePrevious() {
                navigateChapter("prev");
            }
        });

        settingsStore.attachContext(DeliveMoved.getAppContext());
    }

    /**
     * Scrolls after a 500 ms delay, so it runs after the grid has had time to receive rows. A row
     * of 0 or less does nothing. For row 5, the grid selects position 4 and smooth scrolls
     * position 3 to the top over 120 ms, leaving one row above the selection.
     */
    public void scrollToRow(GridView grid, int row){
        if (grid != null){
            scrollRunnable = new Runnable() {
                @Override
                public void run() {
                    if (row > 0){
                        grid.setSelection(row-1);
                        grid.smoothScrollToPositionFromTop(row-2, 0, 120);
                    }
                }
            };
            grid.postDelayed(scrollRunnable,500);
        }

    }

    /**
     * Highlights the tab for the given key, points currentUri at that tab's book URI, and scrolls
     * toward lastBook. It does not reload, so callers restart or init the loader themselves. Any
     * key other than ndoorsSlave or lsingingGarme falls to the default full-list branch.
     */
    public void selectTab(String lastTab, GridView grid){

        switch (lastTab){
            case "ndoorsSlave":

                tabZero.setBackgroundResource(R.drawable.males_elias);
                tabTwo.setBackgroundResource(0);
                tabOne.setBackgroundResource(0);

                tabOne.setTextColor(Color.WHITE);
                tabTwo.setTextColor(Color.WHITE);
                tabZero.setTextColor(getResources().getColor(R.color.btvqeoAbsal));

                currentUri = BibleContentProvider.getInstance().booksOldUri;

                // Book ids above lastOldBookId are not in this tab's list, so the grid stays at the
                // top. Otherwise lastBook is used directly as the row.
                if (lastBook > lastOldBookId) {
                    scrollToRow(grid, 0);
                    break;
                }
                scrollToRow(grid, lastBook);
                break;

            case "lsingingGarme":

                tabTwo.setBackgroundResource(R.drawable.males_elias);
                tabOne.setBackgroundResource(0);
                tabZero.setBackgroundResource(0);

                tabOne.setTextColor(Color.WHITE);
                tabTwo.setTextColor(getResources().getColor(R.color.btvqeoAbsal));
                tabZero.setTextColor(Color.WHITE);

                currentUri = BibleContentProvider.getInstance().booksNewUri;

                // This tab's rows start after lastOldBookId, so the row is lastBook minus lastOldBookId.
                // For example, with lastOldBookId 10 and lastBook 14, it scrolls to row 4. A lastBook
                // below lastOldBookId stays at the top.
                if (lastBook < lastOldBookId) {
                    scrollToRow(grid, 0);
                    break;
                }
                scrollToRow(grid, lastBook - lastOldBookId);
                break;

            default:

                tabOne.setBackgroundResource(R.drawable.males_elias);
                tabTwo.setBackgroundResource(0);
                tabZero.setBackgroundResource(0);

                tabOne.setTextColor(getResources().getColor(R.color.btvqeoAbsal));
                tabTwo.setTextColor(Color.WHITE);
                tabZero.setTextColor(Color.WHITE);

                currentUri = BibleContentProvider.getInstance().booksUri;

                // In the full list lastBook is used as the row unchanged. For example, lastBook 14
                // selects position 13.
                scrollToRow(grid, lastBook);
        }


    }


        /**
         * Ignores a null or already closed cursor, keeping the rows already shown.
         */
        @Override
        public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {

            if((cursor != null) && !cursor.isClosed()){
                bookAdapter.swapCursor(cursor);
            }

        }

        /**
         * Detaches the cursor from the adapter before closing it, so the grid never binds from a
         * closed cursor.
         */
        @Override
        public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {

            if (bookAdapter != null) {
                Cursor oldCursor = bookAdapter.swapCursor(null);
                if (oldCursor != null) {
                    oldCursor.close();
                }
            }
        }

    /**
     * Switch to the next or previous book tab
     */
    public void navigateChapter(final String direction) {
        // The tabs form the cycle full list, ndoorsSlave, lsingingGarme. "next" moves forward and
        // "prev" moves backward, wrapping at either end. URIs are compared with == against the
        // provider's own fields, which matches because selectTab and onCreateLoader assign exactly
        // those objects. A null currentUri or any other direction leaves the tab unchanged.
        switch (direction) {
            case "prev":
                if (currentUri == BibleContentProvider.getInstance().booksUri) {
                    tabTwo.performClick();
                } else if (currentUri == BibleContentProvider.getInstance().booksOldUri) {
                    tabOne.performClick();
                } else if (currentUri == BibleContentProvider.getInstance().booksNewUri) {
                    tabZero.performClick();
                }
                break;
            case "next":
                if (currentUri == BibleContentProvider.getInstance().booksUri) {
                    tabZero.performClick();
                } else if (currentUri == BibleContentProvider.getInstance().booksOldUri) {
                    tabTwo.performClick();
                } else if (currentUri == BibleContentProvider.getInstance().booksNewUri) {
                    tabOne.performClick();
                }
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels a scroll still waiting in the grid's queue so it does not run while the activity
        // is paused.
        if((bookGrid != null) && (scrollRunnable != null)) {
            bookGrid.removeCallbacks(scrollRunnable);
        }
    }

    @Override
    public void onBackPressed() {
        // A new dialog is built on every back press and replaces the previous one in exitDialog,
        // which onDestroy dismisses.
        exitDialog = new Dialog(this, R.style.popupRationaleStyle);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);

        @SuppressLint("InflateParams") LinearLayout layoutMain = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.murdere_arrayed, null);
        Button yes = layoutMain.findViewById(R.id.yes);
        Button more = layoutMain.findViewById(R.id.more);
        Button no = layoutMain.findViewById(R.id.no);
        ImageView exit = layoutMain.findViewById(R.id.cwqghxAgqc);

        exitDialog.setContentView(layoutMain);

        if((hostActivity != null) && (!hostActivity.isFinishing())) {
            exitDialog.show();
        }

        // Yes marks the app inactive through settingsStore. finishAffinity then closes this
        // activity and those below it in the task.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();
                settingsStore.setAppActive(getApplicationContext(), false);
                finishAffinity();

            }
        });

        // More opens the link from lsubstWheat, then exits the same way as Yes.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                exitDialog.dismiss();
                exitDialog.cancel();

                // Tracker
                analyticsTracker.logEvent(activeContext, "Exit menu", "Button", "More");

                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse(getString(R.string.lsubstWheat)));
                startActivity(webIntent);

                settingsStore.setAppActive(getApplicationContext(), false);
                finishAffinity(); // Destroy all activities
            }

        });

        // No and the close icon only dismiss the dialog, leaving the app open.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }

            }
        });

    }

    /****
     * Menu events
     *********************************************/
    @Override
    public boolean onCreateOptionsMenu(final Menu optionMenu) {
        // Show dividers between menu groups //
        MenuCompat.setGroupDividerEnabled(optionMenu, true);

        // Initialize menu option
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.another_therei, optionMenu);

        MenuItem nightMode = optionMenu.findItem(R.id.menu_night);
        MenuItem myStore = optionMenu.findItem(R.id.menu_store);
        MenuItem myVideo = optionMenu.findItem(R.id.menu_video);

        // The store and video entries stay visible only when settingsStore reports their feature
        // keys, str and vid, as enabled.
        if (!settingsStore.isFeatureEnabled(activeContext, "str")){
            myStore.setVisible(false);
        }

        if (!settingsStore.isFeatureEnabled(activeContext, "vid")){
            myVideo.setVisible(false);
        }

        // Change the night mode item title while night mode is on
        if (modType == 2){
            // The title changes while modType is 2, matching the toggle in onOptionsItemSelected.
            nightMode.setTitle(getResources().getString(R.string.zloinsCommuni));
        }

        return true;

    }

    @Override
    public void onDestroy(){
        // Teardown runs in this order: the app is marked inactive, the adapter is detached and its
        // cursor dropped, all three dialogs are closed, the pending scroll is cancelled, and
        // ExtraData is cleared in the BiblePreferences file.
        super.onDestroy();

        settingsStore.setAppActive(this, false);

        pendingExtra = null;

        if (bookGrid != null) {
            bookGrid.setAdapter(null);
        }

        if (bookAdapter != null) {
            bookAdapter.swapCursor(null); // replace cursor
        }

        if (currentHolder != null){
            currentHolder = null;
        }

        // To dismiss the dialog
        if (exitDialog != null) {

            exitDialog.dismiss();
            exitDialog.cancel();
        }

        if (promoDialog != null) {

            promoDialog.dismiss();
            promoDialog.cancel();
        }

        if (toolDialog != null) {

            toolDialog.dismiss();
            toolDialog.cancel();
        }

        if ((bookGrid != null) && (scrollRunnable != null)){
            bookGrid.removeCallbacks(scrollRunnable);
        }

        // Clear the stored extra data
        getApplicationContext().getSharedPreferences("BiblePreferences", MODE_MULTI_PROCESS).edit().putString("ExtraData", "").apply();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        Intent i;
        // Branches that build an Intent in i fall through to the single startActivity at the end.
        // Branches that act directly, or have nothing to open, return true early. Every path
        // reports the item as handled.
        int itemId = item.getItemId();

        if (itemId == R.id.menu_fav) {
            // Tracker
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Home menu", "Click", "Favorites");
            }
            i = new Intent(this, FavoritesActivity.class);

        } else if (itemId == R.id.menu_notes) {
            // Tracker
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Home menu", "Click", "Notes");
            }
            i = new Intent(this, BetheExalt.class);

        } else if (itemId == R.id.menu_high) {
            // Tracker
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Home menu", "Click", "Marked");
            }
            i = new Intent(this, HighlightsActivity.class);

        } else if (itemId == R.id.menu_daily) {
            // Tracker
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Chapter menu", "Click", "Daily");
            }
            i = new Intent(this, VerseShareActivity.class);

            // The list is read by index: 0 feeds ChapQuant, 1 v_text, 2 b_id, 3 b_name, 4
            // v_number, 5 c_number and 7 imgBg, while index 6 is not read. An empty list opens
            // VerseShareActivity without these extras. A list that is not empty must hold at least
            // eight entries, with the numeric ones parsable.
            ArrayList<String> dailyVerse = settingsStore.getDailyVerse(activeContext);

            if ( dailyVerse.size() > 0){
                int myQuantity = Integer.parseInt(dailyVerse.get(0));
                String myVText = dailyVerse.get(1);
                int myBookID = Integer.parseInt(dailyVerse.get(2));
                String myBName = dailyVerse.get(3);
                int myVNum = Integer.parseInt(dailyVerse.get(4));
                int myCNum = Integer.parseInt(dailyVerse.get(5));
                int myImg = Integer.parseInt(dailyVerse.get(7));

                i.putExtra("ChapQuant", myQuantity);
                i.putExtra("v_text", myVText);
                i.putExtra("b_name", myBName);
                i.putExtra("v_number", myVNum);
                i.putExtra("c_number", myCNum);
                i.putExtra("b_id", myBookID);
                i.putExtra("imgBg", myImg);
                i.putExtra("from", "daily");
            }

        } else if (itemId == R.id.menu_random) {
            // Tracker
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Chapter menu", "Click", "Random");
            }
            i = new Intent(this, VerseShareActivity.class);

        } else if (itemId == R.id.menu_night) {
            // Tracker
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Home menu", "Click", "Night");
            }

            // Any modType other than 1 switches to day mode, and only 1 switches to night. The
            // value is saved before recreate so the new onCreate applies it.
            if ((modType == 2) || (modType != 1)) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            }else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            }

            preferences.edit().putInt("modType", modType).apply();

            if ((hostActivity != null) && (!hostActivity.isFinishing())) {
                hostActivity.recreate();
            }

            return true;
        } else if (itemId == R.id.menu_rateus) {
            // Tracker
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Home menu", "Click", "Rate Us");
            }
            settingsStore.rateApp(activeContext);

            return true;
        } else if (itemId == R.id.menu_more) {
            // Tracker
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Home menu", "Click", "More apps");
            }

            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse(getResources().getString(R.string.lsubstWheat)));
            i = webIntent;

        }  else if (itemId == R.id.menu_feedback) {
            // Tracker
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Home menu", "Click", "Feedback");
            }

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                    getResources().getString(R.string.jgibeoniLoves)});

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.tmorrowStrong) +": "+ getPackageName());
            emailIntent.setType("message/rfc822");

            i = Intent.createChooser(emailIntent, getResources().getString(R.string.poipnShilo));

        } else if (itemId == R.id.menu_settings) {
            // Tracker
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Home menu", "Click", "Settings");
            }
            i = new Intent(this, SettingsActivity.class);

        } else if (itemId == R.id.menu_ads) {
            // Tracker
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Home menu", "Click", "Remove ads");
            }

            // Remove ads opens TogethBrother only when both URL resources are non-empty. Otherwise
            // the item is consumed with no action.
            String myUrl = getResources().getString(R.string.jdotedBrutish);
            String rUrl = getResources().getString(R.string.wzmckrEarthen);
            if (myUrl.equals("") || rUrl.equals("")) {
                return true;
            }

            i = new Intent(this, TogethBrother.class);

        } else if (itemId == R.id.menu_share) {
            // Tracker
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Home menu", "Click", "Share app");
            }

            i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.winiquiKnowle));
            // The shared text is the aheapsConcub message followed by a store link built from this
            // package name.
            i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.aheapsConcub)
                    + "\n https://play.google.com/store/apps/details?id="
                    + getApplicationContext().getPackageName()
            );
            i.setType("text/plain");
            i = Intent.createChooser(i, getResources().getString(R.string.irejectsSittin));

        }  else if (itemId == R.id.menu_store) {
            // Tracker
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Home menu", "Click", "Store");
            }

            settingsStore.openFeature(activeContext, "str");
            return true;

        }  else if (itemId == R.id.menu_video) {
            // Tracker
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Home menu", "Click", "Video");
            }

            settingsStore.openFeature(activeContext, "vid");
            return true;
        }
        else {
            return true;
        }

        startActivity(i);

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // settingsStore decides whether this screen should close. The check is repeated in
        // onResume because an activity can resume without a new start.
        if (settingsStore.shouldFinish(this)){
            finish();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (settingsStore.shouldFinish(this)) {
            finish();
        }

        // Builds the scale by appending fontSize as decimal digits after "1.". fontSize 2 gives
        // "1.2f", parsed as 1.2, and fontSize 15 gives 1.15. Float.parseFloat accepts the trailing
        // f.
        String zoomText = "1."+ fontSize +"f";
        Float zoom = Float.parseFloat(zoomText);

        settingsStore.applyFontScale(this, this.getResources().getConfiguration(), zoom);

        // Open the screen requested by the stored extra data
        if ((pendingExtra != null) && (!pendingExtra.equals(""))){

            Intent i = null;
            switch (pendingExtra) {
                case "Daily":
                    i = new Intent(activeContext, VerseShareActivity.class);

                    ArrayList<String> dailyVerse = settingsStore.getDailyVerse(activeContext);

                    // Same index layout as the Daily menu item; an empty list opens the screen
                    // without verse extras.
                    if ( dailyVerse.size() > 0){
                        int myQuantity = Integer.parseInt(dailyVerse.get(0));
                        String myVText = dailyVerse.get(1);
                        int myBookID = Integer.parseInt(dailyVerse.get(2));
                        String myBName = dailyVerse.get(3);
                        int myVNum = Integer.parseInt(dailyVerse.get(4));
                        int myCNum = Integer.parseInt(dailyVerse.get(5));
                        int myImg = Integer.parseInt(dailyVerse.get(7));

                        i.putExtra("ChapQuant", myQuantity);
                        i.putExtra("v_text", myVText);
                        i.putExtra("b_name", myBName);
                        i.putExtra("v_number", myVNum);
                        i.putExtra("c_number", myCNum);
                        i.putExtra("b_id", myBookID);
                        i.putExtra("imgBg", myImg);
                        i.putExtra("from", "daily");
                    }
                    break;
                case "Notes":
                    i = new Intent(activeContext, BetheExalt.class);
                    break;
                case "Favorites":
                    i = new Intent(activeContext, FavoritesActivity.class);
                    break;
                case "Settings":
                    i = new Intent(activeContext, SettingsActivity.class);
                    break;
                case "Random":
                    i = new Intent(activeContext, VerseShareActivity.class);
                    break;
            }

            if (i != null) {
                pendingExtra = null;
                preferences.edit().putString("ExtraData", "").apply();
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }

    }

    @Override
    public void onStop(){

        super.onStop();

    }


    /****
     * Loader Code
     *********************************************/

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Default to the full book list
        if (currentUri == null){
            // Reached when the loader is created before any tab has set a URI.
            currentUri = BibleContentProvider.getInstance().booksUri;
        }

        // Call the content provider
        return new androidx.loader.content.CursorLoader(
                hostActivity,   // Parent activity context
                currentUri,
                null,           // No projection to return all columns
                null,           // No selection to return all rows
                null,           // No arguments necessary
                null            // Use default sort order
        );

    }

}
