/*
 * Manages a SQLite Bible database kept at a fixed app-data path. The file is copied from the
 * bundled asset on first run, and a "bless" table is filled from an SQL asset script. Read methods
 * query the versiculos, libros, notas, cabezales and comentarios tables and return cursors or
 * values, passing stored text through utils.decode keyed by DeliveMoved.appVersion. Book lookups
 * are memoized in SharedPreferences under per-book keys. openDatabase and closeDatabase share a
 * reference count on the single db handle, and prepareDatabase must run before readers, which
 * mostly use db without opening it. Each write (bookmark, mark, note, bless counter) runs in its
 * own transaction.
 */
package app.bible.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import bible.reading.DeliveMoved;
import bible.reading.R;
import bible.reading.util.AnalyticsTracker;
import bible.reading.util.AppHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class BibleDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Lazily created by getInstance and shared by every caller afterwards.
	 */
	private static BibleDatabaseHelper instance;
	private final AppHelper utils = AppHelper.INSTANCE;
	private final AnalyticsTracker logger = AnalyticsTracker.INSTANCE;
	/**
	 * The one handle all queries use; null until openDatabase succeeds, so methods that don't
	 * check it need an earlier openDatabase call.
	 */
	private SQLiteDatabase db;
	/**
	 * Counts outstanding openDatabase calls. The file is opened only on the 0 to 1 step and closed
	 * only on the 1 to 0 step.
	 */
	private AtomicInteger openCount = new AtomicInteger();
	private Context context;
	private SharedPreferences prefs;
	/**
	 * Cached copy of the "isUpgraded" preference. Several methods reread it because the background
	 * task may have changed it since construction.
	 */
	private boolean upgraded;
    /**
     * Returns true only when the file exists as a regular file and SQLiteDatabase.openDatabase
     * returned a handle. It then sets the locale, enables locking and sets user version 1 before
     * closing the handle. An open failure is logged and leaves tmpDB null, so the result is false.
     */
    private boolean checkDatabaseFile()  {
		SQLiteDatabase tmpDB = null;
		try {
			File dbFile = new File("data/data/bible.reading/databases/bible.db");
			if (dbFile.exists() && !dbFile.isDirectory()) {
				String DATABASE_PATH = "data/data/bible.reading/databases/bible.db";
				tmpDB = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
				tmpDB.setLocale(Locale.getDefault());
				tmpDB.setLockingEnabled(true);
				tmpDB.setVersion(1);
			} else {
				return false;
			}
		} catch (SQLiteException e) {
			logger.logEvent(context, "DB Helper", "Db exists?", "Error: " + e);
		}
		if (tmpDB != null)
			tmpDB.close();
		return tmpDB != null;
	}
	
	/**
	 * Builds no schema here: tables come from the copied asset file and from applyBlessSql, and
	 * the file is opened by path in openDatabase.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int i, int i1) {
	}
	
	/**
	 * synchronized so concurrent first calls create only one instance; later calls ignore their
	 * context argument.
	 */
	public static synchronized BibleDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new BibleDatabaseHelper(context);
		}
		return instance;
	}
	
	public BibleDatabaseHelper(Context context) {
		super(context, "bible.db", null, 1);
		this.context = context;
		prefs = utils.getPreferences(context);
		upgraded = prefs.getBoolean("isUpgraded", false);
		// DeliveMoved.appVersion is the key handed to every utils.decode call below, so the helper
		// must be constructed before any read that decodes text.
		DeliveMoved.appVersion = prefs.getString("ufamilSheph", "DEFAULT");
		File f = context.getDatabasePath("bible.db");
		if (f != null)
			String.valueOf(f);
	}
	
	/**
	 * Runs at most once per install, guarded by the "isUpgraded" preference. openDatabase and
	 * closeDatabase are paired here, so the reference count ends where it started.
	 */
	private void applyBlessSql() {
		upgraded = prefs.getBoolean("isUpgraded", false);
		if (!upgraded) {
			try {
				openDatabase();
				// Non-exclusive mode lets other connections keep reading under WAL while the
				// script runs.
				db.beginTransactionNonExclusive();
				db.execSQL(
						"CREATE TABLE IF NOT EXISTS bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);");
				// Each line of bless.sql is executed as a separate statement, so the asset must
				// hold one complete statement per line.
				String data = readStream(context.getResources().getAssets().open("bless.sql"));
				Scanner scanner = new Scanner(data);
				while (scanner.hasNextLine()) {
					String command = scanner.nextLine();
					db.execSQL(command);
				}
				scanner.close();
			} catch (IOException e) {
				logger.logEvent(context, "DB Helper", "Add update", "Error: " + e);
				e.printStackTrace();
			} finally {
				// The finally block commits and records isUpgraded even after an IOException, so
				// the script is not attempted again.
				db.setTransactionSuccessful();
				db.endTransaction();
				closeDatabase();
				prefs.edit().putBoolean("isUpgraded", true).apply();
			}
		}
	}
	
	/**
	 * Reads the whole stream as UTF-8 text in 2048-char chunks. The input stream is closed in
	 * finally, whether or not reading fails.
	 */
	private static String readStream(InputStream is) throws IOException {
		StringWriter sw = new StringWriter();
		char[] buffer = new char[2048];
		try {
			Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			
			while ((n = reader.read(buffer)) != -1) {
				sw.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}
		return sw.toString();
	}
	
	/**
	 * Overwrites the database file with the bundled asset in 1 KB chunks. An IOException is
	 * logged, then rethrown as an Error, so a failed copy ends the background task instead of
	 * being swallowed.
	 */
	private void copyDatabaseFromAssets() {
		try {
			InputStream input = context.getAssets().open("bible.db");
			String outFile = "data/data/bible.reading/databases/bible.db";
			OutputStream output = new FileOutputStream(outFile);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = input.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
			output.flush();
			output.close();
			input.close();
		} catch (IOException e) {
			logger.logEvent(context, "DB Helper", "Copy db file", "Error: " + e);
			throw new Error("Problem copying database from resource file: " + e.getMessage());
		}
	}
	
	/**
	 * Takes the decoded verses of one chapter and wraps every case-insensitive match of query in a
	 * coloured span. Only verses whose text changed are returned. book is matched against
	 * versiculos.libro directly, with no getBookId lookup.
	 */
	public Cursor getHighlightedVerses(int book, int chapter, String query) {
		// Masking with 0x00ffffff drops the alpha byte, so the hex string is RGB only: 0xFFFFEB3B
		// becomes 0x00FFEB3B and prints as "ffeb3b".
		int fgcolorint = ContextCompat.getColor(context, R.color.searchHighlightText) & 0x00ffffff;
		int bgcolorint = ContextCompat.getColor(context, R.color.searchHighlightBackground) & 0x00ffffff;
		String font = Integer.toHexString(fgcolorint);
		String background = Integer.toHexString(bgcolorint);
		
		MatrixCursor cursor = new MatrixCursor(
				new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"});
		Cursor mCursor = getVersesByChapter(book, chapter);
		if (mCursor != null) {
			int count = 0;
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				String verse = mCursor.getString(mCursor.getColumnIndexOrThrow("texto"));
				// The query is quoted into a case-insensitive regular expression, so regex
				// metacharacters in it match themselves. $0 reinserts the matched text, which keeps
				// its original casing.
				String newVerse =
						verse.replaceAll("(?i)" + Pattern.quote(query), "<span style='background-color: #" + background + "'><font color='#" + font + "'>$0</font></span>");
				int id = mCursor.getInt(mCursor.getColumnIndexOrThrow("_id"));
				int number = mCursor.getInt(mCursor.getColumnIndexOrThrow("numero"));
				int chap = mCursor.getInt(mCursor.getColumnIndexOrThrow("capitulo"));
				int libro = mCursor.getInt(mCursor.getColumnIndexOrThrow("libro"));
				int bis = mCursor.getInt(mCursor.getColumnIndexOrThrow("bis"));
				int mark = mCursor.getInt(mCursor.getColumnIndexOrThrow("mark"));
				// A verse is kept only if the replacement altered it, which means at least one
				// match was found.
				if (!newVerse.equals(verse)) {
					cursor.addRow(new Object[]{id, number, chap, libro, newVerse, bis, mark});
					count++;
				}
				mCursor.moveToNext();
			}
			// When nothing matched, the caller receives a closed, empty cursor.
			if (count == 0)
				cursor.close();
		}
		return cursor;
	}
	
	/**
	 * Converts the book number to a libros._id through getBookId, which is cached, then selects
	 * the single verse. The cursor is left on its first row, and it is empty if no verse matches.
	 */
	public Cursor getVerseCursor(int bookNumber, int chapter, int verse) {
		int bookId = getBookId(bookNumber);
		String[] verseFields =
				new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
		
		Cursor cursor = db.query("versiculos", verseFields,
				"libro = " + bookId + " AND capitulo = " + chapter + " AND numero = " + verse, null,
				null, null, null);
		
		if (cursor != null) {
			cursor.moveToFirst();
		}
		
		return cursor;
	}
	
	/**
	 * Takes the fast path when the database file opens and the bless upgrade is recorded.
	 * Otherwise InitTask copies the file or runs the upgrade off the main thread, then sets the
	 * same flags.
	 */
	public void prepareDatabase() {
		if (checkDatabaseFile() && upgraded) {
			prefs.edit().putBoolean("gglorioShina", true)
					.apply();
			DeliveMoved.offlineMode = true;
		} else
			new InitTask(this).execute();
	}
	
	/**
	 * Flips the mark based on isVerseMarked: an unmarked verse gets colorId, and a marked one gets
	 * "0". Returns the new state.
	 */
	public boolean toggleVerseMark(String verseId, int colorId) {
		boolean isMarked;
		ContentValues values = new ContentValues();
		if (!isVerseMarked(verseId)) {
			values.put("mark", colorId);
			isMarked = true;
		} else {
			isMarked = false;
			values.put("mark", "0");
		}
		try {
			db.beginTransaction();
			db.update("versiculos", values, "_id = ?", new String[]{verseId});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return isMarked;
	}
	
	/**
	 * Joins each note, in _id order, to its verse through getVerseCursor and adds the note text
	 * and a parenthesised formatted date. texto is copied as stored, without utils.decode.
	 */
	public Cursor getNotesCursor() {
		MatrixCursor mCursor = new MatrixCursor(
				new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark", "notas",
						"date"});
		Cursor mNotesCursor;
		final String[] verse = new String[]{"_id", "book_number", "chapter", "verse", "text", "date"};
		mNotesCursor = db.query("notas", verse, null, null, null, null, "_id");
		Cursor vCursor = null;
		if (mNotesCursor != null) {
			mNotesCursor.moveToFirst();
			while (mNotesCursor.isAfterLast() == false) {
				int book = mNotesCursor.getInt(mNotesCursor.getColumnIndexOrThrow("book_number"));
				int chapter = mNotesCursor.getInt(mNotesCursor.getColumnIndexOrThrow("chapter"));
				int verseNumber = mNotesCursor.getInt(mNotesCursor.getColumnIndexOrThrow("verse"));
				vCursor = getVerseCursor(book, chapter, verseNumber);
				int id = vCursor.getInt(vCursor.getColumnIndexOrThrow("_id"));
				int number = vCursor.getInt(vCursor.getColumnIndexOrThrow("numero"));
				int chapt = vCursor.getInt(vCursor.getColumnIndexOrThrow("capitulo"));
				int libro = vCursor.getInt(vCursor.getColumnIndexOrThrow("libro"));
				String text = vCursor.getString(vCursor.getColumnIndexOrThrow("texto"));
				int bis = vCursor.getInt(vCursor.getColumnIndexOrThrow("bis"));
				int mark = vCursor.getInt(vCursor.getColumnIndexOrThrow("mark"));
				// Closed right after reading so each loop pass leaves only one verse cursor open.
				vCursor.close();
				String date = mNotesCursor.getString(mNotesCursor.getColumnIndexOrThrow("date"));
				String pubDate = "(" + utils.formatDate(date) + ")";
				String notatext = mNotesCursor.getString(mNotesCursor.getColumnIndexOrThrow("text"));
				mCursor.addRow(
						new Object[]{id, number, chapt, libro, text, bis, mark, notatext, pubDate});
				mNotesCursor.moveToNext();
			}
			mNotesCursor.close();
		}
		if (vCursor != null)
			vCursor.close();
		return mCursor;
	}
	
	/**
	 * Returns the decoded book name for a book number, cached under "epunishNativit_" plus the
	 * number. A miss with no row is not cached, so the query runs again next time. openDatabase
	 * here is not followed by closeDatabase, so the handle stays open afterwards.
	 */
	public String getBookNameByNumber(int bookNumber) {
		String vNombre = prefs.getString("epunishNativit_" + bookNumber, null);
		if (vNombre == null) {
			if (db == null || !db.isOpen()) {
				openDatabase();
			}
			
			if (db != null && db.isOpen()) {
				Cursor cursor = db.rawQuery(
						"SELECT nombre FROM libros WHERE book_number = " + bookNumber, null);
				
				if (cursor != null && cursor.moveToFirst()) {
					vNombre = cursor.getString(0);
					vNombre = utils.decode(vNombre, DeliveMoved.appVersion);
					prefs.edit()
							.putString("epunishNativit_" + bookNumber, vNombre).apply();
				}
				
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return vNombre;
	}
	
	/**
	 * True only when the bis column reads as the text "1"; a missing row gives false.
	 */
	public boolean isBookmarked(String versicleId) {
		final String[] projection = {"bis"};
		final String whereClause = "_id = ?";
		final String[] whereArgs = {versicleId};
		
		Cursor cursor = db.query("versiculos", projection, whereClause, whereArgs, null, null, null);
		boolean isBookmarked = cursor != null && cursor.moveToFirst() && cursor.getString(
				0).equals("1");
		
		if (cursor != null) {
			cursor.close();
		}
		
		return isBookmarked;
	}
	
	public boolean isOpen() {
		return db != null && db.isOpen();
	}
	
	/**
	 * Maps a book number to its libros._id, cached under "gtwelftQuiet_". 0 means "not cached", so
	 * a missing book is queried again on every call and returned as 0.
	 */
	public int getBookId(int bookNumber) {
		int vBook = prefs.getInt("gtwelftQuiet_" + bookNumber, 0);
		if (vBook == 0) {
			if (db == null || !db.isOpen()) {
				openDatabase();
			}
			
			if (db != null && db.isOpen()) {
				Cursor cursor = db.rawQuery(
						"SELECT _id FROM libros WHERE book_number = " + bookNumber, null);
				
				if (cursor != null && cursor.moveToFirst()) {
					vBook = cursor.getInt(0);
					prefs.edit()
							.putInt("gtwelftQuiet_" + bookNumber, vBook).apply();
				}
				
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return vBook;
	}
	
	/**
	 * Same caching pattern as getBookNameByNumber, but keyed by libros._id under "hdescenLiver_".
	 */
	public String getBookName(int bookId) {
		String vNombre = prefs.getString("hdescenLiver_" + bookId, null);
		if (vNombre == null) {
			if (db == null || !db.isOpen()) {
				openDatabase();
			}
			
			if (db != null && db.isOpen()) {
				Cursor cursor = db.rawQuery("SELECT nombre FROM libros WHERE _id = " + bookId,
						null);
				
				if (cursor != null && cursor.moveToFirst()) {
					vNombre = cursor.getString(0);
					vNombre = utils.decode(vNombre, DeliveMoved.appVersion);
					prefs.edit()
							.putString("hdescenLiver_" + bookId, vNombre).apply();
				}
				
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return vNombre;
	}
	
	@Override
	public synchronized void close() {
		if (db != null) {
			db.close();
		}
		super.close();
	}
	
	/**
	 * Looks the name up in sqlite_master; DISTINCT collapses the table and its indexes to one row,
	 * so any count above zero means the table exists.
	 */
	public boolean tableExists(SQLiteDatabase checkDB, String tableName) {
		Cursor cursor = checkDB.rawQuery(
				"select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'",
				null);
		if (cursor != null) {
			int count = cursor.getCount();
			cursor.close();
			if (count > 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Removes the note row by _id; an id with no row deletes nothing.
	 */
	public void deleteNote(int noteId) {
		try {
			db.beginTransaction();
			db.delete("notas", "_id = " + noteId, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Creates cabezales if it is missing, so the select cannot fail on a database without that
	 * table. Returns null when no subheading matches.
	 */
	public String getSubheading(int bookNumber, int chapter, int verse) {
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number int(11) NOT NULL, chapter int(11) NOT NULL, verse int(11) NOT NULL, subheading text NOT NULL);");
		String query = "SELECT subheading FROM cabezales WHERE book_number = " + bookNumber +
				" AND chapter = " + chapter + " AND verse = " + verse;
		
		Cursor cursor = db.rawQuery(query, null);
		String vSubheading = null;
		
		if (cursor != null && cursor.moveToFirst()) {
			vSubheading = cursor.getString(0);
			vSubheading = utils.decode(vSubheading, DeliveMoved.appVersion);
		}
		
		if (cursor != null) {
			cursor.close();
		}
		
		return vSubheading;
	}
	
	/**
	 * Copies every verse of a chapter into a MatrixCursor with texto decoded, then closes the
	 * source cursor. The caller therefore owns only the in-memory copy. bookNumber is compared to
	 * versiculos.libro as given, and rows keep SQLite's order because there is no ORDER BY.
	 */
	public Cursor getVersesByChapter(int bookNumber, int chapter) {
		prefs = utils.getPreferences(context);
		MatrixCursor cursor =
				new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis",
						"mark"});
		
		String[] projection = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
		Cursor originalCursor;
		
		originalCursor = db.query("versiculos", projection,
				"libro = " + bookNumber + " AND capitulo = " + chapter, null, null, null, null);
		
		if (originalCursor != null) {
			originalCursor.moveToFirst();
			while (!originalCursor.isAfterLast()) {
				String encodedText =
						originalCursor.getString(originalCursor.getColumnIndexOrThrow("texto"));
				String decodedText = utils.decode(encodedText, DeliveMoved.appVersion);
				
				int id = originalCursor.getInt(originalCursor.getColumnIndexOrThrow("_id"));
				int number = originalCursor.getInt(originalCursor.getColumnIndexOrThrow("numero"));
				int chapterColumn =
						originalCursor.getInt(originalCursor.getColumnIndexOrThrow("capitulo"));
				int libro = originalCursor.getInt(originalCursor.getColumnIndexOrThrow("libro"));
				int bis = originalCursor.getInt(originalCursor.getColumnIndexOrThrow("bis"));
				int mark = originalCursor.getInt(originalCursor.getColumnIndexOrThrow("mark"));
				
				cursor.addRow(
						new Object[]{id, number, chapterColumn, libro, decodedText, bis, mark});
				
				originalCursor.moveToNext();
			}
			
			originalCursor.close();
		}
		
		return cursor;
	}
	
	/**
	 * Example: two calls raise the count to 2 and open the file once; one closeDatabase brings it
	 * to 1 and the file stays open; a second closes it. On failure the count is still incremented
	 * and db keeps its previous value.
	 */
	public void openDatabase() {
		// Only the first concurrent user opens the database
		if (openCount.incrementAndGet() == 1) {
			try {
				final String DATABASE_PATH = "data/data/bible.reading/databases/bible.db";
				db = SQLiteDatabase.openDatabase(DATABASE_PATH, null,
						SQLiteDatabase.OPEN_READWRITE);
				// WAL journaling lets reads proceed while another connection writes.
				db.execSQL("PRAGMA journal_mode=WAL;");
			} catch (SQLiteException e) {
				logger.logEvent(context, "DB Helper", "Open db", "Error: " + e);
			}
		}
	}
	
	/**
	 * Upserts one note per book, chapter and verse. findNoteId returning 0 means an insert;
	 * otherwise that row is updated. The date is stamped as "yyyy-MM-dd HH:mm:ss" in the default
	 * locale.
	 */
	public void saveNote(int bookNumber, int chapter, int verse, String noteText) {
		SimpleDateFormat dateFormat =
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		
		int existingNoteId = findNoteId(bookNumber, chapter, verse);
		
		ContentValues values = new ContentValues();
		values.put("book_number", bookNumber);
		values.put("chapter", chapter);
		values.put("verse", verse);
		values.put("text", noteText);
		values.put("date", dateFormat.format(date));
		try {
			if (existingNoteId == 0) {
				db.beginTransaction();
				db.insert("notas", null, values);
				db.setTransactionSuccessful();
			} else {
				db.beginTransaction();
				db.update("notas", values, "_id = " + existingNoteId, null);
				db.setTransactionSuccessful();
			}
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Counts distinct capitulo values for libro = bookNumber and caches the result under
	 * "nsnaresTncm_". A book with no verses gives 0, which is never treated as cached.
	 */
	public int getChapterCount(int bookNumber) {
		int vCapitulo = prefs.getInt("nsnaresTncm_" + bookNumber, 0);
		if (vCapitulo == 0) {
			if (db == null || !db.isOpen()) {
				openDatabase();
			}
			
			if (db != null && db.isOpen()) {
				Cursor cursor = db.rawQuery(
						"SELECT count(DISTINCT capitulo) FROM versiculos WHERE libro = " +
								bookNumber, null);
				
				if (cursor != null && cursor.moveToFirst()) {
					vCapitulo = cursor.getInt(0);
					prefs.edit()
							.putInt("nsnaresTncm_" + bookNumber, vCapitulo)
							.apply();
				}
				
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return vCapitulo;
	}
	
	/**
	 * Returns undecoded rows with bis = 1, positioned on the first row; the caller must close the
	 * cursor.
	 */
	public Cursor getBookmarkedVerses() {
		final String[] versicleFields = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
		final String versicleSelection = "bis = 1";
		Cursor cVers = db.query("versiculos", versicleFields, versicleSelection, null, null, null, null);
		
		if (cVers != null) {
			cVers.moveToFirst();
		}
		
		return cVers;
	}
	
	/**
	 * Returns the _id of the first matching note, or 0 when there is none; saveNote relies on 0
	 * meaning "absent".
	 */
	public int findNoteId(int bookNumber, int chapter, int verse) {
		Cursor cursor = db.rawQuery(
				"SELECT _id FROM notas WHERE book_number = " + bookNumber +
						" AND chapter = " + chapter + " AND verse = " + verse, null);
		int noteId = 0;
		if (cursor != null && cursor.moveToFirst()) {
			noteId = cursor.getInt(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return noteId;
	}
	
	/**
	 * BETWEEN is inclusive, so start 1 and end 5 yields ids 1 to 5. Returns null when the database
	 * cannot be opened.
	 */
	public Cursor getBooksInRange(int start, int end) {
		String[] bookFields = {"_id", "nombre"};
		if (db == null || !db.isOpen()) {
			openDatabase();
		}
		Cursor cBook = null;
		if (db != null && db.isOpen()) {
			cBook = db.query("libros", bookFields, "_id BETWEEN " + start + " AND " + end,
					null, null, null, null);
			if (cBook != null) {
				cBook.moveToFirst();
			}
		}
		return cBook;
	}
	
	/**
	 * Unlike the other verse queries, this projection omits the mark column.
	 */
	public Cursor getVerseById(int verseId) {
		String[] verseFields = {"_id", "numero", "capitulo", "libro", "texto", "bis"};
		Cursor cVers = db.query("versiculos", verseFields, "_id = " + verseId, null, null, null,
				null);
		
		if (cVers != null) {
			cVers.moveToFirst();
		}
		
		return cVers;
	}
	
	/**
	 * True when the mark column is anything other than the text "0"; a missing row gives false.
	 */
	public boolean isVerseMarked(String versicleId) {
		final String[] projection = {"mark"};
		final String whereClause = "_id = ?";
		final String[] whereArgs = {versicleId};
		
		Cursor cursor = db.query("versiculos", projection, whereClause, whereArgs, null, null, null);
		boolean isMarked = cursor != null && cursor.moveToFirst() && !cursor.getString(
				0).equals("0");
		
		if (cursor != null) {
			cursor.close();
		}
		
		return isMarked;
	}
	
	/**
	 * Returns every verse with a non-zero mark, undecoded and positioned on the first row.
	 */
	public Cursor getMarkedVerses() {
		final String[] verseFields = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
		final String versicleSelection = "mark != 0";
		Cursor cVers = db.query("versiculos", verseFields, versicleSelection, null, null, null,
				null);
		
		if (cVers != null) {
			cVers.moveToFirst();
		}
		
		return cVers;
	}
	
	/**
	 * Picks a bless row with the lowest sent count, choosing at random among ties, and returns its
	 * verse as number, libro, chapter, book name and decoded text. It then increments sent so that
	 * row drops behind the others. Example: with sent values 0, 0 and 2, one of the zeros is
	 * picked and becomes 1.
	 */
	public ArrayList<String> getBlessing() {
		ArrayList<String> blessing = new ArrayList<>();
		upgraded = prefs.getBoolean("isUpgraded", false);
		if (db != null) {
			if (upgraded && tableExists(db, "bless")) {
				try {
					Cursor cBless =
							db.rawQuery("SELECT * FROM bless ORDER BY sent ASC, RANDOM() ASC LIMIT 1", null);
					Cursor cursor = null;
					if (cBless != null && cBless.moveToFirst()) {
						// Columns are read by position, following the CREATE TABLE order: 0 id, 1
						// book, 2 chapter, 3 verse, 4 sent. The book is treated as a book number
						// and mapped through getBookId.
						cursor = getVerseCursor(cBless.getInt(1), cBless.getInt(2), cBless.getInt(3));
						if (cursor != null && cursor.moveToFirst()) {
							blessing.add(cursor.getString(cursor.getColumnIndexOrThrow("numero")));
							blessing.add(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
							blessing.add(cursor.getString(cursor.getColumnIndexOrThrow("capitulo")));
							blessing.add(
									getBookName(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")))));
							blessing.add(utils.decode(
									cursor.getString(cursor.getColumnIndexOrThrow("texto")),
									DeliveMoved.appVersion));
							ContentValues values = new ContentValues();
							int sent = cBless.getInt(4);
							sent = sent + 1;
							values.put("sent", sent);
							String whereClause = "id=?";
							String[] whereArgs = {String.valueOf(cBless.getInt(0))};
							try {
								db.beginTransaction();
								db.update("bless", values, whereClause, whereArgs);
								db.setTransactionSuccessful();
							} finally {
								db.endTransaction();
							}
						}
					}
					if (cursor != null) {
						cursor.close();
					}
					if (cBless != null) {
						cBless.close();
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				// Retry with another random entry, bounded by a global counter
				if (blessing.isEmpty()) {
					// The counter is global and is not reset here. From 0, failures raise it to 1
					// through 9 and each one retries; the tenth failure stops, so there are at
					// most nine retries over its lifetime.
					DeliveMoved.blessingRetryCount++;
					if (DeliveMoved.blessingRetryCount < 10) {
						blessing = getBlessing();
					}
				}
	
			} else if (!tableExists(db, "bless")) {
				applyBlessSql();
			}
		}
		return blessing;
	}
	
	/**
	 * Reverse of getBookId: maps libros._id to its book number, cached under "vportiAffli_", with
	 * 0 treated as "not cached".
	 */
	public int getBookNumber(int bookId) {
		int bookNumber = prefs.getInt("vportiAffli_" + bookId, 0);
		
		if (bookNumber == 0) {
			if (db == null || !db.isOpen()) {
				openDatabase();
			}
			
			if (db != null && db.isOpen()) {
				Cursor cursor =
						db.rawQuery("SELECT book_number FROM libros WHERE _id = " + bookId, null);
				if (cursor != null && cursor.moveToFirst()) {
					bookNumber = cursor.getInt(0);
					prefs.edit()
							.putInt("vportiAffli_" + bookId, bookNumber).apply();
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		return bookNumber;
	}
	
	/**
	 * Returns 0 when db is null; it does not open the database itself.
	 */
	public int getBookCount() {
		int totalBooks = 0;
		if (db != null) {
			Cursor cursor = db.rawQuery("SELECT count(DISTINCT _id) FROM libros", null);
			if (cursor != null && cursor.moveToFirst()) {
				totalBooks = cursor.getInt(0);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return totalBooks;
	}
	
	/**
	 * Closes the file only when the last matching openDatabase caller releases it.
	 */
	public void closeDatabase() {
		if (openCount.decrementAndGet() == 0) {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Grouping by capitulo yields one row per chapter. The _id comes from whichever row SQLite
	 * picks within each group.
	 */
	public Cursor getChapters(int bookNumber) {
		String[] chapterFields = {"_id", "capitulo"};
		
		Cursor cursor;
		cursor = db.query("versiculos", chapterFields, "libro = " + bookNumber, null, "capitulo", null, null, null);
		
		if (cursor != null) {
			cursor.moveToFirst();
		}
		
		return cursor;
	}
	
	/**
	 * Same pattern as toggleVerseMark, but it flips bis between "1" and "0" and returns the new
	 * state.
	 */
	public boolean toggleBookmark(String verseId) {
		boolean isBookmarked;
		ContentValues values = new ContentValues();
		if (!isBookmarked(verseId)) {
			values.put("bis", "1");
			isBookmarked = true;
		} else {
			isBookmarked = false;
			values.put("bis", "0");
		}
		try {
			db.beginTransaction();
			db.update("versiculos", values, "_id = ?", new String[]{verseId});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return isBookmarked;
	}
	
	/**
	 * Packs the first matching note as text|date|_id; for example, text "Amen" with id 7 gives
	 * "Amen|" + date + "|7". Returns null when there is no note.
	 */
	public String getNoteText(int bookNumber, int chapter, int verse) {
		Cursor cursor = db.rawQuery(
				"SELECT _id,text,date FROM notas WHERE book_number = " + bookNumber +
						" AND chapter = " + chapter + " AND verse = " + verse, null);
		
		String noteText = null;
		if (cursor != null && cursor.moveToFirst()) {
			noteText = cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		
		return noteText;
	}
	
	/**
	 * Matches only the starting chapter and verse columns. Returns null when the comentarios table
	 * is absent or no row matches.
	 */
	public String getCommentary(int book, int chapter, int verse) {
		String commentary = null;
		if (tableExists(db, "comentarios")) {
			String query = "SELECT text FROM comentarios WHERE book_number = " + book +
					" AND chapter_number_from = " + chapter + " AND verse_number_from = " + verse;
			Cursor cursor = db.rawQuery(query, null);
			
			if (cursor != null && cursor.moveToFirst()) {
				commentary = cursor.getString(0);
				commentary = utils.decode(commentary, DeliveMoved.appVersion);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return commentary;
	}
	
	/**
	 * Inner class, so it reads and writes the outer helper's prefs and db fields directly.
	 */
	private class InitTask extends AsyncTask<Void, Void, Void> {
		InitTask(BibleDatabaseHelper helper) {
			WeakReference<BibleDatabaseHelper> weakHelper = new WeakReference<>(helper);
		}
		
		@Override
		protected Void doInBackground(Void... voids) {
			// A missing or unopenable file is replaced by the asset copy and marked as upgraded,
			// so applyBlessSql is skipped later; an existing file gets the bless script instead.
			if (!checkDatabaseFile()) {
				copyDatabaseFromAssets();
				prefs.edit().putBoolean("isUpgraded", true)
						.apply();
			} else {
				applyBlessSql();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			prefs.edit().putBoolean("gglorioShina", true)
					.apply();
			DeliveMoved.offlineMode = true;
			int bookNumber = prefs.getInt("bookTotal", 0);
			if (bookNumber == 0) {
				openDatabase();
				prefs.edit().putInt("bookTotal", getBookCount())
						.apply();
				closeDatabase();
			}
		}
	}
}
