/*
 * A read-only content provider that answers queries on bible.reading URIs with cursors from
 * BibleDatabaseHelper. The UriMatcher maps each path to a code, and query switches on that code to
 * pick a helper call. Book lists are split into old and new ranges by an id read from a string
 * resource on every query. Insert, update, delete and getType do nothing, so only query yields
 * data.
 */
package bible.reading.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import app.bible.storage.BibleDatabaseHelper;
import bible.reading.DeliveMoved;
import bible.reading.R;

public class BibleContentProvider extends ContentProvider {
    private static BibleContentProvider instance;

    /**
     * This class never calls onCreate on instances made here. Their dbHelper stays null, so query
     * returns null until onCreate runs.
     */
    public static synchronized BibleContentProvider getInstance() {
        if (instance == null) {
            instance = new BibleContentProvider();
        }
        return instance;
    }

    BibleDatabaseHelper dbHelper;

    public BibleContentProvider(){

    }


    public static int lastOldBookId;
    /**
     * These Uri fields mirror the paths registered with uriMatcher below. A new path needs an
     * entry in both places and a case in query.
     */
    public final Uri booksUri= Uri.parse("content://bible.reading/books");
    public final Uri chaptersUri= Uri.parse("content://bible.reading/chaps");
    public final Uri versesUri= Uri.parse("content://bible.reading/vers");
    public final Uri favoritesUri= Uri.parse("content://bible.reading/favs");
    public final Uri notesUri= Uri.parse("content://bible.reading/nots");
    public final Uri highlightsUri= Uri.parse("content://bible.reading/high");
    public final Uri booksOldUri= Uri.parse("content://bible.reading/books_old");
    public final Uri booksNewUri= Uri.parse("content://bible.reading/books_new");

    private final static int BOOKS = 1;
    private final static int CHAPS = 2;
    private final static int VERSES = 3;
    private final static int FAVORITES = 4;
    private final static int NOTES = 5;
    private final static int BOOKS_OLD = 6;
    private final static int BOOKS_NEW = 7;
    private final static int HIGHLIGHTS = 8;

    private final UriMatcher uriMatcher;
    {
        // Built in an instance initializer, so every instance, including ones from getInstance,
        // has the matcher before query is called.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("bible.reading", "books", BOOKS);
        uriMatcher.addURI("bible.reading", "chaps", CHAPS);
        uriMatcher.addURI("bible.reading", "vers", VERSES);
        uriMatcher.addURI("bible.reading", "favs", FAVORITES);
        uriMatcher.addURI("bible.reading", "nots", NOTES);
        uriMatcher.addURI("bible.reading", "high", HIGHLIGHTS);
        uriMatcher.addURI("bible.reading", "books_old", BOOKS_OLD);
        uriMatcher.addURI("bible.reading", "books_new", BOOKS_NEW);
    }

    @Override
    public boolean onCreate() {
        dbHelper = BibleDatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        final int uriType = uriMatcher.match(uri);
        // Re-read on every query and stored in a static field. The old and new book ranges meet at
        // this id: with lastOldBookId 10, BOOKS_OLD asks for 0–10 and BOOKS_NEW for 11–100.
        lastOldBookId=  Integer.parseInt(DeliveMoved.getAppContext().getString(R.string.zhorebPekod));
        Cursor c=null;
        // With no dbHelper, or with a URI that matches no path (UriMatcher.NO_MATCH), c stays null
        // and the caller gets a null cursor.
        if (dbHelper != null){
            if (!dbHelper.isOpen())  dbHelper.openDatabase();

            switch (uriType){
                case BOOKS:
                    // The fixed range 0 to 100 returns the old and new books together.
                    c= dbHelper.getBooksInRange(0,100);
                    break;
                case CHAPS:
                    // Numeric arguments arrive in sortOrder and selection instead of
                    // selectionArgs. Each must parse as an int, or Integer.parseInt throws
                    // NumberFormatException.
                    c =  dbHelper.getChapters(Integer.parseInt(sortOrder));
                    break;
                case VERSES:
                    c =  dbHelper.getVersesByChapter(Integer.parseInt(sortOrder),Integer.parseInt(selection));
                    break;
                case FAVORITES:
                    c = dbHelper.getBookmarkedVerses();
                    break;
                case NOTES:
                    c = dbHelper.getNotesCursor();
                    break;
                case BOOKS_OLD:
                    c= dbHelper.getBooksInRange(0,lastOldBookId);
                    break;
                case BOOKS_NEW:
                    c= dbHelper.getBooksInRange(lastOldBookId+1,100);
                    break;
                case HIGHLIGHTS:
                    c= dbHelper.getMarkedVerses();
                    break;
            }
        }

        return c;
    }



    @Override
    public String getType(Uri uri) {

        return null;

    }

    /**
     * Writes are ignored: insert returns no URI, and delete and update report zero rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
