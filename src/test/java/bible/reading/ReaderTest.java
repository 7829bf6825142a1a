/*
 * Tests the reader screen, AccordiShould, and provides helpers that other test classes import
 * statically: app(), prefs(), install(), choose(), fling() and letOtherScreensGo(). install()
 * starts Home once, so the database is copied and bookTotal stored, then drops the intent Home
 * started. open() starts a reader and waits for the list rows its loader fills, and row() reads
 * the VerseViewHolder tag of a visible row. act() drives the long-press menu, and the DeviceTts
 * shadow makes text-to-speech behave as it does on a device for the listening tests.
 */
package bible.reading;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import adapters.VerseCursorAdapter.VerseViewHolder;
import app.bible.storage.BibleDatabaseHelper;
import bible.reading.conficovert.AccordiShould;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;
import java.util.List;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.widget.EditText;
import bible.reading.verse.VerseShareActivity;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The reader: a chapter's verses, moving between chapters, search, listening and the verse actions. */
@Config(qualifiers = "w411dp-h731dp") // a phone screen, which shows a short chapter whole
public class ReaderTest extends AppTestBase {

    static Context app() { return RuntimeEnvironment.getApplication(); }

    /**
     * Uses the same preferences file the app reads, in private mode (0), so tests can both seed
     * state and check it there.
     */
    static SharedPreferences prefs() { return app().getSharedPreferences("BiblePreferences", 0); }

    /** The first screen of a fresh install (already registered for push) copies bible.db; later screens open it. */
    static void install() throws Exception {
        prefs().edit().putString("registration_id", "registered").putInt("appVersion", 1).commit();
        start(HomeActivity.class, null);
        // A positive bookTotal shows that the copy finished and the book list loaded.
        waitFor(() -> prefs().getInt("bookTotal", 0) > 0);
        // Drops the intent Home started, so a test's own nextStarted calls see only its own
        // screens.
        nextStarted();
    }

    static Intent reader(int book, int chap, int quant, String name) {
        // Chap is counted from 1 and ChapQuant is the book's chapter count, which is 2 for every
        // book used here.
        return new Intent(app(), AccordiShould.class).putExtra("Book", book).putExtra("Chap", chap)
                .putExtra("ChapQuant", quant).putExtra("BookName", name);
    }

    static AccordiShould open(Intent i) throws Exception {
        AccordiShould r = start(AccordiShould.class, i);
        ListView list = r.findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() > 0);
        return r;
    }

    static VerseViewHolder row(AccordiShould r, int i) {
        View v = ((ListView) r.findViewById(android.R.id.list)).getChildAt(i);
        // A row that is not drawn yields an empty holder whose views are null, and the waits check
        // for that.
        return v == null ? new VerseViewHolder() : (VerseViewHolder) v.getTag();
    }

    /**
     * A hidden view reads as null, so asserting null checks that a part of the row is not shown.
     */
    static String text(TextView v) { return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null; }

    @Test
    public void showsTheChapterWithItsPartsEachOnItsToggle() throws Exception {
        install();
        // Ver 3 marks the third verse, so row index 2 takes the onowPbjxo background. Genesis 1
        // has five verses.
        AccordiShould r = open(reader(1, 1, 2, "Genesis").putExtra("Ver", 3));
        ListView list = r.findViewById(android.R.id.list);
        assertEquals(5, list.getCount());
        VerseViewHolder first = row(r, 0);
        assertEquals("1", text(first.verseNumber));
        assertTrue(text(first.verseText).startsWith("In the beginning"));
        assertEquals("The Creation", text(first.subheading));
        assertTrue(text(first.commentary).startsWith("Creation. God is named"));
        assertNull(text(first.note));
        assertEquals(r.getResources().getColor(R.color.onowPbjxo), ((ColorDrawable) list.getChildAt(2).getBackground()).getColor());

        // Each toggle flips and stores its own preference, then reloads the rows. Hidden
        // commentary is GONE, while hidden numbers are INVISIBLE and keep their space.
        r.findViewById(R.id.comments).performClick();
        waitFor(() -> row(r, 0).commentary != null && row(r, 0).commentary.getVisibility() == View.GONE);
        assertNull(text(row(r, 0).commentary));
        assertFalse(prefs().getBoolean("showComments", true));
        r.findViewById(R.id.numbers).performClick();
        waitFor(() -> row(r, 0).verseNumber != null && row(r, 0).verseNumber.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, row(r, 0).verseNumber.getVisibility());
        assertFalse(prefs().getBoolean("showNumbers", true));

        // A note saved with these arguments appears under the first verse of Genesis 1 once the
        // reader reopens.
        BibleDatabaseHelper.getInstance(app()).saveNote(10, 1, 1, "Remember this");
        AccordiShould again = open(reader(1, 1, 2, "Genesis"));
        assertEquals("Remember this", text(row(again, 0).note));
        // The comments setting stored as off in the earlier screen still holds in this one.
        assertNull(text(row(again, 0).commentary));
        again.findViewById(R.id.notes).performClick();
        waitFor(() -> row(again, 0).note != null && row(again, 0).note.getVisibility() == View.GONE);
        assertNull(text(row(again, 0).note));
        assertFalse(prefs().getBoolean("showNotes", true));

        // With Daily set to 1, the chosen verse takes the wbitterlWcgex colour, and the last
        // chapter and last book are still saved.
        AccordiShould daily = open(reader(2, 2, 2, "Exodus").putExtra("Ver", 2).putExtra("Daily", 1));
        assertEquals("2", prefs().getString("lastExodus", null));
        assertEquals(2, prefs().getInt("lastBook", 0));
        ListView dl = daily.findViewById(android.R.id.list);
        assertEquals(daily.getResources().getColor(R.color.wbitterlWcgex), ((ColorDrawable) dl.getChildAt(1).getBackground()).getColor());
    }

    @Test
    public void movesBetweenChaptersAndBooksAndSavesTheLastChapter() throws Exception {
        install();
        AccordiShould r = open(reader(1, 1, 2, "Genesis"));
        // Next starts chapter 2 and stores it as Genesis's last chapter before the reader opens.
        r.findViewById(R.id.next).performClick();
        Intent next = nextStarted();
        assertEquals(2, next.getIntExtra("Chap", 0));
        assertEquals("2", prefs().getString("lastGenesis", null));

        AccordiShould last = open(next);
        // A leftward fling on Genesis's last chapter crosses into Exodus chapter 1, carrying
        // Exodus's chapter count.
        fling(last.findViewById(android.R.id.list), 400, 50);
        Intent book = nextStarted();
        assertEquals(2, book.getIntExtra("Book", 0));
        assertEquals(1, book.getIntExtra("Chap", 0));
        assertEquals(2, book.getIntExtra("ChapQuant", 0));
        assertEquals("Exodus", book.getStringExtra("BookName"));

        AccordiShould exodus = open(book);
        // Prev from Exodus 1 goes back to Genesis's last chapter, 2. The rightward fling goes back
        // to book 1 as well.
        exodus.findViewById(R.id.prev).performClick();
        Intent back = nextStarted();
        assertEquals(1, back.getIntExtra("Book", 0));
        assertEquals(2, back.getIntExtra("Chap", 0));
        assertEquals("Genesis", back.getStringExtra("BookName"));
        fling(exodus.findViewById(android.R.id.list), 50, 400);
        assertEquals(1, nextStarted().getIntExtra("Book", 0));

        // r still shows Genesis 1, so Prev has nowhere to go and starts nothing.
        r.findViewById(R.id.prev).performClick();
        assertNull("nothing before the first chapter", nextStarted());

        ((View) r.getSupportActionBar().getCustomView().findViewById(R.id.echristHouseh)).performClick();
        // The title's list offers chapters: item 1 is chapter 2, and choosing it finishes this
        // screen.
        choose(1);
        assertEquals(2, nextStarted().getIntExtra("Chap", 0));
        assertTrue(r.isFinishing());
        exodus.findViewById(R.id.home).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Switching night mode recreates every open screen: those of other tests are let go first and day mode is set back after. */
    static void letOtherScreensGo(boolean dayAgain) {
        ((java.util.Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
        // Setting day mode here with no delegates registered recreates nothing.
        if (dayAgain) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /** Picks an item of the latest (AndroidX) list dialog. */
    static void choose(int item) {
        ListView l = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The adapter's view for the item is passed with the item index as both position and id,
        // which is how a real tap reports it.
        l.performItemClick(l.getAdapter().getView(item, null, l), item, item);
    }

    static void fling(View v, float from, float to) {
        long t = android.os.SystemClock.uptimeMillis();
        // Action codes 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP. x moves from the
        // start through the midpoint to the end at y 100 over 20 ms, so a start greater than the
        // end gives a leftward fling.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, from, 100, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, 2, (from + to) / 2, 100, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, 1, to, 100, 0));
    }

    @Test
    public void textSizeNightModeAndTheExitDialogAfterTenBackPresses() throws Exception {
        install();
        AccordiShould r = open(reader(1, 1, 2, "Genesis").putExtra("Ver", 4));
        // The text-size list: choice 5 stores fontSize 5, finishes the reader and restarts it at
        // the same chapter and verse.
        r.findViewById(R.id.text).performClick();
        choose(5);
        assertEquals(5, prefs().getInt("fontSize", 0));
        Intent again = nextStarted();
        assertEquals(4, again.getIntExtra("Ver", 0));
        assertEquals(1, again.getIntExtra("Chap", 0));
        assertTrue(r.isFinishing());

        AccordiShould n = open(again);
        // Size 5 gives the restarted screen a font scale of 1.5.
        assertEquals(1.5f, n.getResources().getConfiguration().fontScale, 0.001f);
        letOtherScreensGo(false);
        shadowOf(n).clickMenuItem(R.id.menu_night);
        // The condition holds at once, so this only runs the closing idle of the looper.
        waitFor(() -> true);
        assertEquals(2, prefs().getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // startupTab is static on DeliveMoved. It is set to 0 so the check below shows the exit
        // path leaves it unchanged.
        DeliveMoved.startupTab = 0;
        // Nine presses on r and one on x make ten, which shows that the count carries across
        // reader instances; the tenth press shows the exit dialog.
        for (int i = 0; i < 9; i++) r.onBackPressed();
        AccordiShould x = open(reader(1, 1, 2, "Genesis"));
        x.onBackPressed();
        android.app.Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.no).performClick();
        assertEquals(0, DeliveMoved.startupTab);
        // Answering "no" still finishes the reader.
        assertTrue(x.isFinishing());
        letOtherScreensGo(true);
    }

    @Test
    public void searchShowsTheMatchesHighlightedAndClearingRestoresTheChapter() throws Exception {
        install();
        AccordiShould r = open(reader(1, 1, 2, "Genesis"));
        ListView list = r.findViewById(android.R.id.list);
        r.findViewById(R.id.comments).performClick(); // a display toggle installs a new adapter
        waitFor(() -> row(r, 0).commentary != null && row(r, 0).commentary.getVisibility() == View.GONE);
        TextView search = r.findViewById(R.id.hvhuqRaises);
        assertTrue("the bar shows the search as its word", search.isShown() && "Search".contentEquals(search.getText()));
        android.widget.CursorAdapter verses = (android.widget.CursorAdapter) list.getAdapter();
        Cursor chapter = verses.getCursor();
        search.performClick(); // the opened search starts empty, which reloads the chapter
        // Opening search starts with an empty query, so a new cursor for the chapter replaces the
        // old one.
        waitFor(() -> verses.getCursor() != chapter);
        ((TextView) r.findViewById(androidx.appcompat.R.id.search_src_text)).setText("light");
        // "light" matches three verses of Genesis 1, and all three must be drawn before rows are
        // read.
        waitFor(() -> list.getCount() == 3 && list.getChildCount() == 3);
        CharSequence shown = row(r, 0).verseText.getText();
        assertEquals("And God said, Let there be light: and there was light.", shown.toString());
        // One colour span for each of the two occurrences of "light" in the verse.
        assertEquals(2, ((Spanned) shown).getSpans(0, shown.length(), ForegroundColorSpan.class).length);
        // Called directly as the search listener. An empty query restores all five verses.
        r.onQueryTextChange("");
        waitFor(() -> list.getCount() == 5);
        assertEquals(5, list.getCount());
    }

    @Test
    public void searchTakesTheTypedTextAsItIs() throws Exception {
        install();
        // Text with an unmatched parenthesis returns an empty cursor rather than failing, so the
        // query does not treat the typed text as syntax.
        assertEquals(0, BibleDatabaseHelper.getInstance(app()).getHighlightedVerses(1, 1, "light (").getCount());
    }

    /** The engine as on a device: it speaks until stopped and refuses a null text. */
    @Implements(TextToSpeech.class)
    public static class DeviceTts extends ShadowTextToSpeech {
        @Implementation
        protected int speak(CharSequence text, int mode, Bundle params, String id) {
            // Null text returns ERROR, as a device engine does, instead of being recorded as
            // spoken.
            return text == null ? TextToSpeech.ERROR : super.speak(text, mode, params, id);
        }

        @Implementation
        protected boolean isSpeaking() { return !isStopped() && !getSpokenTextList().isEmpty(); }
    }

    @Test
    @Config(shadows = DeviceTts.class)
    public void listensToTheChapterOrOneVerseWithTheVoiceFromTheSettings() throws Exception {
        install();
        // Speed 15 and voice 12 become rate 150 and pitch 120 in the engine parameters. The first
        // field of the voices value names the voice that is picked.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("pref_audio_speed", 15).putInt("pref_audio_voice", 12)
                .putString("pref_audio_voices", "en-us-x-iol;en_US;400;200;false;[a,b]").commit();
        AccordiShould r = open(reader(1, 2, 2, "Genesis"));
        r.findViewById(R.id.sound).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Initialisation is driven by hand, and nothing is spoken until it is.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        // The five entries are the header "Genesis 2", the subheading and the three verses of the
        // chapter.
        assertEquals(5, spoken.size());
        assertEquals("Genesis 2", spoken.get(0));
        assertEquals("The Seventh Day", spoken.get(1));
        assertTrue(spoken.get(2).startsWith("Thus the heavens"));
        assertTrue(spoken.get(4).startsWith("And God blessed the seventh day"));
        assertEquals("en-us-x-iol", shadowOf(tts).getCurrentVoice().getName());
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(150, params.getInt("rate"));
        assertEquals(120, params.getInt("pitch"));

        // A second press while speaking stops the engine.
        r.findViewById(R.id.sound).performClick();
        assertTrue(shadowOf(tts).isStopped());
        // Listening from row 1's menu queues "Genesis 2 2" and then verse 2, after the five
        // earlier entries.
        act(r, R.id.listen, 1);
        assertEquals("Genesis 2 2", shadowOf(tts).getSpokenTextList().get(5));
        assertTrue(shadowOf(tts).getLastSpokenText().startsWith("And on the seventh day"));
    }

    @Test
    @Config(shadows = DeviceTts.class)
    public void aStoppedReadingResumesAtTheVerseAfterTheLastOneRead() throws Exception {
        install();
        AccordiShould r = open(reader(1, 2, 2, "Genesis"));
        r.findViewById(R.id.sound).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        for (String done : new String[]{"Header", "Silence", "Chapter", "Silence"}) // a device's order: the first verse read
            shadowOf(tts).getUtteranceProgressListener().onDone(done);
        r.findViewById(R.id.sound).performClick();
        // Stop, then start again: the first entry of the new queue, index 5, is verse 2, the one
        // after the last verse read.
        r.findViewById(R.id.sound).performClick();
        assertTrue(shadowOf(tts).getSpokenTextList().get(5).startsWith("And on the seventh day"));
    }

    /** Long-presses a verse and picks an item of its context menu; returns the titles it offered. */
    static List<String> act(AccordiShould r, int item, int pos) {
        ((ListView) r.findViewById(android.R.id.list)).getChildAt(pos).performLongClick();
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            MenuItem m = (MenuItem) items.getAdapter().getItem(i);
            titles.add(m.getTitle().toString());
            // All item titles are gathered even after the click. An id that matches no item, such
            // as 0, only collects the titles.
            if (m.getItemId() == item) items.performItemClick(null, i, i);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return titles;
    }

    static int mark(int verseId) {
        Cursor c = BibleDatabaseHelper.getInstance(app()).getVersesByChapter(1, 1);
        // Verse ids are counted from 1 and cursor positions from 0. The mark column reads 0 for an
        // unmarked verse and 6 after yellow.
        c.moveToPosition(verseId - 1);
        return c.getInt(c.getColumnIndexOrThrow("mark"));
    }

    static String clip() {
        // Returns the text of the first item of the primary clip.
        return ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void verseActionsBookmarkMarkCopyAndShare() throws Exception {
        install();
        BibleDatabaseHelper db = BibleDatabaseHelper.getInstance(app());
        AccordiShould r = open(reader(1, 1, 2, "Genesis"));
        ListView list = r.findViewById(android.R.id.list);
        // No WhatsApp is installed, so the menu has no WhatsApp item. The favorite item toggles
        // the bookmark, and on the second press the menu offers "Remove from favorites" first.
        assertFalse(act(r, R.id.fav, 0).contains("Share to WhatsApp"));
        assertTrue(db.isBookmarked("1"));
        assertEquals("Remove from favorites", act(r, R.id.fav, 0).get(0));
        assertFalse(db.isBookmarked("1"));

        // Tapping a verse opens a bottom sheet of colours. Yellow stores mark 6, and after the
        // reload the row is tinted 0xFFFFF59D.
        list.performItemClick(list.getChildAt(1), 1, 2);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.yellow).performClick();
        assertEquals(6, mark(2));
        waitFor(() -> list.getChildCount() == 5 && ((ColorDrawable) list.getChildAt(1).getBackground()).getColor() == 0xFFFFF59D);
        assertTrue(act(r, R.id.mark, 1).contains("Remove mark"));
        assertEquals(0, mark(2));
        act(r, R.id.mark, 2);
        // On the unmarked verse 3, the mark item opens a dialog, and its njcfnThresho button
        // leaves verse 3 bookmarked.
        ShadowDialog.getLatestDialog().findViewById(R.id.njcfnThresho).performClick();
        assertTrue(db.isBookmarked("3"));

        act(r, R.id.copy, 0);
        assertTrue(clip().startsWith("Genesis 1:1\nIn the beginning"));
        act(r, R.id.copycom, 0);
        assertEquals("Creation. God is named as the maker of all that is.", clip());
        act(r, R.id.share, 0);
        // The share intent sits inside a chooser. The text starts with the reference and its
        // subject is sazmonSfmu.
        Intent text = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith("Genesis 1:1\nIn the beginning"));
        assertEquals(app().getString(R.string.sazmonSfmu), text.getStringExtra(Intent.EXTRA_SUBJECT));
        PackageInfo wa = new PackageInfo();
        wa.packageName = "com.whatsapp";
        // Installing a package named com.whatsapp makes the WhatsApp item appear. Its intent
        // targets that package, and the reference in its text is wrapped in asterisks.
        shadowOf(app().getPackageManager()).installPackage(wa);
        act(r, R.id.whats, 0);
        Intent whats = nextStarted();
        assertEquals("com.whatsapp", whats.getPackage());
        assertTrue(whats.getStringExtra(Intent.EXTRA_TEXT).startsWith("*Genesis 1:1*"));
        act(r, R.id.face, 0);
        List<ShareContent> fb = ShareDialog.getShownContent();
        // The last Facebook content shown quotes the verse in double quotes.
        assertTrue(((ShareLinkContent) fb.get(fb.size() - 1)).getQuote().startsWith("\"In the beginning"));
        act(r, R.id.share_as_img, 0);
        Intent img = nextStarted();
        assertEquals(VerseShareActivity.class.getName(), img.getComponent().getClassName());
        assertEquals("Genesis", img.getStringExtra("b_name"));
        assertEquals(1, img.getIntExtra("v_number", 0));
        assertEquals(1, img.getIntExtra("c_number", 0));
        assertEquals(2, img.getIntExtra("ChapQuant", 0));
        assertTrue(img.getStringExtra("v_text").startsWith("In the beginning"));
    }

    @Test
    public void theMarkItemActsOnThePressedVerseWhenTheChapterReloadsMeanwhile() throws Exception {
        install();
        // Verse 2 starts out marked 6.
        BibleDatabaseHelper.getInstance(app()).toggleVerseMark("2", 6);
        AccordiShould r = open(reader(1, 1, 2, "Genesis"));
        ListView list = r.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(3), 3, 4);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.yellow).performClick(); // verse 4 marked; the chapter reloads
        Cursor before = ((android.widget.CursorAdapter) list.getAdapter()).getCursor();
        // The menu is built for verse 2, then the wait lets the reload swap in a new cursor before
        // the mark item is chosen. Verse 2 ending unmarked shows that the press, not the new
        // cursor, decides the verse.
        list.getChildAt(1).performLongClick();
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        waitFor(() -> ((android.widget.CursorAdapter) list.getAdapter()).getCursor() != before);
        for (int i = 0; i < items.getCount(); i++)
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == R.id.mark) items.performItemClick(null, i, i);
        assertEquals(0, mark(2));
    }

    @Test
    public void notesAreAddedEditedAndDeletedAndTheReaderIsTold() throws Exception {
        install();
        BibleDatabaseHelper db = BibleDatabaseHelper.getInstance(app());
        // The controller is kept so that newIntent can hand the intent started by the note dialog
        // back to this same reader.
        ActivityController<AccordiShould> c = Robolectric.buildActivity(AccordiShould.class, reader(1, 1, 2, "Genesis")).setup();
        AccordiShould r = c.get();
        waitFor(() -> ((ListView) r.findViewById(android.R.id.list)).getChildCount() > 0);
        act(r, R.id.note, 0);
        note("In the beginning", DialogInterface.BUTTON_POSITIVE);
        Intent told = nextStarted();
        // From is 1 after a save and 2 after a delete. SINGLE_TOP sends the intent to the reader
        // that is already running.
        assertEquals(1, told.getIntExtra("From", 0));
        assertTrue((told.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertEquals("the reader keeps its chapter", "Genesis 1", told.getStringExtra("BookName") + " " + told.getIntExtra("Chap", 0));
        c.newIntent(told);
        waitFor(() -> "In the beginning".equals(text(row(r, 0).note)));
        assertEquals("In the beginning", text(row(r, 0).note));

        assertTrue(act(r, 7777, 0).contains("Copy note"));
        assertEquals("In the beginning", clip());
        act(r, R.id.note, 0);
        note("Edited", DialogInterface.BUTTON_POSITIVE);
        // The stored text begins with the note followed by a '|' separator.
        assertTrue(db.getNoteText(10, 1, 1).startsWith("Edited|"));
        act(r, R.id.note, 0);
        note(null, DialogInterface.BUTTON_NEUTRAL);
        Intent deleted = nextStarted();
        assertEquals(2, deleted.getIntExtra("From", 0));
        assertNull(db.getNoteText(10, 1, 1));
        c.newIntent(deleted);
        waitFor(() -> text(row(r, 0).note) == null);
        List<String> offered = act(r, 0, 0);
        assertFalse("a deleted note is neither edited nor copied", offered.contains("Edit note") || offered.contains("Copy note"));
        act(r, R.id.note, 1);
        // Saving an empty text stores nothing for verse 2.
        note("", DialogInterface.BUTTON_POSITIVE);
        assertNull("an empty note is not stored", db.getNoteText(10, 1, 2));
    }

    static void note(String text, int button) {
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Null leaves the field untouched, which the delete path relies on.
        if (text != null) edit(d.getWindow().getDecorView()).setText(text);
        d.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static EditText edit(View v) {
        if (v instanceof EditText) return (EditText) v;
        // Depth-first search that returns the first EditText under the view, or null if none
        // exists.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((android.view.ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    @Test
    @Config(shadows = DeviceTts.class)
    public void refusesWhatTheRulesForbid() throws Exception {
        install();
        // John is book 4, the last one, and this is its last chapter.
        AccordiShould r = open(reader(4, 2, 2, "John"));
        r.findViewById(R.id.next).performClick();
        assertNull("nothing after the last chapter of the last book", nextStarted());
        r.findViewById(R.id.notes).performClick();
        // With no notes, the toggle is refused before showNotes is ever written.
        assertFalse("no notes yet: the toggle is refused", prefs().contains("showNotes"));

        r.findViewById(R.id.sound).performClick();
        // A failed initialisation shows the first string of xcitiesAuthor as a toast.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
        String error = r.getResources().getStringArray(R.array.xcitiesAuthor)[0];
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // While a search shows one verse, listening is refused with the same toast, and nothing is
        // spoken.
        r.onQueryTextChange("wine");
        ListView list = r.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() == 1 && list.getChildCount() == 1);
        act(r, R.id.listen, 0);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("no reading aloud while searching", error, ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().isEmpty());
    }
}
