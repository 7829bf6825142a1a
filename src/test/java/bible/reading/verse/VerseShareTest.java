/*
 * Tests VerseShareActivity, which shows one verse over a background and shares it as text or as a
 * JPEG. The verse comes from the Intent extras when "from" is "daily" or "verse", and from the
 * shipped rotation when no extras are given. After a call, refresh pulls the next rotation entry.
 * installDatabase and BLESS are public so the daily verse and toolbar tests can prepare the same
 * data and check picks against the same list. Clicking the reference or the verse text starts the
 * reader AccordiShould with book, chapter, verse and chapter count.
 */
package bible.reading.verse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import bible.reading.AppTestBase;
import bible.reading.R;
import bible.reading.conficovert.AccordiShould;
import bible.reading.util.AppHelper;
import app.bible.storage.BibleDatabaseHelper;
import java.io.InputStream;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics lets the screen be drawn into the shared image, so the stream read below holds
 * real JPEG bytes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VerseShareTest extends AppTestBase {
    static Application app() { return RuntimeEnvironment.getApplication(); }

    /** The database as the first screen leaves it: copied from the assets and marked ready. */
    public static void installDatabase() throws Exception {
        BibleDatabaseHelper.getInstance(app()).prepareDatabase();
        // Preparation finishes asynchronously, so this polls until the "gglorioShina" flag turns
        // true before any caller reads verses.
        waitFor(() -> AppHelper.INSTANCE.getPreferences(app()).getBoolean("gglorioShina", false));
    }

    /**
     * These are the extras of a daily verse launch: John 11:35 with chapter count 21, book id 4
     * and background 3.
     */
    static Intent daily() {
        return new Intent(app(), VerseShareActivity.class).putExtra("from", "daily").putExtra("v_text", "Jesus wept.")
                .putExtra("b_name", "John").putExtra("v_number", 35).putExtra("c_number", 11).putExtra("b_id", 4)
                .putExtra("ChapQuant", 21).putExtra("imgBg", 3);
    }

    static String text(VerseShareActivity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * The reference view is filled only once the verse has loaded, so this waits until it has text
     * before returning.
     */
    static VerseShareActivity open(Intent i) throws Exception {
        VerseShareActivity a = start(VerseShareActivity.class, i);
        waitFor(() -> text(a, R.id.znehelaSlain).length() > 0);
        return a;
    }

    @Test
    public void dailyVerseShowsItsBackgroundRefreshesAndOpensTheReader() throws Exception {
        installDatabase();
        VerseShareActivity a = open(daily());
        assertEquals("\"Jesus wept.\"", text(a, R.id.ghypocMeoneni));
        assertEquals("John 11:35", text(a, R.id.znehelaSlain));
        ColorDrawable bg = (ColorDrawable) a.findViewById(R.id.izerubbaThose).getBackground();
        // Background 3 from the Intent must give the same colour that
        // AppHelper.getBackgroundDrawable builds for 3.
        assertEquals(((ColorDrawable) AppHelper.INSTANCE.getBackgroundDrawable(a, 3)).getColor(), bg.getColor());

        // For a daily verse, refresh swaps the background but keeps the verse itself.
        a.findViewById(R.id.psetterConcer).performClick();
        assertNotSame(bg, a.findViewById(R.id.izerubbaThose).getBackground());
        assertEquals("John 11:35", text(a, R.id.znehelaSlain));

        // Both the verse text and the reference open the reader at the verse's position with
        // Daily=1.
        for (int id : new int[]{R.id.ghypocMeoneni, R.id.znehelaSlain}) {
            a.findViewById(id).performClick();
            Intent reader = nextStarted();
            assertEquals(AccordiShould.class.getName(), reader.getComponent().getClassName());
            assertEquals(4, reader.getIntExtra("Book", 0));
            assertEquals(11, reader.getIntExtra("Chap", 0));
            assertEquals(35, reader.getIntExtra("Ver", 0));
            assertEquals(21, reader.getIntExtra("ChapQuant", 0));
            assertEquals("John", reader.getStringExtra("BookName"));
            assertEquals(1, reader.getIntExtra("Daily", 0));
        }
    }

    /** The verses of the shipped bless rotation. */
    public static final List<String> BLESS = List.of("Genesis 1:1", "Genesis 1:3", "Genesis 2:3", "Exodus 2:2", "Matthew 2:2", "John 1:1", "John 1:4", "John 2:3");

    @Test
    public void opensFromAListAsARandomVerseAndAfterACall() throws Exception {
        installDatabase();
        // from=verse takes the verse from the extras, just as daily does.
        Intent list = daily().putExtra("from", "verse");
        assertEquals("John 11:35", text(open(list), R.id.znehelaSlain));

        // With no extras the screen picks from the rotation, and every entry yields a reader
        // chapter count of 2 in the installed data.
        VerseShareActivity random = open(new Intent(app(), VerseShareActivity.class));
        assertTrue(text(random, R.id.znehelaSlain), BLESS.contains(text(random, R.id.znehelaSlain)));
        assertTrue(text(random, R.id.ghypocMeoneni).length() > 2);
        assertEquals(2, readerChapters(random));

        VerseShareActivity call = open(new Intent(app(), VerseShareActivity.class).putExtra("from", "call"));
        String first = text(call, R.id.znehelaSlain);
        assertTrue(first, BLESS.contains(first));
        assertEquals(2, readerChapters(call)); // the reader gets the book's chapter count
        call.findViewById(R.id.psetterConcer).performClick(); // after a call, refresh pulls the next verse of the rotation
        assertNotEquals(first, text(call, R.id.znehelaSlain));
        assertTrue(BLESS.contains(text(call, R.id.znehelaSlain)));
        assertEquals(2, readerChapters(call));
        // With the call flag set, pressing back sets the callScreen preference to false and
        // finishes the activity.
        AppHelper.INSTANCE.setCallFlag(call, true);
        call.onBackPressed();
        assertFalse(AppHelper.INSTANCE.getPreferences(call).getBoolean("callScreen", true));
        assertTrue(call.isFinishing());
    }

    @Test
    public void aRandomVerseOpensEvenWhenTheRotationIsEmpty() {
        // No database is installed here, so the rotation is empty, and the screen must still stay
        // open rather than finish.
        VerseShareActivity a = start(VerseShareActivity.class, new Intent(app(), VerseShareActivity.class)); // no database yet
        assertFalse(a.isFinishing());
    }

    static ComponentName receiver(String pkg) {
        ComponentName c = new ComponentName(pkg, pkg + ".Share");
        IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        try { f.addDataType("image/*"); } catch (IntentFilter.MalformedMimeTypeException e) { throw new RuntimeException(e); }
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(c, f);
        return c;
    }

    /**
     * Clicks the reference and returns ChapQuant from the reader Intent, or -1 when it is absent.
     */
    static int readerChapters(VerseShareActivity a) {
        a.findViewById(R.id.znehelaSlain).performClick();
        return nextStarted().getIntExtra("ChapQuant", -1);
    }

    /**
     * Reads the chooser a share started and returns its wrapped ACTION_SEND, whose text must begin
     * with the reference, the verse and a newline.
     */
    static Intent shared() {
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("John 11:35\nJesus wept.\n"));
        return send;
    }

    @Test
    public void sharesTheScreenImageToEachAppOrPlainText() throws Exception {
        installDatabase();
        VerseShareActivity a = open(daily());
        // Before any image receiver is registered, the first share button falls back to plain text
        // with no stream.
        a.findViewById(R.id.hvzpyrSpeechl).performClick();
        Intent plain = shared();
        assertEquals("text/plain", plain.getType());
        assertNull(plain.getParcelableExtra(Intent.EXTRA_STREAM));

        receiver("com.facebook.orca");
        receiver("com.whatsapp");
        receiver("com.instagram.android");
        // Each row pairs a button with an index into packages. Once receivers exist, the first
        // button shares the image with no package set.
        int[][] buttons = {{R.id.hvzpyrSpeechl, 0}, {R.id.rassesSeems, 1}, {R.id.asalmoCraft, 2}, {R.id.xprospPerfe, 3}};
        String[] packages = {null, "com.facebook.orca", "com.whatsapp", "com.instagram.android"};
        for (int[] b : buttons) {
            a.findViewById(b[0]).performClick();
            Intent send = shared();
            assertEquals(packages[b[1]], send.getPackage());
            assertEquals("image/jpeg", send.getType());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // Every button writes the same file through the FileProvider, and its name ends in
            // 41135, matching book id 4, chapter 11 and verse 35.
            assertEquals("content://bible.reading.fileprovider/shared/bible.reading_41135.jpg", stream.toString());
            InputStream in = app().getContentResolver().openInputStream(stream); // left open: closing trips the JDK's module checks
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read()); // a JPEG
        }
    }

    @Test
    public void permissionAnswersShareAndSavedStateComesBack() throws Exception {
        installDatabase();
        receiver("com.whatsapp");
        VerseShareActivity a = open(daily());
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 14 answered as granted shares to the registered receiver, while code 12
        // answered as denied still shares, with no package set.
        a.onRequestPermissionsResult(14, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("com.whatsapp", shared().getPackage());
        a.onRequestPermissionsResult(12, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shared().getPackage());

        // State saved from a daily launch is restored into an activity started without extras, so
        // the verse shown must come from the Bundle.
        ActivityController<VerseShareActivity> c = Robolectric.buildActivity(VerseShareActivity.class, daily()).setup();
        Bundle state = new Bundle();
        c.saveInstanceState(state);
        VerseShareActivity back = Robolectric.buildActivity(VerseShareActivity.class,
                new Intent(app(), VerseShareActivity.class)).setup(state).get();
        waitFor(() -> text(back, R.id.znehelaSlain).length() > 0);
        assertEquals("John 11:35", text(back, R.id.znehelaSlain));
        assertEquals("\"Jesus wept.\"", text(back, R.id.ghypocMeoneni));
    }
}
