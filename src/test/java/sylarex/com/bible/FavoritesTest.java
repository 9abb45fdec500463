/*
 * Tests the favorites screen end to end. Favorites are added from the reader's verse actions, then
 * listed, opened, shared and deleted. Deletion needs a Yes in the confirm dialog, and its effect
 * is checked both in the list and in the VERSES rows.
 */
package sylarex.com.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sylarex.com.bible.Activities.FavoriteActivity;
import sylarex.com.bible.Activities.HomeActivity;
import sylarex.com.bible.Activities.ViewBookActivity;
import sylarex.com.bible.Database.DatabaseManager;

public class FavoritesTest extends AppTest {

    /**
     * Opens favorites from the drawer. homeLoaded serves as the wait condition because this screen
     * uses the same tvNoFavorites and lvFavorites views that it checks.
     */
    static Activity openFavorites(Activity from) {
        from.findViewById(R.id.tvFavoritesText).performClick();
        Activity favorites = next();
        assertTrue(favorites instanceof FavoriteActivity);
        waitFor(() -> homeLoaded(favorites));
        return favorites;
    }

    /**
     * Selects the verse at that row of the reader, saves it with the note, and waits until the
     * dialog closes, which is when the save has finished.
     */
    private static void addFavorite(HomeActivity home, int row, String note) {
        ViewBookActivity reader = VerseActionsTest.select(home, row);
        VerseActionsTest.add(VerseActionsTest.favoriteDialog(reader), note);
        waitFor(() -> VerseActionsTest.dialog(reader) == null);
    }

    @Test
    public void favoritesAreListedOpenedSharedAndDeletedAfterYes() {
        HomeActivity home = startApp();
        addFavorite(home, 0, "first");
        addFavorite(home, 2, "light");
        Activity favorites = openFavorites(home);
        ListView list = favorites.findViewById(R.id.lvFavorites);
        assertEquals(2, list.getCount());
        View row = list.getChildAt(1);
        assertEquals("Genesis 1:3-3", texts(row).get(0));
        assertTrue(texts(row).get(1).startsWith("And God said, Let there be light"));
        assertEquals("light", texts(row).get(2));

        row.findViewById(R.id.tvText).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Tapping the verse text opens the reader at that verse number, here 3.
        assertEquals(3, open.getIntExtra("PARAMETER_VERSE_ID", 0));
        row.findViewById(R.id.bShare).performClick();
        String shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.startsWith("Genesis 1:3-3\nAnd God said, Let there be light"));
        assertTrue(shared.endsWith("details?id=sylarex.com.bible.en"));

        row.findViewById(R.id.bDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, list.getCount());
        list.getChildAt(1).findViewById(R.id.bDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ((ListView) favorites.findViewById(R.id.lvFavorites)).getCount() == 1);
        // getVerses returns chapter 1 in verse order, so index 2 is verse 3 (now unmarked) and
        // index 0 is verse 1 (still a favorite).
        assertFalse(new DatabaseManager(favorites).getVerses(1, 1).get(2).getFavorite());
        assertTrue(new DatabaseManager(favorites).getVerses(1, 1).get(0).getFavorite());
        // Reopening the screen reloads the list, which shows the deletion was saved.
        assertEquals(1, ((ListView) openFavorites(favorites).findViewById(R.id.lvFavorites)).getCount());
    }

    @Test
    public void noFavoritesShowsTheNoFavoritesText() {
        Activity favorites = openFavorites(startApp());
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.tvNoFavorites).getVisibility());
        assertEquals(View.GONE, favorites.findViewById(R.id.lvFavorites).getVisibility());
    }
}
