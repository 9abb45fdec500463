/*
 * Exercises verse selection in the Genesis 1 reader. It covers the colouring of tapped rows, copy
 * and share, adding a favourite through the dialog, and how selection behaves across chapter
 * rebuilds, the trailing blank row and refused requests. The helpers chain: select opens the
 * reader and taps rows, favoriteDialog opens the dialog for that selection, and add fills in a
 * note and submits it. Favourites are checked in the local database, in the reader's colours and,
 * after a process restart, in the home and favourites lists.
 */
package sylarex.com.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import sylarex.com.bible.Activities.HomeActivity;
import sylarex.com.bible.Activities.ViewBookActivity;
import sylarex.com.bible.DataTypes.Verse;
import sylarex.com.bible.Database.DatabaseManager;

public class VerseActionsTest extends AppTest {

    /** Genesis 1 in the reader with the rows at those positions tapped. */
    static ViewBookActivity select(HomeActivity home, int... rows) {
        // Taps go to visible children, so the rows must be on screen. Each index serves as both
        // position and id, and tapping a row that is already selected unselects it.
        ViewBookActivity reader = ReaderTest.openBook(home, "Genesis");
        ListView verses = ReaderTest.currentChapter(reader);
        for (int row : rows)
            verses.performItemClick(verses.getChildAt(row), row, row);
        idle();
        return reader;
    }

    /**
     * Returns the first added DialogFragment, or null when none is added; tests use the null to
     * see that a dialog has closed.
     */
    static DialogFragment dialog(ViewBookActivity reader) {
        for (Fragment f : reader.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment && f.isAdded())
                return (DialogFragment) f;
        return null;
    }

    /** Opens the add-favorite dialog for the selection. */
    static DialogFragment favoriteDialog(ViewBookActivity reader) {
        shadowOf(reader).clickMenuItem(R.id.actionFavorite);
        idle();
        return dialog(reader);
    }

    static void add(DialogFragment dialog, String note) {
        ((EditText) dialog.getView().findViewById(R.id.etNote)).setText(note);
        // The view lookups assume the dialog's view already exists, which favoriteDialog brings
        // about by running idle() before returning.
        dialog.getView().findViewById(R.id.bAdd).performClick();
    }

    @Test
    public void selectionColoursVersesAndCopiesAndSharesTheirText() {
        // Row 2 is tapped twice, so only rows 0 and 1 stay selected. Row 0 shows the selection
        // colour, while row 2 is back to 0xFF303030, the unselected card colour.
        ViewBookActivity reader = select(startApp(), 0, 1, 2, 2);
        ListView verses = ReaderTest.currentChapter(reader);
        assertEquals(0xFFD35400, ((ColorDrawable) verses.getChildAt(0).getBackground()).getColor());
        assertEquals(0xFF303030, ((ColorDrawable) verses.getChildAt(2).getBackground()).getColor());
        Toolbar toolbar = reader.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.actionFavorite).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.actionCopy).isVisible());

        shadowOf(reader).clickMenuItem(R.id.actionCopy);
        // Each selected verse is preceded by a newline, so two verses copy as newline, verse 1,
        // newline, verse 2.
        String text = "\nIn the beginning God created the heaven and the earth.\nAnd the earth was without form";
        ClipboardManager clipboard = reader.getSystemService(ClipboardManager.class);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith(text));
        assertEquals("Text copied", ShadowToast.getTextOfLatestToast());
        shadowOf(reader).clickMenuItem(R.id.actionShare);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(text));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=sylarex.com.bible.en"));
    }

    @Test
    public void addedFavoriteIsStoredMarkedAndListedAfterARestart() throws Exception {
        // Only rows 0 and 2 are tapped, yet the favourite reads 1:1-3 and the dialog lists three
        // verses. The range therefore runs from the first to the last selected verse.
        ViewBookActivity reader = select(startApp(), 0, 2);
        DialogFragment dialog = favoriteDialog(reader);
        assertEquals("Genesis 1:1-3", ((TextView) dialog.getView().findViewById(R.id.tvFavoriteDes)).getText().toString());
        assertEquals(3, ((ListView) dialog.getView().findViewById(R.id.lvVerses)).getCount());
        add(dialog, "creation");
        // The dialog closes only once the favourite is accepted, so the database is read after it
        // is gone.
        waitFor(() -> dialog(reader) == null);

        List<Verse> chapter = new DatabaseManager(reader).getVerses(1, 1);
        // Index 3 is verse 4, just past the range, and must stay unmarked.
        assertTrue(chapter.get(0).getFavorite() && chapter.get(2).getFavorite() && !chapter.get(3).getFavorite());
        ListView reopened = ReaderTest.currentChapter(ReaderTest.openBook(reader, "Genesis"));
        // Row 1 was never tapped but lies inside 1-3, so it too is drawn in the favourite text
        // colour.
        assertEquals(0xFF64B5F6, ((TextView) reopened.getChildAt(1).findViewById(R.id.tvText)).getCurrentTextColor());

        restartProcess();
        HomeActivity home = startApp();
        // After the restart, the first home row begins with the favourite's reference and then its
        // text, and the note appears among the row's texts.
        List<String> listed = texts(home.findViewById(R.id.lvFavorites));
        assertEquals("Genesis 1:1-3", listed.get(0));
        assertTrue(listed.get(1).startsWith("In the beginning God created"));
        assertTrue(listed.contains("creation"));
        View row = ((ListView) home.findViewById(R.id.lvFavorites)).getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.bDelete).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.bShare).getVisibility());
        home.findViewById(R.id.tvFavoritesText).performClick();
        android.app.Activity favorites = next();
        waitFor(() -> ((ListView) favorites.findViewById(R.id.lvFavorites)).getAdapter() != null);
        assertTrue(texts(favorites.findViewById(R.id.lvFavorites)).contains("creation"));
    }

    @Test
    public void selectionStartsAgainWhenTheChapterIsRebuilt() {
        ViewBookActivity reader = select(startApp(), 0);
        // Moving to another chapter and back rebuilds chapter 1's list, which must clear the
        // earlier selection of verse 1.
        ReaderTest.jumpTo(reader, 11);
        ReaderTest.jumpTo(reader, 0);
        ListView verses = ReaderTest.currentChapter(reader);
        // setSelection scrolls position 13 to the top, so child 0 is verse 14. Had verse 1 stayed
        // selected, the range rule above would give 1:1-14 instead of 1:14-14.
        verses.setSelection(13);
        idle();
        verses.performItemClick(verses.getChildAt(0), 13, 13);
        Toolbar toolbar = reader.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.actionFavorite).isVisible());
        DialogFragment dialog = favoriteDialog(reader);
        assertEquals("Genesis 1:14-14", ((TextView) dialog.getView().findViewById(R.id.tvFavoriteDes)).getText().toString());
        assertEquals(1, ((ListView) dialog.getView().findViewById(R.id.lvVerses)).getCount());
    }

    @Test
    public void theBlankRowAfterTheLastVerseIsNotPartOfTheSelection() {
        ViewBookActivity reader = select(startApp());
        ListView verses = ReaderTest.currentChapter(reader);
        // Genesis 1 has 31 verses, so after scrolling, child 0 is position 30 (verse 31) and child
        // 1 is the blank row below it. Tapping both must copy verse 31 alone.
        verses.setSelection(30);
        idle();
        verses.performItemClick(verses.getChildAt(0), 30, 30);
        verses.performItemClick(verses.getChildAt(1), 31, 31);
        shadowOf(reader).clickMenuItem(R.id.actionCopy);
        ClipboardManager clipboard = reader.getSystemService(ClipboardManager.class);
        assertEquals("\nAnd God saw every thing that he had made, and, behold, it was very good. And the evening and the morning were the sixth day.",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void refusedFavoriteShowsTheServerMessageAndCanBeAddedAgain() throws Exception {
        HomeActivity home = startApp();
        // The backend knows no user by this token and refuses the request with an error whose
        // message the app shows as a toast.
        MyPreferences.setToken("not-a-token-of-this-server");
        ViewBookActivity reader = select(home, 0);
        DialogFragment dialog = favoriteDialog(reader);
        add(dialog, "");
        // Add stays unclickable while the request is in flight and becomes clickable again once
        // the refusal arrives, leaving the dialog open for another try.
        assertFalse(dialog.getView().findViewById(R.id.bAdd).isClickable());
        waitFor(() -> dialog.getView().findViewById(R.id.bAdd).isClickable());
        assertEquals("Unknown user token, please restart the app", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());

        // a gateway in front of the server that answers with an error of its own
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A local server on a free port answers 502 with a body shaped unlike the backend's code
        // and message, to check that the dialog also recovers from that.
        gateway.createContext("/", exchange -> {
            byte[] body = "{\"error\":\"Bad Gateway\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(502, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        gateway.start();
        String server = System.getProperty("bible.serverUrl");
        // The app is pointed at the gateway through this property. The old value is put back and
        // the gateway stopped in finally, so later requests reach the backend again.
        System.setProperty("bible.serverUrl", "http://127.0.0.1:" + gateway.getAddress().getPort());
        try {
            add(dialog, "");
            waitFor(() -> dialog.getView().findViewById(R.id.bAdd).isClickable());
        } finally {
            System.setProperty("bible.serverUrl", server);
            gateway.stop(0);
        }

        dialog.getView().findViewById(R.id.bCancel).performClick();
        idle();
        assertNull(dialog(reader));
        // Neither refused attempt nor the cancel may leave verse 1 marked as a favourite.
        assertFalse(new DatabaseManager(reader).getVerses(1, 1).get(0).getFavorite());
    }
}
