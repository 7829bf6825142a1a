/*
 * Shows the bookmarked verses in a ListView. A CursorLoader queries the provider's favorites URI,
 * and a non-selectable text header sits above the rows. The adapter's getView styles each row from
 * its cursor row: the mark color, optional commentary and note text, and click handlers that open
 * the chapter, the context menu or a share dialog. The context menu and the bottom sheet buttons
 * handled by mkilledWealt change bookmarks, marks, notes or the clipboard, then restart loader 112
 * to requery the list. showVerseSheet writes the verse state to SharedPreferences, and
 * mkilledWealt reads it back, so showVerseSheet must run first.
 */
package bible.reading.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;

import bible.reading.DeliveMoved;
import bible.reading.BaseActivity;
import bible.reading.HomeActivity;
import bible.reading.R;
import bible.reading.util.BibleContentProvider;
import bible.reading.util.SettingsActivity;
import bible.reading.conficovert.BetheExalt;
import bible.reading.conficovert.TogethBrother;
import bible.reading.ui.HighlightsActivity;
import bible.reading.verse.VerseShareActivity;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapters.VerseCursorAdapter;
import notes.NoteController;

/**
 * Lists the bookmarked verses through loader 112. Each row offers marking, notes, copying and
 * sharing, either from a context menu or from a bottom sheet whose buttons call mkilledWealt.
 */
public class FavoritesActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The open bottom sheet, or null. onPause, onDestroy and the start of mkilledWealt each
     * dismiss it, cancel it and set it to null, so at most one sheet is ever referenced.
     */
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Starts with no cursor. onLoadFinished swaps in each loaded cursor, and onDestroy and
     * onLoaderReset swap it back to null.
     */
    private VerseCursorAdapter adapter;
    /**
     * Parallel to viewIds by index: "texto" binds to the first id, "numero" to the second and
     * "capitulo" to the third. Both arrays must keep the same length and order.
     */
    String[] columnNames = {"texto", "numero", "capitulo"};
    int[] viewIds = {R.id.aposteriChris, R.id.asayingMischi, R.id.jhousesUncirc};
    /**
     * The last cursor taken from the adapter, either in getView or in onContextItemSelected. The
     * context menu reads the "mark" and "libro" columns from it, and onDestroy closes it.
     */
    private Cursor cursor;
    private AppCompatActivity activity;
    private ListView verseList;
    private TextView titleView;
    private ViewGroup rootView;
    private RelativeLayout loadingLayout;
    private int defaultColor;
    /**
     * An integer preference that onResume turns into a font scale factor. Its default comes from a
     * string resource that is parsed as an int, so the resource must hold only digits.
     */
    private int fontSize;
    /**
     * Holder of the row most recently built by getView. onDestroy sets it back to null.
     */
    private VerseCursorAdapter.VerseViewHolder currentHolder;
    /**
     * Becomes true once a note is opened, from the context menu or from the sheet. Only then does
     * onDestroy release NoteController.INSTANCE.
     */
    private boolean isNoteChanged;
    /**
     * List position taken from the "Ver" extra. It stays 0 when there are no extras, and
     * Bundle.getInt also returns 0 when the key is missing. 0 means no initial scroll.
     */
    private int initialVerse;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.absalo_stuff);
        // Writes the shared static startup tab before any other setup. Other screens can read this
        // value.
        DeliveMoved.startupTab = 0;
        activity = this;

        // The window style is applied first, so the action bar setup that follows runs on the
        // styled window.
        settingsStore.applyWindowStyle(activeContext, getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // The inflated header replaces the action bar's own title, which is turned off just
            // above. titleView is assigned only inside this block.
            View headerView = LayoutInflater.from(this).inflate(R.layout.sparrow_embrac, null);
            titleView = headerView.findViewById(R.id.echristHouseh);
            actionBar.setCustomView(headerView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        if (analyticsTracker != null)
            analyticsTracker.logScreenView(this, "Favorites");

        titleView.setText(getResources().getString(R.string.olambsUfhjt));

        // If the "fontSize" preference is unset, the resource default is parsed. A non-numeric
        // resource would throw NumberFormatException here and stop onCreate.
        fontSize = preferences.getInt("fontSize", Integer.parseInt(activeContext.getString(R.string.ajerichIndee)));
        // The "DEFAULT" fallback is the version passed to decode for every row.
        DeliveMoved.appVersion = preferences.getString("ufamilSheph", "DEFAULT");

        // initLoader reuses an existing loader with id 112 if there is one. forceLoad starts the
        // query at once, and the result reaches onLoadFinished on the main thread.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

        // This is the unmarked row background. Both the context menu and mkilledWealt compare
        // row colors against it.
        defaultColor = getResources().getColor(R.color.tbethlRepleni);

        // The activity's content frame. The loading overlay is added to it, and every showMessage
        // call uses it as its anchor view.
        rootView = findViewById(android.R.id.content);

        Bundle dataBundle = getIntent().getExtras();
        if (dataBundle != null) {
            initialVerse = dataBundle.getInt("Ver");
        }

        verseList = findViewById(R.id.qenemieGxehy);
        // Single-choice mode lets a clicked row stay selected, which onItemClick relies on when it
        // calls setSelected.
        verseList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // Loading view, wraps the progressBar and covers the verse list
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.tbethlRepleni));
        ProgressBar progressBar = new ProgressBar(this, null,
                android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        verseList.setEmptyView(progressBar); // loading view

        // The progress bar is a fixed 100 by 100 pixels, not dp, centered in the overlay.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, params);
        // Added last, so the overlay covers the list until onLoadFinished makes it INVISIBLE. It
        // is never removed, only hidden.
        rootView.addView(loadingLayout);

        TextView headerText = new TextView(this);
        headerText.setText(getResources().getString(R.string.olambsUfhjt));
        headerText.setTextSize(34);
        headerText.setTextColor(getResources().getColor(R.color.wbitterlWcgex));
        // Start, top and bottom padding are each 15dp converted to pixels for this screen's
        // density. The end padding is 0.
        headerText.setPadding(settingsStore.dpToPx(activeContext, 15),
                settingsStore.dpToPx(activeContext, 15), 0,
                settingsStore.dpToPx(activeContext, 15));
        headerText.setGravity(Gravity.START);

        // A TextView that has not been attached yet usually has no layout params, so the else
        // branch builds them. A ListView header needs AbsListView.LayoutParams, which is why this
        // type is used.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) headerText.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
        headerText.setLayoutParams(layoutParams);

        // Adding this header shifts every list position by one, which onContextItemSelected and
        // getListItemView rely on. Passing false makes the header itself unselectable.
        verseList.addHeaderView(headerText, null, false);

        // An anonymous subclass whose getView first lets the superclass bind the three columns. It
        // then restyles the row and attaches its listeners. The trailing 0, 0 arguments are passed
        // through to VerseCursorAdapter unchanged.
        adapter = new VerseCursorAdapter(this, R.layout.known_stock, null, columnNames, viewIds, 0, 0) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Points the shared cursor field at the adapter's current cursor. The "mark" and
                // "libro" reads below assume that super.getView has just moved this cursor to the
                // row being built.
                FavoritesActivity.this.cursor = this.getCursor();
                View v = super.getView(position, convertView, parent);

                // The holder is the tag the adapter stored on the row view. onCreateContextMenu
                // and onContextItemSelected read the same tag back from the menu's target view.
                currentHolder = (VerseCursorAdapter.VerseViewHolder) v.getTag();
                TextView verseTextView = currentHolder.verseText;
                TextView verseNumberTextView = currentHolder.verseNumber;
                TextView chapterNumberTextView = currentHolder.chapterNumber;
                TextView bookNameTextView = currentHolder.bookName;
                TextView noteTextView = currentHolder.commentary;
                // The holder's commentary field feeds noteTextView and its note field feeds
                // commentaryView. onCreateContextMenu and onContextItemSelected read the two
                // fields with the same pairing.
                TextView commentaryView = currentHolder.note;
                ImageView menuOption = currentHolder.menuButton;
                ImageView shareImage = currentHolder.shareButton;

                // These are read before the colon is added to the chapter text below, so parseInt
                // sees only the bound digits. Non-numeric text would throw NumberFormatException.
                final String chapterNumber = chapterNumberTextView.getText().toString();
                final String verseNumber = verseNumberTextView.getText().toString();
                // Decoded with the static appVersion that onCreate read from preferences. The
                // result is shown through Html.fromHtml, and it is also passed as-is to the share
                // text builder.
                String verseContent = settingsStore.decode(verseTextView.getText().toString(), DeliveMoved.appVersion);
                String verseMark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                final int chapter_number = Integer.parseInt(chapterNumber);
                final int n_verse = Integer.parseInt(verseNumber);
                int book_id = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // The "libro" column value is mapped once to a book number and once to a display
                // name. The number keys the commentary and note lookups, and the name is used for
                // display, navigation and sharing.
                final int bookNumber = consentManager.getBookNumber(book_id);
                final String book_name = consentManager.getBookName(book_id);
                // The final copy lets the row click listener pass the book id to openChapter and
                // to getChapterCount.
                final int bookIdFinal = book_id;

                verseTextView.setText(Html.fromHtml(verseContent));
                bookNameTextView.setText(book_name);
                chapterNumberTextView.setText(String.format("%s:", chapterNumber));

                // The mark value "0" means unmarked. Any other value is parsed and mapped to a
                // color name and then to a color, so a mark of 3, for example, colors the row with
                // whatever getMarkColorName(3) names.
                int markInt = Integer.parseInt(verseMark);
                if (!verseMark.equals("0")) {
                    v.setBackgroundColor(settingsStore.getColorByName(activeContext, settingsStore.getMarkColorName(markInt)));


                    // Marked rows retint their share and menu icons and their number and name
                    // labels only when the "modType" preference is 2. The default is 1, which
                    // leaves those colors unchanged in this branch.
                    int modo = preferences.getInt("modType", 1);
                    if (modo == 2) {
                        shareImage.setColorFilter(activeContext.getResources().getColor(R.color.oissueFilthi));
                        menuOption.setColorFilter(activeContext.getResources().getColor(R.color.btvqeoAbsal));

                        chapterNumberTextView.setTextColor(activeContext.getResources().getColor(R.color.btvqeoAbsal));
                        verseNumberTextView.setTextColor(activeContext.getResources().getColor(R.color.btvqeoAbsal));
                        bookNameTextView.setTextColor(activeContext.getResources().getColor(R.color.btvqeoAbsal));
                    }
                } else {
                    // Unmarked rows reset the background, both icon tints and all three label
                    // colors. This way a recycled view that last showed a marked verse loses its
                    // mark colors.
                    v.setBackgroundColor(defaultColor);
                    shareImage.setColorFilter(activeContext.getResources().getColor(R.color.nmiklotSubstan));
                    menuOption.setColorFilter(activeContext.getResources().getColor(R.color.wbitterlWcgex));

                    chapterNumberTextView.setTextColor(activeContext.getResources().getColor(R.color.oissueFilthi));
                    verseNumberTextView.setTextColor(activeContext.getResources().getColor(R.color.oissueFilthi));
                    bookNameTextView.setTextColor(activeContext.getResources().getColor(R.color.oissueFilthi));
                }

                // The flag "1" turns commentary on. Otherwise the commentary view is hidden and
                // cleared so a recycled row shows nothing stale.
                if (getResources().getString(R.string.scommiFierc).equals("1")) {
                    // The commentary lookup is keyed by book number, chapter and verse. A null
                    // result hides the view and clears its text.
                    String note = consentManager.getCommentary(bookNumber, chapter_number, n_verse);
                    if (note != null) {
                        noteTextView.setVisibility(View.VISIBLE);
                        noteTextView.setText(Html.fromHtml(note));
                    } else {
                        noteTextView.setVisibility(View.GONE);
                        noteTextView.setText("");
                    }
                } else{
                    noteTextView.setVisibility(View.GONE);
                    noteTextView.setText("");
                }

                // The resource flag "1" turns notes on. Otherwise the note view is
                // hidden.
                if (getResources().getString(R.string.emyikrAbimele).equals("1")) {
                    String commentary = consentManager.getNoteText(bookNumber, chapter_number, n_verse);
                    if (commentary != null) {
                        commentaryView.setVisibility(View.VISIBLE);
                        // Only the part before the first '|' is shown. For example, "my
                        // note|extra" shows "my note", and a note without '|' is shown whole.
                        commentaryView.setText(commentary.split("\\|")[0]);
                    } else {
                        commentaryView.setVisibility(View.GONE);
                        commentaryView.setText("");
                    }
                }else{
                    commentaryView.setVisibility(View.GONE);
                    commentaryView.setText("");
                }

                // Listeners are set again on every getView call, so a recycled row never keeps the
                // handlers of the verse it showed before. A row click opens the chapter at this
                // verse, passing the book's chapter count and 0.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        settingsStore.openChapter(activeContext, book_name, chapter_number, bookIdFinal, n_verse, consentManager.getChapterCount(bookIdFinal), 0);
                    }
                });

                //menu option onclick
                menuOption.setOnClickListener(new View.OnClickListener() {
                    // Opens the same context menu that registerForContextMenu gives a long press
                    // on the row.
                    @Override
                    public void onClick(View view) {
                        openContextMenu(view);// like longOnclic, but works for buttons
                    }
                });

                // fb share onclick
                shareImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Builds the share text for the "FB" target from the row's name, numbers
                        // and decoded content, the same inputs the context menu later reads back
                        // from the row's views.
                        String content = settingsStore.buildShareText(activeContext, "FB", book_name,
                                chapterNumber, verseNumber, verseContent);
                        if (analyticsTracker != null) {
                            analyticsTracker.logEvent(activeContext, "Verse", "Menu", "Facebook");
                        }
                        // The quote carries the verse text, and the link is a store page URL built
                        // from this app's package name, which appears twice, as the id and as the
                        // referrer term.
                        ShareLinkContent shareContent = new ShareLinkContent.Builder()
                                .setQuote(content)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        // The dialog is bound to this activity, so it is shown over the favorites
                        // screen.
                        ShareDialog shareHelper = new ShareDialog(FavoritesActivity.this);
                        shareHelper.show(shareContent);
                    }
                });
                return v;
            }
        };

        verseList.setAdapter(adapter);

        // Long-pressing a row now opens the context menu, and menuOption opens the same menu
        // through openContextMenu. Both paths supply an AdapterContextMenuInfo.
        registerForContextMenu(verseList);

        // A row click is handled by the row's own click listener set in getView. This item
        // listener marks the view selected and requeries loader 112.
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int pos, long id) {
                view.setSelected(true);
                LoaderManager.getInstance(activity).restartLoader(112, null, FavoritesActivity.this);
            }
        });

        // The scroll is posted so that it runs after the list has laid out. setSelection counts
        // the header as position 0, so an extra of 1 scrolls to the first verse.
        if (initialVerse != 0) {
            verseList.post(new Runnable() {
                @Override
                public void run() {
                    verseList.setSelection(initialVerse);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Turns on dividers between the menu's groups.
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.thirty_spoiler, menu);
        MenuItem item1 = menu.findItem(R.id.menu_fav);
        MenuItem item2 = menu.findItem(R.id.menu_store);
        MenuItem item3 = menu.findItem(R.id.menu_video);

        // The store and video items are shown only when their feature flags are on. The favorites
        // item is always hidden, because this screen already lists favorites.
        if (!settingsStore.isFeatureEnabled(activeContext, "str")) {
            item2.setVisible(false);
        }
        if (!settingsStore.isFeatureEnabled(activeContext, "vid")) {
            item3.setVisible(false);
        }

        item1.setVisible(false);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Handle item selection
        int itemId = item.getItemId();

        // Each branch logs its click only when analyticsTracker is non-null, then navigates and
        // returns true to consume the item.
        if (itemId == R.id.menu_home) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Fav menu", "Click", "Home");
            }
            intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_notes) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Fav menu", "Click", "Notes");
            }
            intent = new Intent(this, BetheExalt.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_high) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Fav menu", "Click", "Marked");
            }
            intent = new Intent(this, HighlightsActivity.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_feedback) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Fav menu", "Click", "Feedback");
            }
            // Builds an email with the recipient from a resource and a subject of a resource text
            // plus ": " plus the package name. The "message/rfc822" type limits the chooser to
            // mail-capable apps.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            String[] recipient = {getResources().getString(R.string.jgibeoniLoves)};
            emailIntent.putExtra(Intent.EXTRA_EMAIL, recipient);
            String subject = getResources().getString(R.string.tmorrowStrong) + ": " + getPackageName();
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.poipnShilo)));
            return true;
        } else if (itemId == R.id.menu_settings) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Fav menu", "Click", "Settings");
            }
            intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_ads) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Fav menu", "Click", "Remove ads");
            }
            String key = activeContext.getResources().getString(R.string.jdotedBrutish);
            String sku = activeContext.getResources().getString(R.string.wzmckrEarthen);

            // When either the key or the sku resource is empty, the item still consumes the click
            // but opens nothing.
            if (key.equals("") || sku.equals("")) {
                return true;
            }

            intent = new Intent(this, TogethBrother.class);
            startActivity(intent);

            return true;

        } else if (itemId == R.id.menu_store) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Fav menu", "Click", "Store");
            }
            // Uses the same "str" key as the visibility check in onCreateOptionsMenu. The video
            // branch does the same with "vid".
            settingsStore.openFeature(activeContext, "str");
            return true;

        } else if (itemId == R.id.menu_video) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Fav menu", "Click", "Video");
            }
            settingsStore.openFeature(activeContext, "vid");
            return true;

        } else if (itemId == android.R.id.home) {
            // The up button runs onBackPressed and then also hands the item to the superclass.
            onBackPressed();
            return super.onOptionsItemSelected(item);

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The sheet is dropped when the screen pauses. The verse state it needs is already stored in
     * preferences, so a later mkilledWealt works without it.
     */
    @Override
    public void onPause() {
        // The dialog is dismissed, cancelled and then set to null, so onDestroy and mkilledWealt
        // find nothing left to close.
        super.onPause();
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.dismiss();
            mBottomSheetDialog.cancel();
            mBottomSheetDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The scale is built as text and then parsed. For example, a fontSize of 3 gives "1.3f",
        // which is 1.3, and a fontSize of 12 gives "1.12f", which is 1.12. Two-digit values
        // therefore scale less than 9 does.
        String fontSizePref = "1." + this.fontSize + "f";
        settingsStore.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontSizePref));

        // Clears the "ExtraData" preference on every resume, asynchronously through apply.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ExtraData", "");
        editor.apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is detached from its cursor before the cursor is closed, so no bind runs on
        // a closed cursor.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
        // Closes the cursor last taken from the adapter in getView or in onContextItemSelected.
        if (cursor != null) {
            cursor.close();
        }
        if (verseList != null) {
            verseList.setAdapter(null);
        }
        if (currentHolder != null) {
            currentHolder = null;
        }
        // Releases the note controller only if this screen opened a note during its lifetime.
        if (isNoteChanged) {
            NoteController.INSTANCE.release();
        }
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.dismiss();
            mBottomSheetDialog.cancel();
            mBottomSheetDialog = null;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // One shared menu resource. The code below hides or retitles items according to the
        // pressed row's state.
        inflater.inflate(R.menu.baptize_tabern, menu);

        MenuItem item1 = menu.findItem(R.id.fav);
        MenuItem item2 = menu.findItem(R.id.mark);
        MenuItem item3 = menu.findItem(R.id.whats);
        MenuItem item4 = menu.findItem(R.id.note);
        MenuItem item5 = menu.findItem(R.id.copycom);
        MenuItem item6 = menu.findItem(R.id.listen);

        // The menu is registered on the list, so menuInfo is an AdapterContextMenuInfo. targetView
        // is the row, and its root must be a LinearLayout that carries the holder as its tag.
        AdapterView.AdapterContextMenuInfo menuInfo2 = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout rowLayout = (LinearLayout) menuInfo2.targetView;
        VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) rowLayout.getTag();
        TextView noteTv = holder.commentary;
        TextView commentaryTv = holder.note;
        // The adapter's row id is used as the verse id for the bookmark lookup, and later for
        // toggles and notes.
        String id = String.valueOf(menuInfo2.id);
        String note = String.valueOf(noteTv.getText());
        String commentary = String.valueOf(commentaryTv.getText());

        // The listen item is always hidden on this screen.
        item6.setVisible(false);

        // The copy-commentary item is hidden when the commentary flag is "0". It is also hidden
        // when the row's commentary text is empty or equals a fixed resource text.
        if (getResources().getString(R.string.scommiFierc).equals("0")) {
            item5.setVisible(false);
        }
        if (note.equals("") || note.contentEquals(activeContext.getResources().getText(R.string.dtotterSophere))) {
            item5.setVisible(false);
        }

        if (getResources().getString(R.string.emyikrAbimele).equals("0")) {
            item4.setVisible(false);
        } else {
            // When note text is present and differs from the fixed resource text, the note item
            // gets another title, and an extra item with id 7777 and order 9 is added.
            // onContextItemSelected copies the note text when that item is chosen.
            if (!commentary.equals("") && !commentary.contentEquals(activeContext.getResources().getText(R.string.oirdmsUnclea))) {
                item4.setTitle(getResources().getText(R.string.pmnotiMgeic));
                menu.add(0, 7777, 9, activeContext.getResources().getText(R.string.tfovqxComplai));
            }
        }

        item3.setVisible(settingsStore.isWhatsAppInstalled(activeContext));
        // A bookmarked verse gets the other title for the same favorites item.
        boolean isBookmarked = consentManager.isBookmarked(id);
        if (isBookmarked) {
            item1.setTitle(getResources().getText(R.string.cfreemaInstruc));
        }

        // getView sets each row background with setBackgroundColor, which gives a ColorDrawable. A
        // row still showing defaultColor gets the mark title, and any other color gets the unmark
        // title.
        int colorVerse = ((ColorDrawable) rowLayout.getBackground()).getColor();
        if (colorVerse == defaultColor) {
            item2.setTitle(getResources().getText(R.string.tephraimKgprs));
        } else {
            item2.setTitle(getResources().getText(R.string.pbalaaNathan));
        }
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Positions count the header at 0, so cursor row 0 is position 1. For example,
        // long-pressing the third verse gives position 3 and moves the cursor to row 2.
        int position = info.position;
        cursor = adapter.getCursor();
        cursor.moveToPosition(position - 1);

        if (cursor.getCount() == 0 || cursor == null) {
            return super.onContextItemSelected(item);
        }

        LinearLayout rowLayout = (LinearLayout) info.targetView;
        VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) rowLayout.getTag();

        TextView verseNumberTextView = holder.verseNumber;
        TextView verseTextView = holder.verseText;
        TextView noteTextView = holder.commentary;
        TextView commentaryTv = holder.note;

        TextView chapterNumberTextView = holder.chapterNumber;
        TextView bookNameTextView = holder.bookName;

        // The same adapter row id that onCreateContextMenu used, as a string. The bookmark, mark
        // and note actions all key on it.
        String id = String.valueOf(info.id);
        String verseNumber = String.valueOf(verseNumberTextView.getText());
        // The colon that getView appended is stripped here, so that parseInt works in the mark and
        // image branches. For example, "5:" becomes "5".
        String chapterNumber = String.valueOf(chapterNumberTextView.getText()).replace(":", "");
        String verseContent = String.valueOf(verseTextView.getText());
        String bookName = String.valueOf(bookNameTextView.getText());
        String note = String.valueOf(noteTextView.getText());
        String commentary = String.valueOf(commentaryTv.getText());
        // All three share texts, for the "FB", "Other" and "WA" targets, are built from the row's
        // visible text before the item is dispatched, although each branch uses at most one of
        // them.
        String contentFb = settingsStore.buildShareText(activeContext, "FB", bookName,
                chapterNumber, verseNumber, verseContent);
        String content = settingsStore.buildShareText(activeContext, "Other", bookName,
                chapterNumber, verseNumber, verseContent);
        String contentWa = settingsStore.buildShareText(activeContext, "WA", bookName,
                chapterNumber, verseNumber, verseContent);

        if (item.getItemId() == R.id.fav) {

            // toggleBookmark returns the new state, which picks the message. Restarting loader 112
            // then drops an unbookmarked verse from this list.
            boolean isNowFav = consentManager.toggleBookmark(id);
            if (isNowFav) {
                settingsStore.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.gmanasCarmel)), "SHORT", 1);
            } else {
                settingsStore.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.hrisenAshamed)), "SHORT", 1);
            }
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
            return true;

        } else if (item.getItemId() == R.id.share) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.sazmonSfmu));
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.ovirginsBearer)));
            return true;

        } else if (item.getItemId() == R.id.whats) {
            // The install check is repeated at click time. If no activity handles the intent, the
            // exception is caught and the click does nothing.
            if (settingsStore.isWhatsAppInstalled(activeContext)) {
                try {
                    if (analyticsTracker != null) {
                        analyticsTracker.logEvent(activeContext, "Chapter", "Menu", "Whatsapp");
                    }
                    Intent intentWa = new Intent();
                    intentWa.setAction(Intent.ACTION_SEND);
                    intentWa.setPackage("com.whatsapp");
                    intentWa.putExtra(Intent.EXTRA_TEXT, contentWa);
                    intentWa.setType("text/plain");
                    startActivity(intentWa);
                } catch (android.content.ActivityNotFoundException ex) {
                }
            }
            return true;

        } else if (item.getItemId() == R.id.face) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Chapter", "Menu", "Facebook");
            }
            ShareLinkContent shareContent = new ShareLinkContent.Builder()
                    .setQuote(contentFb)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                    .build();
            ShareDialog shareHelper = new ShareDialog(this);
            shareHelper.show(shareContent);
            return true;

        } else if (item.getItemId() == R.id.note) {
            // The row id must parse as an int. Opening a note sets isNoteChanged, so onDestroy
            // releases the controller.
            NoteController.INSTANCE.openNote(activeContext, Integer.parseInt(id), 1);
            isNoteChanged = true;
            return true;

        } else if (item.getItemId() == R.id.copy) {
            // Copies the "Other" share text. The clipboard label is the app name.
            ClipboardManager clipManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipManager != null) {
                ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), content);
                clipManager.setPrimaryClip(clipData);
                settingsStore.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.dtotterSophere)), "SHORT", 0);
            }
            return true;

        } else if (item.getItemId() == R.id.copycom) {
            // The note variable holds the text of holder.commentary, which is the commentary.
            // Nothing is copied when it is empty.
            if (!note.equals("")) {
                ClipboardManager clipManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipManager != null) {
                    ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), note);
                    clipManager.setPrimaryClip(clipData);
                    settingsStore.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.dtotterSophere)), "SHORT", 0);
                }
            }
            return true;

        } else if (item.getItemId() == 7777) {
            ClipboardManager clipManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipManager != null) {
                ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), commentary);
                clipManager.setPrimaryClip(clipData);
                settingsStore.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.dtotterSophere)), "SHORT", 0);
            }
            return true;

        } else if (item.getItemId() == R.id.mark) {

            // The current row color is captured before any change, so the sheet or the animation
            // starts from what is on screen.
            int colorVerse = ((ColorDrawable) rowLayout.getBackground()).getColor();
            String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
            int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

            // An unmarked row opens the color sheet. A marked row is cleared with mark 0 and
            // animated back to defaultColor over 300 ms.
            if (mark.equals("0")) {
                showVerseSheet(id, position, colorVerse, verseNumber, verseContent, bookName,
                        Integer.parseInt(chapterNumber), bookId);
            } else {
                consentManager.toggleVerseMark(id, 0);
                settingsStore.animateBackground(activeContext, rowLayout, colorVerse, defaultColor, 300, 0);
                settingsStore.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.fbeginnRkcyu)), "SHORT", 3);
            }

            // The loader restarts in both cases. When the sheet is opened, the reload happens
            // before a color is picked, and mkilledWealt restarts the loader again after the pick.
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
            return true;

        } else if (item.getItemId() == R.id.share_as_img) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Chapter", "Menu", "Share with img");
            }
            // The book id comes from the cursor row moved to above, and the chapter count is
            // looked up for it. Verse and chapter numbers are parsed from the row's text.
            int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
            Intent intent = new Intent(activeContext, VerseShareActivity.class);
            int chCount = consentManager.getChapterCount(bookId);
            intent.putExtra("ChapQuant", chCount);
            intent.putExtra("v_text", verseContent);
            intent.putExtra("b_name", bookName);
            intent.putExtra("v_number", Integer.parseInt(verseNumber));
            intent.putExtra("c_number", Integer.parseInt(chapterNumber));
            intent.putExtra("b_id", bookId);
            intent.putExtra("imgBg", settingsStore.getRandomBackgroundId(activeContext));
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            // A time-based action makes each launch intent differ from the ones before it.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
            return true;

        } else {
            return super.onContextItemSelected(item);
        }
    }

    @NonNull
    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection, selection or sort order is given, so every column of the favorites URI is
        // returned. getView needs "mark" and "libro" besides the three bound columns.
        Uri baseUri = BibleContentProvider.getInstance().favoritesUri;
        return new androidx.loader.content.CursorLoader(activeContext, baseUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        // The overlay is hidden on every result, including an empty or closed cursor. A closed or
        // null cursor is not swapped in, so the list keeps its previous rows.
        loadingLayout.setVisibility(View.INVISIBLE);
        if (data != null && !data.isClosed()) {
            adapter.swapCursor(data);
            if (data.getCount() == 0) {
                // An empty result shows a long message. The header still shows above the empty
                // list.
                settingsStore.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.saaronsBeyon)), "LONG", 0);
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull androidx.loader.content.Loader<Cursor> loader) {
        if (adapter != null) {
            // swapCursor returns the previous cursor instead of closing it, so it is closed here.
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void showVerseSheet(final String id, final int position, final int colorVerse, final String verseNumber,
                               final String verseContent, final String bookName, final int chapterNumber, final int bookId) {
        // Posted to the UI thread so it can be called from any thread. On the UI thread, it runs
        // at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The sheet's buttons call mkilledWealt with only the clicked view, so the
                // verse state is handed over through preferences. These keys must match the ones
                // read back in mkilledWealt.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("ver_id_color", id);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", colorVerse);
                editor.putInt("ver_capitulo", chapterNumber);
                editor.putInt("ver_id_libro", bookId);
                editor.putString("asayingMischiber", verseNumber);
                editor.putString("ver_text", verseContent);
                editor.putString("ver_nombre_libro", bookName);
                editor.apply();

                // Devices at LOLLIPOP or later use the second layout, and older ones use the
                // first. Its buttons send their clicks to mkilledWealt.
                int layout = R.layout.sanctif_bring;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    layout = R.layout.pluck_fifteen;
                }

                View contentView = getLayoutInflater().inflate(layout, null);
                mBottomSheetDialog = new BottomSheetDialog(FavoritesActivity.this);
                mBottomSheetDialog.setContentView(contentView);
                // The dialog is created and stored even when the activity is finishing, but it is
                // shown only while the activity is not finishing.
                if (activity != null && !activity.isFinishing()) {
                    mBottomSheetDialog.show();
                }
            }
        });
    }

    /**
     * Handles every button on the bottom sheet, telling them apart by view id. A color button
     * toggles that mark color, and the other buttons bookmark, open a note, copy, share or share
     * as an image.
     */
    public void mkilledWealt(View view) {

        // The sheet is closed first, so every button closes it, including the copy and share
        // buttons.
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.dismiss();
            mBottomSheetDialog.cancel();
            mBottomSheetDialog = null;
        }

        // These are the values showVerseSheet stored. If a key is missing, the defaults are verse
        // id "1", verse "1", position 0, chapter and book 0, and defaultColor as the prior color.
        String verseId = preferences.getString("ver_id_color", "1");
        String n_verse = preferences.getString("asayingMischiber", "1");
        String verseText = preferences.getString("ver_text", "");
        String bookName = preferences.getString("ver_nombre_libro", "");
        int currentPosition = preferences.getInt("ver_position_color", 0);
        int priorColor = preferences.getInt("ver_prior_color", defaultColor);

        int chapter = preferences.getInt("ver_capitulo", 0);
        int book_id = preferences.getInt("ver_id_libro", 0);

        // The stored position counts the header, as in the context menu, and locates the row view
        // to animate.
        View target = settingsStore.getListItemView(currentPosition, verseList);
        String content = settingsStore.buildShareText(activeContext, "Other", bookName,
                String.valueOf(chapter), n_verse, verseText);
        // isMarked starts as true, and markName stays empty for every button that is not a color,
        // so the animation block below runs only for the ten color buttons.
        boolean isMarked = true;

        String markName = "";
        if (view.getId() == R.id.gray) {
            // Each color button passes that color's id to toggleVerseMark, whose return value
            // tells whether the verse is now marked. The color name is kept so the row can be
            // animated to that color.
            isMarked = consentManager.toggleVerseMark(verseId, settingsStore.getColorId("SoftGray"));
            markName = "SoftGray";
        } else if (view.getId() == R.id.blue) {
            isMarked = consentManager.toggleVerseMark(verseId, settingsStore.getColorId("SoftBlue"));
            markName = "SoftBlue";
        } else if (view.getId() == R.id.pink) {
            isMarked = consentManager.toggleVerseMark(verseId, settingsStore.getColorId("SoftPink"));
            markName = "SoftPink";
        } else if (view.getId() == R.id.skyblue) {
            isMarked = consentManager.toggleVerseMark(verseId, settingsStore.getColorId("SoftSkyblue"));
            markName = "SoftSkyblue";
        } else if (view.getId() == R.id.marineblue) {
            isMarked = consentManager.toggleVerseMark(verseId, settingsStore.getColorId("SoftMarineblue"));
            markName = "SoftMarineblue";
        } else if (view.getId() == R.id.yellow) {
            isMarked = consentManager.toggleVerseMark(verseId, settingsStore.getColorId("SoftYellow"));
            markName = "SoftYellow";
        } else if (view.getId() == R.id.orange) {
            isMarked = consentManager.toggleVerseMark(verseId, settingsStore.getColorId("SoftOrange"));
            markName = "SoftOrange";
        } else if (view.getId() == R.id.violet) {
            isMarked = consentManager.toggleVerseMark(verseId, settingsStore.getColorId("SoftViolet"));
            markName = "SoftViolet";
        } else if (view.getId() == R.id.green) {
            isMarked = consentManager.toggleVerseMark(verseId, settingsStore.getColorId("SoftGreen"));
            markName = "SoftGreen";
        } else if (view.getId() == R.id.brown) {
            isMarked = consentManager.toggleVerseMark(verseId, settingsStore.getColorId("SoftBrown"));
            markName = "SoftBrown";
        } else if (view.getId() == R.id.njcfnThresho) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Chapter", "Bottom menu", "Favorites");
            }
            // The same bookmark toggle and messages as the context menu. markName stays empty, so
            // no animation follows.
            isMarked = consentManager.toggleBookmark(verseId);
            if (isMarked) {
                settingsStore.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.gmanasCarmel)), "SHORT", 1);
            } else {
                settingsStore.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.hrisenAshamed)), "SHORT", 1);
            }
        } else if (view.getId() == R.id.bjonathScaffo) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Chapter", "Bottom menu", "Notes");
            }
            // The stored verse id is parsed as an int, and opening the note sets isNoteChanged for
            // onDestroy.
            NoteController.INSTANCE.openNote(activeContext, Integer.parseInt(verseId), 1);
            isNoteChanged = true;
        } else if (view.getId() == R.id.gevzHalf) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Chapter", "Menu", "Copy");
            }
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                // Copies the raw stored verse text. The context menu's copy uses the built share
                // text instead.
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseText);
                clipboardManager.setPrimaryClip(clip);
                settingsStore.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.dtotterSophere)), "SHORT", 0);
            }
        } else if (view.getId() == R.id.sygizeUgrpc) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Chapter", "Menu", "Share");
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.sazmonSfmu));
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.ovirginsBearer)));
        } else if (view.getId() == R.id.smagiciPower) {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(activeContext, "Chapter", "Menu", "Share as img");
            }
            // The stored verse number is parsed, and the stored chapter and book ids are used as
            // ints. With the defaults, that is verse 1, chapter 0 and book 0.
            int backgroundId = settingsStore.getRandomBackgroundId(activeContext);
            Intent intent = new Intent(activeContext, VerseShareActivity.class);
            int chCount = consentManager.getChapterCount(book_id);
            intent.putExtra("ChapQuant", chCount);
            intent.putExtra("v_text", verseText);
            intent.putExtra("b_name", bookName);
            intent.putExtra("v_number", Integer.parseInt(n_verse));
            intent.putExtra("c_number", chapter);
            intent.putExtra("b_id", book_id);
            intent.putExtra("imgBg", backgroundId);
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
        }

        // Only the color buttons animate the verse background
        if (!markName.isEmpty()) {
            // When the verse is now marked, the row animates from the prior color to the mark
            // color over 300 ms and a message is shown. When the toggle removed the mark, the row
            // animates from the mark color back to the prior color.
            if (isMarked) {
                settingsStore.animateBackground(activeContext, target, priorColor, settingsStore.getColorByName(activeContext, markName), 300, 0);
                settingsStore.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.bjpxCity)), "SHORT", 3);
            } else {
                settingsStore.animateBackground(activeContext, target, settingsStore.getColorByName(activeContext, markName), priorColor, 300, 0);
            }
        }
        // Every button marks the clicked view selected and requeries loader 112, so the list shows
        // the new bookmark and mark state.
        view.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, FavoritesActivity.this);
    }
}
