/*
 * Shows the highlighted verses as a list, loaded by a CursorLoader from the provider's highlights
 * URI under loader id 112, with a header row and a progress overlay until data arrives. onCreate
 * builds the toolbar, overlay, header and an anonymous VerseCursorAdapter, then starts the loader;
 * onLoadFinished swaps the cursor into the adapter and hides the overlay. The adapter's getView
 * styles each row from the current cursor row (mark colour, italics, commentary and note lines)
 * and wires the row and button listeners. Long-press and the row menu button open a per-row
 * context menu whose actions read the row's displayed text and the shared cursor field, and
 * bookmark, mark and row-tap actions restart loader 112 to re-query the list.
 */
package bible.reading.ui;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.CursorAdapter;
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
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapters.VerseCursorAdapter;
import bible.reading.DeliveMoved;
import bible.reading.BaseActivity;
import bible.reading.HomeActivity;
import bible.reading.R;
import bible.reading.util.BibleContentProvider;
import bible.reading.util.SettingsActivity;
import bible.reading.activities.FavoritesActivity;
import bible.reading.conficovert.BetheExalt;
import bible.reading.conficovert.TogethBrother;
import bible.reading.verse.VerseShareActivity;
import notes.NoteController;
import com.facebook.share.widget.ShareDialog;

import com.facebook.share.model.ShareLinkContent;

/**
 *
 * Highlighted verses
 *
 */
public class HighlightsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Same object as this, set in onCreate; used as the owner for LoaderManager.getInstance when
	 * restarting the loader.
	 */
	private AppCompatActivity activity;
	// Cursor adapter for the verse list
	private VerseCursorAdapter adapter;
	// top bar title
	private TextView titleView;
	private ListView verseList;
	/**
	 * Background colour of unmarked rows; onCreateContextMenu compares a row's background against
	 * it to choose the mark item's title, so getView must paint unmarked rows with exactly this
	 * value.
	 */
	private int plainRowColor;

	/**
	 * Holder of the row most recently built by getView; onDestroy clears it.
	 */
	private VerseCursorAdapter.VerseViewHolder currentHolder;

	/**
	 * Queried by onCreateLoader and notified by the mark action so observers of this URI re-read.
	 */
	private final Uri contentUri = BibleContentProvider.getInstance().highlightsUri;
	
	/**
	 * List position taken from the "Ver" extra; 0 means no initial scroll.
	 */
	private int initialVerse; 
	/**
	 * Set once the note editor is opened; onDestroy releases NoteController only when it is true.
	 */
	private boolean noteAdded;	
	/**
	 * Overlay added on top of the content root in onCreate and hidden when the first load
	 * finishes.
	 */
	private RelativeLayout loadingLayout;
	private ViewGroup rootView;
	/**
	 * Shared between getView, which points it at the adapter's cursor, and onContextItemSelected,
	 * which positions it on the pressed row; onDestroy closes it.
	 */
	private Cursor cursor;
	/**
	 * Read from preferences in onCreate and turned into a font scale in onResume.
	 */
	private int fontSize;

	
	@Override
	public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {

		// The overlay is hidden on every finished load, even when the delivered cursor is null or
		// closed and the list keeps its old data.
		loadingLayout.setVisibility(View.INVISIBLE);

        // Swap the new cursor in.
        // only swap cursor if it's not closed
		if(data != null && !data.isClosed()){
        	adapter.swapCursor(data);
        	if(data.getCount() == 0){
        	
        		// An empty result leaves the list showing only the header, so a long message tells
        		// the user instead.
        		settingsStore.showMessage(activeContext, rootView, String.valueOf( getResources().getText(R.string.ienlargQyga) ), "LONG",0);
        	}
		}

	}

	/**
	 * The loader id and args are ignored: every call queries all rows and all columns of the
	 * highlights URI in the provider's default order.
	 */
	@Override
	@NonNull
	public  Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns a new CursorLoader for the highlights
	    	return new CursorLoader(activeContext,
					contentUri,
					null,                // No projection, return all columns
					null,            // Selection clause
					null,         		// No selection arguments
					null                 // Default sort order
	            );


	}


	/**
	 * Detaches the cursor from the adapter and closes the one it hands back, so the list holds no
	 * cursor once the loader drops its data.
	 */
	@Override
	public void onLoaderReset(@NonNull Loader<Cursor> loader) {
	    // When the loader is reset, set the adapter's cursor to a null
	    // cursor.
		if(adapter != null) {
			Cursor cursor = adapter.swapCursor(null);
			if (cursor != null) {
				cursor.close();
			}
		}

	}
	
	 @Override 
	 public void onBackPressed() { 
	        super.onBackPressed(); 
	 }

	  @Override 
	  public boolean onContextItemSelected(MenuItem item) { 

		  	// The menu info carries the long-pressed list position, the row's id and its view; the
		  	// menu button path reaches here through openContextMenu on the same registered list.
		  	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();


		    // the list has a header row, so shift the position by one
			int cursorRow = info.position -1;
			// The header occupies list position 0, so position 1 is cursor row 0; the cursor must
			// sit on the pressed row because the share-as-image case reads its "libro" column.
			cursor = adapter.getCursor();
			cursor.moveToPosition(cursorRow);
			
			// With no rows there is nothing to act on, so the item falls through to the default
			// handling.
			if(cursor == null|| cursor.getCount() == 0){
				return super.onContextItemSelected(item);
			}
			
			// get the text view inside the list view
			 LinearLayout itemLayout= ((LinearLayout) info.targetView);
			 // The holder is the tag the adapter put on the row view, so the values below are what
			 // the row currently displays rather than fresh cursor values.
			 VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) itemLayout.getTag();

			 TextView verseNumberView = holder.verseNumber;
			 TextView verseTextView = holder.verseText;


			 TextView commentaryView = holder.commentary;
			 TextView noteView = holder.note;
			 TextView chapterNumberView = holder.chapterNumber;
			 TextView bookNameView = holder.bookName;


			 /*
			  * Get the needed info from the views in done
			  *
			  * */

			 String verse_id = String.valueOf(info.id);
			 // verse_id above is the row id the adapter reports for the pressed row; it keys
			 // bookmarks, marks and notes.
			 String verse_num = String.valueOf(verseNumberView.getText());
			 // getView shows the chapter as "N:", so the colon is stripped to recover the number,
			 // for example "12:" becomes "12".
			 String chapter_n = String.valueOf(chapterNumberView.getText()).replace(":", "");
			 String verse_t = String.valueOf(verseTextView.getText());
			 String bname = String.valueOf(bookNameView.getText());
			 String commentary = String.valueOf(commentaryView.getText());
			 String note = String.valueOf(noteView.getText());
			
			 // Three share texts are built up front, one per target ("FB", "Other", "WA"), because
			 // different cases below need different ones.
			 String verse_FbShareText = settingsStore.buildShareText(activeContext, "FB", bname, chapter_n, verse_num, verse_t);
			 String verse_OtherShareText = settingsStore.buildShareText(activeContext, "Other", bname, chapter_n, verse_num, verse_t);
			 String verse_WaShareText = settingsStore.buildShareText(activeContext, "WA", bname, chapter_n, verse_num, verse_t);

		    switch (item.getItemId()) { 
		    case R.id.fav: 
				// toggleBookmark's result picks which of two messages is shown; the loader is then
				// restarted so the list re-reads.
				if (consentManager.toggleBookmark(verse_id)) {
					settingsStore.showMessage(activeContext, rootView, String.valueOf( getResources().getText(R.string.gmanasCarmel) ), "SHORT",1);

				} else {
					settingsStore.showMessage(activeContext, rootView, String.valueOf( getResources().getText(R.string.hrisenAshamed) ), "SHORT",1);
				}
	    		
	    		LoaderManager.getInstance(activity).restartLoader(112, null, this);
		    		
	        return true; 

	    case R.id.copy: 
			{
				// Copies the "Other" share text labelled with the app name; without a clipboard
				// service nothing is copied and no message appears.
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard != null) {
					ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verse_OtherShareText);
					clipboard.setPrimaryClip(clip);
					settingsStore.showMessage(activeContext, rootView, String.valueOf( getResources().getText(R.string.dtotterSophere) ), "SHORT",0);
				}
			}

	        return true; 
	        
	    case R.id.copycom: 
	    	// With no commentary text there is nothing to copy, and the selection still counts as
	    	// handled.
	    	if(commentary.equals("") ){
				 return true;
			 }
	    	
			{
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard != null) {
					ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), commentary);
					clipboard.setPrimaryClip(clip);
					settingsStore.showMessage(activeContext, rootView, String.valueOf( getResources().getText(R.string.dtotterSophere) ), "SHORT",0);
				}
			}

	        return true; 
	        
	    // 7777 is the id of the item that onCreateContextMenu adds with menu.add when the verse
	    // has a note. The two values must stay equal.
	    case 7777: 
			{
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard != null) {
					// The note text is what getView displayed, which is only the first
					// "|"-separated segment of the stored note.
					ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), note);
					clipboard.setPrimaryClip(clip);
					settingsStore.showMessage(activeContext, rootView, String.valueOf( getResources().getText(R.string.dtotterSophere) ), "SHORT",0);
				}
			}
			
			return true; 
	        
	    case R.id.note: 
	    		// Opens the note editor for this verse id; noteAdded makes onDestroy release
	    		// NoteController later.
	    		NoteController.INSTANCE.openNote(activeContext,Integer.parseInt(verse_id), 3);    		
	    		noteAdded = true;	    		
    	 		return true; 
	    case R.id.mark: 
	    	// After toggling the mark, the URI change is announced and the loader restarted so the
	    	// row's background and the list contents update.
	    	consentManager.toggleVerseMark(verse_id, 0);
	    	settingsStore.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.fbeginnRkcyu)), "SHORT",0);
	    	activeContext.getContentResolver().notifyChange(contentUri, null);
	    	
	    	LoaderManager.getInstance(activity).restartLoader(112, null, this);
	    		
	        return true; 

	    case R.id.share_as_img: 
			if(analyticsTracker != null){
				analyticsTracker.logEvent(activeContext, "Chapter", "Menu", "Share with img");
			}

			// The book id is not shown in the row, so it is read from the cursor row positioned
			// above.
			int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

	    	Intent intent = new Intent(activeContext, VerseShareActivity.class);
			intent.putExtra("ChapQuant", consentManager.getChapterCount(bookId));
			intent.putExtra("v_text",verse_t);
			intent.putExtra("b_name", bname);
			// Verse and chapter numbers are parsed from the displayed text; non-numeric text would
			// throw NumberFormatException here.
			intent.putExtra("v_number", Integer.parseInt(verse_num) );
			intent.putExtra("c_number", Integer.parseInt(chapter_n));
			intent.putExtra("b_id", bookId);
			intent.putExtra("imgBg", settingsStore.getRandomBackgroundId(activeContext));
			intent.putExtra("ref", "Verses");
			intent.putExtra("from", "verse");

			// A time-based action string makes each launch intent differ from the previous one by
			// action.
			intent.setAction(Long.toString(System.currentTimeMillis()));
			startActivity(intent);
			
	    	return true;
	    case R.id.whats: 
    		// Without WhatsApp installed the item does nothing but still counts as handled.
    		if ( settingsStore.isWhatsAppInstalled(activeContext) == false) {
    			return true;
    		}
    		try {

			if(analyticsTracker != null){
				analyticsTracker.logEvent(activeContext, "Chapter", "Menu", "Whatsapp");
			}

    			Intent whatsappIntent = new Intent();
    			whatsappIntent.setAction(Intent.ACTION_SEND);
    			// Restricting the intent to the WhatsApp package means no chooser appears; if no
    			// activity matches, the exception is caught and ignored.
    			whatsappIntent.setPackage("com.whatsapp");
    			whatsappIntent.putExtra(Intent.EXTRA_TEXT, verse_WaShareText);
    			whatsappIntent.setType("text/plain");

    			startActivity(whatsappIntent);
    		} catch (ActivityNotFoundException ex) {

    		}
    		
    		return true;
	    case R.id.face:

			if(analyticsTracker != null){
				analyticsTracker.logEvent(activeContext, "Chapter", "Menu", "Facebook");
			}

    		// The Facebook dialog gets the verse as a quote and a store link built from this app's
    		// package name, with referrer parameters already URL-encoded.
    		ShareLinkContent shareContent = new ShareLinkContent.Builder()
	        .setQuote(verse_FbShareText)
	        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()+"&referrer=" + "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName() ))
	        .build();

	         	ShareDialog shareDialog = new ShareDialog(this);
		    	shareDialog.show(shareContent);
		    	
		    	return true;
	    // Generic text share through a system chooser, using the "Other" share text.
	    case R.id.share: 
			Intent sendIntent = new Intent();
    		sendIntent.setAction(Intent.ACTION_SEND);
    		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.sazmonSfmu));
    		sendIntent.putExtra(Intent.EXTRA_TEXT, verse_OtherShareText);
    		sendIntent.setType("text/plain");
    		startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.ovirginsBearer)));
    	
	        return true; 
	    } 
		// Item ids not matched above go to the default handling.
		return super.onContextItemSelected(item); 
	} 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forth_holines);
		activity = this;

		// The window style is applied right after the layout is set, before the toolbar is
		// configured.
		settingsStore.applyWindowStyle(activeContext, getWindow());
		// use support lib toolbar
		ActionBar actionBar = getSupportActionBar();

		if(actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);

			actionBar.setDisplayShowTitleEnabled(false);

			// The custom toolbar view supplies titleView; it is only created when an action bar
			// exists, yet the title is set on it unconditionally below.
			View toolbarView = LayoutInflater.from(this).inflate(R.layout.sparrow_embrac, null);

			titleView = toolbarView.findViewById(R.id.echristHouseh);
			actionBar.setCustomView(toolbarView);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		
		DeliveMoved.startupTab = 0;

		if(analyticsTracker != null){
			analyticsTracker.logScreenView(this, "Highlighted");
		}
		
		titleView.setText(getResources().getString(R.string.kearnesJonatha));
		
		// The font size preference defaults to a number stored as a resource string, parsed here.
		fontSize = preferences.getInt("fontSize", Integer.parseInt(activeContext.getString(R.string.ajerichIndee)));
		// Stored globally; getView passes it to decode for every verse text.
		DeliveMoved.appVersion = preferences.getString("ufamilSheph", "DEFAULT");
		
		// initLoader alone may reuse existing data; forceLoad starts the query immediately.
		LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
		plainRowColor = getResources().getColor(R.color.tbethlRepleni);

		rootView = findViewById(android.R.id.content);


		Intent i = getIntent();
		Bundle intentExtras = i.getExtras();

		// A missing extras bundle leaves initialVerse at 0, which skips the initial scroll.
		if (intentExtras != null) {
			initialVerse = intentExtras.getInt("Ver", 0);
		}

		verseList = findViewById(R.id.qenemieGxehy);
		verseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Overlay built in code: a centred 100x100 pixel spinner on the plain row colour, added to
		// the content root so it covers the list until onLoadFinished hides it.
		loadingLayout = new RelativeLayout(this);
		loadingLayout.setBackgroundColor(getResources().getColor(R.color.tbethlRepleni));
		ProgressBar loadingScreen = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		loadingScreen.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		loadingScreen.setIndeterminate(true);
		verseList.setEmptyView(loadingScreen);

		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout.addView(loadingScreen,params);

		rootView.addView(loadingLayout);

		TextView headerTitle = new TextView(this);
		headerTitle.setText(getResources().getString(R.string.kearnesJonatha));
		headerTitle.setTextSize(34);
		headerTitle.setTextColor(getResources().getColor(R.color.wbitterlWcgex));
		headerTitle.setPadding(settingsStore.dpToPx(activeContext, 15), settingsStore.dpToPx(activeContext, 15), 0 , settingsStore.dpToPx(activeContext, 15));
		headerTitle.setGravity(Gravity.START);
		// A freshly built TextView normally has no layout params, so the else branch creates the
		// AbsListView params that list header views need.
		AbsListView.LayoutParams headerLayoutParams = (AbsListView.LayoutParams) headerTitle.getLayoutParams ();
		if (headerLayoutParams != null) {
			headerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			headerLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			headerLayoutParams = new AbsListView.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		headerTitle.setLayoutParams (headerLayoutParams);
		// Passing false makes the header unselectable; it still takes list position 0, which is
		// why context menu and scroll positions are offset by one.
		verseList.addHeaderView(headerTitle, null, false);
		
		// The adapter starts with no cursor and receives one in onLoadFinished; fromColumns and
		// toViews pair by index to bind the base text, and the content observer flag lets it react
		// to URI changes.
		adapter = 
				new VerseCursorAdapter(this, R.layout.known_stock, null,
					    fromColumns, toViews, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 1){
			
	           @Override
	           public View getView(int position, View convertView, ViewGroup parent) {
	            // CursorAdapter.getView moves its cursor to this position before binding, so every
	            // cursor read below refers to this row.
	            View v = super.getView(position, convertView, parent);

					 currentHolder = (VerseCursorAdapter.VerseViewHolder) v.getTag();

					 cursor = getCursor();


					 TextView verse = currentHolder.verseText;
					 TextView verse_num = currentHolder.verseNumber;

					 TextView display_chap_num = currentHolder.chapterNumber;
					 TextView bname = currentHolder.bookName;

					 TextView comNote = currentHolder.commentary;
						TextView comList = currentHolder.note;

					 ImageView arrow_menu = currentHolder.menuButton;
					 ImageView fbShare = currentHolder.shareButton;

					 String bible_chap_num = display_chap_num.getText().toString();
					 String bible_verse_num = verse_num.getText().toString();
					 final String bible_verse = verse.getText().toString();

					 String updated_verse = settingsStore.decode(bible_verse, DeliveMoved.appVersion);

					 final String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
					 String bis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
					 // These parse the freshly bound chapter and verse numbers, before the chapter
					 // view is rewritten as "N:" below.
					 int chap_num = Integer.parseInt(bible_chap_num);
					 int v_num = Integer.parseInt(bible_verse_num);

					 String book_id = cursor.getString(cursor.getColumnIndexOrThrow("libro"));

					 int book_id_int = Integer.parseInt(book_id);

					 // Two book values are derived: bookNumber keys the commentary and note
					 // lookups, while the plain id is used for navigation and chapter counts.
					 final int bookNumber = consentManager.getBookNumber((book_id_int));

					 final String book_name = consentManager.getBookName(book_id_int);


					 verse.setText(Html.fromHtml(updated_verse));
					 bname.setText(book_name);
					 display_chap_num.setText(String.format("%s:", bible_chap_num));


					 // rows with a mark get the mark's colour
					 if(!mark.equals("0")){
						// A mark value other than "0" selects a colour by name; with the "modType"
						// preference at 2, icons and labels get contrasting colours as well.
						v.setBackgroundColor(settingsStore.getColorByName(activeContext, settingsStore.getMarkColorName(Integer.parseInt(mark))));
						if(preferences.getInt("modType", 1)==2){
							fbShare.setColorFilter(activeContext.getResources().getColor(R.color.oissueFilthi));
							arrow_menu.setColorFilter(activeContext.getResources().getColor(R.color.btvqeoAbsal));
							display_chap_num.setTextColor(activeContext.getResources().getColor(R.color.btvqeoAbsal));
							verse_num.setTextColor(activeContext.getResources().getColor(R.color.btvqeoAbsal));
							bname.setTextColor(activeContext.getResources().getColor(R.color.btvqeoAbsal));
						}
					}else{
						// Unmarked rows must use plainRowColor exactly, since the context menu
						// decides the mark title by comparing against it.
						v.setBackgroundColor(plainRowColor);
						fbShare.setColorFilter(activeContext.getResources().getColor(R.color.nmiklotSubstan));
						arrow_menu.setColorFilter(activeContext.getResources().getColor(R.color.wbitterlWcgex));
						display_chap_num.setTextColor(activeContext.getResources().getColor(R.color.oissueFilthi));
						verse_num.setTextColor(activeContext.getResources().getColor(R.color.oissueFilthi));
						bname.setTextColor(activeContext.getResources().getColor(R.color.oissueFilthi));
					}


					// A "bis" value of "1" renders the verse in italics; any other value renders
					// it normal.
					verse.setTypeface(null, (bis.equals("1"))? Typeface.ITALIC : Typeface.NORMAL);
					 /*
					 * Commentaries notes stuff
					 * */
					 String note_show = getResources().getString(R.string.scommiFierc);
					 // Commentary shows only when the resource flag is "1" and a commentary
					 // exists; otherwise the view is hidden and its text cleared, which the
					 // context menu reads as no commentary.
					 if (note_show.equals("1") ) {

						 String verse_note;
						 if ((verse_note = consentManager.getCommentary(bookNumber, chap_num, v_num)) != null) {
							 comNote.setVisibility(View.VISIBLE);
							 comNote.setText(Html.fromHtml(verse_note));
						 } else {
							 comNote.setVisibility(View.GONE);
							 comNote.setText("");
						 }

					 } else {
						 comNote.setVisibility(View.GONE);
						 comNote.setText("");
					 }
					 /*
						 * Commentaries comments stuff
						 * */

					 String comment_show = getResources().getString(R.string.emyikrAbimele);
					 if (comment_show.equals("1")) {
						 String comment;
						 if ((comment = consentManager.getNoteText(bookNumber, chap_num, v_num)) != null) {
							 // Only the first segment before "|" is shown, for example
							 // "Title|body" shows "Title"; a note without "|" shows whole.
							 String[] segments = comment.split("\\|");
							 comList.setVisibility(View.VISIBLE);
							 comList.setText(segments[0]);
						 } else {
							 comList.setVisibility(View.GONE);
							 comList.setText("");
						 }
					 } else {
						 comList.setVisibility(View.GONE);
						 comList.setText("");
					 }

					 // Final copies let the anonymous listeners below capture this row's values.
					 final int verseNum = v_num;
					 final int chapterNum = chap_num;
					 final int bookIdNum = book_id_int;
					 final String bookName = book_name;
					 final String verseNumber = bible_verse_num;
					 final String chapterNumber = bible_chap_num;
					 final String verseText = updated_verse;

					 /*
						 * Go to coresponding chapter;
						 * */
					 v.setOnClickListener(new View.OnClickListener() {
						 @Override
						 public void onClick(View arg0) {

							 // Tapping a row opens its chapter positioned at this verse, passing
							 // the book's chapter count.
							 settingsStore.openChapter(activeContext, bookName, chapterNum, bookIdNum, verseNum, consentManager.getChapterCount(bookIdNum), 0);


						 }
					 });

					 arrow_menu.setOnClickListener(new View.OnClickListener() {
						 @Override
						 public void onClick(View v) {
							 // The row's menu button opens the same context menu as a long press,
							 // since the list is registered for it.
							 openContextMenu(v);

						 }
					 });

					 fbShare.setOnClickListener(new View.OnClickListener() {
						 @Override
						 public void onClick(View v) {
							 // Builds the Facebook text from the decoded verse text rather than
							 // the raw cursor text.
							 String verse_FbShareText = settingsStore.buildShareText(activeContext, "FB", bookName, chapterNumber, verseNumber, verseText);
							 if(analyticsTracker != null){
								 analyticsTracker.logEvent(activeContext, "Verse", "Menu", "Facebook");
							 }

							 ShareLinkContent content = new ShareLinkContent.Builder()
									 .setQuote(verse_FbShareText)
									 .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()+"&referrer=" + "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName() ))
									 .build();

							 ShareDialog shareDialog = new ShareDialog(HighlightsActivity.this);
							 shareDialog.show(content);



						 }
					 });

					 return v;
	 
	        }
	    };
	    
	    // Bind to our new adapter.
	    verseList.setAdapter(adapter);
	    // Long-pressing a row now calls onCreateContextMenu and then onContextItemSelected.
	    registerForContextMenu(verseList);
	    
		// Tapping a row outside its own click listener marks it selected and restarts the loader.
		verseList.setOnItemClickListener(new DrawerItemClickListener());    
		
		if (initialVerse != 0) {
			// Posting defers the scroll until the list has been laid out; the position counts the
			// header, so "Ver" 3 lands on cursor row 2.
			verseList.post(new Runnable() {
				
				@Override
				public void run() {
					verseList.setSelection(initialVerse);						
				}
			});
		}
			
	}
	

	 @Override
	    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	        // Builds the per-row menu from the row's displayed text, its row id and its background
	        // colour.
	        super.onCreateContextMenu(menu, v, menuInfo);
		 
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.baptize_tabern, menu);
		 
	        MenuItem fav_item = menu.findItem(R.id.fav);
	        MenuItem mark_item = menu.findItem(R.id.mark);
	        MenuItem whats_item = menu.findItem(R.id.whats);
	        MenuItem insert_note_item = menu.findItem(R.id.note);
	        MenuItem copy_commentary_item = menu.findItem(R.id.copycom);
	        MenuItem listen_item = menu.findItem(R.id.listen);
	      	        
	    	// get the text view inside the list view
		    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		    LinearLayout itemLayout = ((LinearLayout) info.targetView);

			VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) itemLayout.getTag();

			 TextView commentaryView = holder.commentary;
			 TextView noteView = holder.note;

			 String verse_id = String.valueOf(info.id);

			 String commentary = String.valueOf(commentaryView.getText());

			 String note = String.valueOf(noteView.getText());
			 // The listen item is always hidden on this screen.
			 listen_item.setVisible(false);
			 // Copy-commentary is hidden when the commentary resource flag is "0", and again below
			 // when the row shows no commentary.
			 if( getResources().getString(R.string.scommiFierc).equals("0")){
				 copy_commentary_item.setVisible(false);
			 }
			 // Copy is hidden when the commentary view is empty or shows this resource text.
			 if(commentary.equals("") || commentary.contentEquals(activeContext.getResources().getText(R.string.dtotterSophere))){
				 copy_commentary_item.setVisible(false); 
			 }
			 if( getResources().getString(R.string.emyikrAbimele).equals("0")){
				 insert_note_item.setVisible(false); 
			 }else if (!note.equals("") && !note.contentEquals(this.activeContext.getResources().getText(R.string.oirdmsUnclea))){
					 insert_note_item.setTitle(getResources().getText(R.string.pmnotiMgeic));
					 menu.add(0, 7777, 9, activeContext.getResources().getText(R.string.tfovqxComplai));
			 }
	                    
			 //if whatsapp is available offer to button to share on whatsapp
			 
			 whats_item.setVisible(settingsStore.isWhatsAppInstalled(activeContext));
			 
			 //check if the verse is in favorites
			 if (consentManager.isBookmarked(verse_id)) {
				 // A bookmarked verse gets the alternate title for the favourite item.
				 fav_item.setTitle(getResources().getText(R.string.cfreemaInstruc));
			 }

			 // getView sets the background with setBackgroundColor, which makes it a
			 // ColorDrawable; a colour equal to plainRowColor means the row is unmarked.
			 if(((ColorDrawable)itemLayout.getBackground()).getColor()==plainRowColor){
				 mark_item.setTitle((getResources().getText(R.string.tephraimKgprs)));
			 }else{
				 mark_item.setTitle((getResources().getText(R.string.pbalaaNathan)));
			 }
	         
	    }

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Group dividers show between item groups; the store and video items are hidden when
			// their feature is disabled, and the highlights item is always hidden here.
			MenuCompat.setGroupDividerEnabled(menu, true);
			getMenuInflater().inflate(R.menu.thirty_spoiler, menu);
			MenuItem highlights_item = menu.findItem(R.id.menu_high);
			MenuItem stor_item = menu.findItem(R.id.menu_store);
			MenuItem video_item = menu.findItem(R.id.menu_video);


			if (!settingsStore.isFeatureEnabled(activeContext, "str")) {
				stor_item.setVisible(false);
			}

			if (!settingsStore.isFeatureEnabled(activeContext, "vid")) {
				video_item.setVisible(false);
			}

			highlights_item.setVisible(false);
			return true;
		}
	    
		/**
		 * Handles plain item clicks on the list: the row is marked selected and loader 112
		 * restarted.
		 */
		private class DrawerItemClickListener implements ListView.OnItemClickListener {	  
		    @Override
		    public void onItemClick(AdapterView parent, View view, int position, long id) {
		    	view.setSelected(true);
		    	LoaderManager.getInstance(activity).restartLoader(112, null, HighlightsActivity.this);
		    }	
		}
		
    @Override
    public void onDestroy() {
		// Cleanup detaches the adapter's cursor, closes the shared cursor field, detaches the
		// adapter from the list and drops the cached holder.
		super.onDestroy();
		if(adapter != null) {
			adapter.swapCursor(null);
		}
		if(cursor != null){
			cursor.close();
		}
		if(verseList != null){
			verseList.setAdapter(null);
		}
		if(currentHolder != null){
			currentHolder = null;
		}

	    // NoteController is released only if a note was opened from this screen.
	    if (noteAdded) {
	    	NoteController.INSTANCE.release();
	    }
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch logs an analytics event when a tracker exists, then starts the matching
        // screen or action and reports the item as handled.
        int id = item.getItemId();
        Intent intent;
		if (id == R.id.menu_fav) {


			if(analyticsTracker != null){
				analyticsTracker.logEvent(activeContext, "High menu", "Click", "Favorites");
			}
			intent = new Intent(this, FavoritesActivity.class);
			startActivity(intent);
			return true;
		} else if (id == R.id.menu_notes) {


			if(analyticsTracker != null){
				analyticsTracker.logEvent(activeContext, "High menu", "Click", "Notes");
			}
			intent = new Intent(this, BetheExalt.class);
			startActivity(intent);

			return true;
		} else if (id == R.id.menu_home) {


			if(analyticsTracker != null){
				analyticsTracker.logEvent(activeContext, "High menu", "Click", "Home");
			}

			intent = new Intent(this, HomeActivity.class);
			startActivity(intent);

			return true;
		} else if (id == R.id.menu_feedback) {
			if(analyticsTracker != null){
				analyticsTracker.logEvent(activeContext, "High menu", "Click", "Feedback");
			}
			// Feedback opens an email chooser addressed from a resource string, with the package
			// name in the subject.
			Intent Email = new Intent(Intent.ACTION_SEND);
			Email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.jgibeoniLoves)});
			Email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.tmorrowStrong) + ": " + getPackageName());
			Email.setType("message/rfc822");
			startActivity(Intent.createChooser(Email, getResources().getString(R.string.poipnShilo) ));
			return true;

		} else if (id == R.id.menu_settings) {


			if(analyticsTracker != null){
				analyticsTracker.logEvent(activeContext, "High menu", "Click", "Settings");
			}
			intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			return true;

		} else if (id == R.id.menu_store) {
			if(analyticsTracker != null){
				analyticsTracker.logEvent(activeContext, "High menu", "Click", "Store");
			}
			settingsStore.openFeature(activeContext, "str");

			return true;

		} else if (id == R.id.menu_video) {
			if(analyticsTracker != null){
				analyticsTracker.logEvent(activeContext, "High menu", "Click", "Video");
			}
			settingsStore.openFeature(activeContext, "vid");

			return true;
		}else if (id == R.id.menu_ads) {

			if(analyticsTracker != null){
				analyticsTracker.logEvent(activeContext, "High menu", "Click", "Remove ads");
			}
			// If either of two configuration strings is empty, the remove-ads screen is not opened
			// but the item still counts as handled.
			if(activeContext.getResources().getString(R.string.jdotedBrutish).equals("")
					|| activeContext.getResources().getString(R.string.wzmckrEarthen).equals("")) {
				return true;
			}
			intent = new Intent(this, TogethBrother.class);
			startActivity(intent);
			return true;

		} else if (id == android.R.id.home) {
			// The up arrow behaves like back, then the default handling also runs.
			this.onBackPressed();
			return super.onOptionsItemSelected(item);

		}
        return super.onOptionsItemSelected(item);
    }

    
	@Override
	public void onPause() {		
		super.onPause();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		

        // apply the saved font size as a scale factor
        String scaledSize = "1." + fontSize + "f";
        settingsStore.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(scaledSize));
        
        // Clears the "ExtraData" preference on every resume.
        preferences.edit().putString("ExtraData", "").apply();
	}
		
	@Override
	public void onStop() {
		super.onStop();
	}    
	
    /**
     * Cursor columns bound by index to the view ids in toViews; getView parses the number and
     * chapter text as integers, so those columns must hold numbers.
     */
    String[] fromColumns = {"texto", "numero", "capitulo"};
    int[] toViews = {R.id.aposteriChris, R.id.asayingMischi, R.id.jhousesUncirc};
}
