package bible.reading;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ProviderTest extends AppTestBase {

    private static List<String> column(String path, String selection, String sort, String name) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<String> values = new ArrayList<>();
        try (Cursor c = resolver.query(Uri.parse("content://bible.reading/" + path), null, selection, null, sort)) {
            // getColumnIndexOrThrow makes a missing column fail the test. try-with-resources
            // closes the cursor even when that happens.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) values.add(c.getString(c.getColumnIndexOrThrow(name)));
        }
        return values;
    }

    @Test
    public void answersBooksChaptersAndVersesFromTheDatabase() throws Exception {
        // A null intent is enough here, because only the database copy is needed.
        start(HomeActivity.class, null); // the first screen copies bible.db from the assets
        waitFor(DB::exists);
        // Books 1 and 2 are the old-testament rows and books 3 and 4 the new-testament rows.
        assertEquals(List.of("1", "2", "3", "4"), column("books", null, null, "_id"));
        assertEquals(List.of("1", "2"), column("books_old", null, null, "_id"));
        assertEquals(List.of("3", "4"), column("books_new", null, null, "_id"));
        assertEquals(List.of("1", "2"), column("chaps", null, "1", "capitulo"));
        List<String> verses = column("vers", "1", "1", "texto");
        assertTrue(verses.get(0), verses.get(0).startsWith("In the beginning God created"));
        // A fresh install has no favorites, notes or highlights.
        assertTrue(column("favs", null, null, "_id").isEmpty());
        assertTrue(column("nots", null, null, "_id").isEmpty());
        assertTrue(column("high", null, null, "_id").isEmpty());
    }
}
