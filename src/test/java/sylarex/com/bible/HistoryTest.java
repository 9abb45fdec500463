/*
 * Tests the reading history screen. It starts empty, then lists each chapter read with the newest
 * first, and a tap on a row reopens the reader at that chapter.
 */
package sylarex.com.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import java.util.List;

import sylarex.com.bible.Activities.HistoryActivity;
import sylarex.com.bible.Activities.ViewBookActivity;

public class HistoryTest extends AppTest {

    /**
     * The drawer's keep-reading entry opens the history screen; this returns that screen's list.
     */
    static ListView openHistory(Activity from) {
        from.findViewById(R.id.tvKeepReadingText).performClick();
        Activity history = next();
        assertTrue(history instanceof HistoryActivity);
        return history.findViewById(R.id.lvHistory);
    }

    @Test
    public void chaptersReadAreListedNewestFirstAndReopened() {
        Activity home = startApp();
        assertEquals(0, openHistory(home).getCount());

        // Reads Genesis 1, then Exodus 1 from the reader's own drawer, then Exodus 20 (grid
        // position 19).
        ViewBookActivity reader = ReaderTest.openBook(ReaderTest.openBook(home, "Genesis"), "Exodus");
        ReaderTest.jumpTo(reader, 19);
        ListView history = openHistory(reader);
        List<String> rows = texts(history);
        // Each entry adds two texts, its title and then its date, so the titles fall at indices 0,
        // 2 and 4.
        assertEquals("Exodus 20", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).matches("\\w{3} \\w{3} \\d{2} \\d{2}:\\d{2}"));
        assertEquals("Exodus 1", rows.get(2));
        assertEquals("Genesis 1", rows.get(4));

        history.performItemClick(history.getChildAt(0), 0, 0);
        ViewBookActivity reopened = (ViewBookActivity) next();
        assertEquals("Exodus", reopened.getSupportActionBar().getTitle());
        // The pager counts from zero, so item 19 is chapter 20.
        assertEquals(19, ((ViewPager) reopened.findViewById(R.id.pager)).getCurrentItem());
    }
}
