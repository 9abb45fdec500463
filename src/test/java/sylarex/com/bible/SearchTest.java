/*
 * Drives the search screen through its UI. It is opened from the home menu, and a term is
 * submitted either by the button or by the keyboard's search action. The test then checks the
 * result count, the first row and the book filter, and taps a result to open the reader. The
 * expected counts and references come from the app's bundled text.
 */
package sylarex.com.bible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import sylarex.com.bible.Activities.HomeActivity;
import sylarex.com.bible.Activities.SearchActivity;

public class SearchTest extends AppTest {

    /**
     * Search is reached through the home toolbar item, and the cast assumes that click was the
     * next activity started.
     */
    static SearchActivity openSearch() {
        HomeActivity home = startApp();
        shadowOf(home).clickMenuItem(R.id.actionSearch);
        return (SearchActivity) next();
    }

    @Test
    public void searchFindsVersesInAllBooksOrInThePickedBookAndOpensOne() {
        SearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.etSearch)).setText("Methuselah");
        search.findViewById(R.id.bSearch).performClick();
        // Results are read only after idle() has run the pending work, so the count reflects this
        // search.
        idle();
        ListView results = search.findViewById(R.id.lvSearchResult);
        assertEquals("6 results", ((TextView) search.findViewById(R.id.tvResultCount)).getText().toString());
        assertEquals("Genesis 5:21", texts(results.getChildAt(0)).get(0));

        Spinner books = search.findViewById(R.id.spBooks);
        assertEquals("All books", books.getSelectedItem().toString());
        // Index 0 is "All books", so index 13 filters to book 13. The reader intent asserted below
        // carries that same id, and the six hits shrink to the one in 1 Chronicles.
        books.setSelection(13);
        idle();
        assertEquals("1 results", ((TextView) search.findViewById(R.id.tvResultCount)).getText().toString());
        assertEquals("1 Chronicles 1:3", texts(results.getChildAt(0)).get(0));

        results.performItemClick(results.getChildAt(0), 0, 0);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(13, open.getIntExtra("PARAMETER_BOOK_ID", 0));
        assertEquals(1, open.getIntExtra("PARAMETER_CHAPTER_ID", 0));
        assertEquals(3, open.getIntExtra("PARAMETER_VERSE_ID", 0));
    }

    @Test
    public void wordFoundNowhereShowsNoResults() {
        SearchActivity search = openSearch();
        EditText text = search.findViewById(R.id.etSearch);
        // This term differs from the six-hit term only by a trailing letter, and it is submitted
        // through the editor's search action rather than the button.
        text.setText("Methuselahs");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals("No verses found", ((TextView) search.findViewById(R.id.tvResultCount)).getText().toString());
        assertEquals(0, ((ListView) search.findViewById(R.id.lvSearchResult)).getCount());
    }
}
