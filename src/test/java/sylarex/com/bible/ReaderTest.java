/*
 * Tests the book reader and the drawer that leads to it. The helpers work at the view level.
 * openBook taps a drawer row, currentChapter finds the verse list of the page the pager shows, and
 * jumpTo picks a chapter from the fab's grid and then lets the pager settle. Several tests read
 * the READ_HISTORY rows back through DatabaseManager to check which chapters were recorded and in
 * what order.
 */
package sylarex.com.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sylarex.com.bible.Activities.FavoriteActivity;
import sylarex.com.bible.Activities.HistoryActivity;
import sylarex.com.bible.Activities.HomeActivity;
import sylarex.com.bible.Activities.PreferencesActivity;
import sylarex.com.bible.Activities.SearchActivity;
import sylarex.com.bible.Activities.ViewBookActivity;
import sylarex.com.bible.DataTypes.ReadHistoryItem;
import sylarex.com.bible.Database.DatabaseManager;
import sylarex.com.bible.Fragments.ChapterTabFragment;

public class ReaderTest extends AppTest {

    /** Taps the drawer's book with that name and returns the reader it opens. */
    static ViewBookActivity openBook(Activity activity, String name) {
        ListView books = activity.findViewById(R.id.lvBooks);
        for (int i = 0; i < books.getCount(); i++) {
            // Builds each row through the adapter rather than reading the list's children. A
            // ListView has children only for its visible rows, so a book further down, such as
            // Revelation, would otherwise not be found.
            View row = books.getAdapter().getView(i, null, books);
            if (((TextView) row.findViewById(R.id.tvBookName)).getText().toString().equals(name)) {
                books.performItemClick(row, i, i);
                return (ViewBookActivity) next();
            }
        }
        throw new AssertionError(name + " is not in the drawer");
    }

    /** The chapter pages the reader holds, wherever they are kept. */
    static List<Fragment> chapterPages(ViewBookActivity reader) {
        List<Fragment> pages = new ArrayList<>();
        // Chapter pages can sit in the activity's fragment manager or in a child manager of
        // another fragment, so both levels are collected before filtering.
        for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
            pages.add(f);
            pages.addAll(f.getChildFragmentManager().getFragments());
        }
        pages.removeIf(f -> !(f instanceof ChapterTabFragment));
        return pages;
    }

    /** The verse list of the chapter on the pager's current page. */
    static ListView currentChapter(ViewBookActivity reader) {
        ViewPager pager = reader.findViewById(R.id.pager);
        // A pager marks only its current page as menu-visible. The parent check leaves out any
        // page whose view is not under this pager.
        for (Fragment f : chapterPages(reader))
            if (f.isMenuVisible() && f.getView() != null && f.getView().findViewById(R.id.lvVerses) != null
                    && f.getView().getParent() == pager)
                return f.getView().findViewById(R.id.lvVerses);
        throw new AssertionError("no chapter shown");
    }

    /** Picks the chapter at that grid position in the fab's chapter grid; returns the grid's size. */
    static int jumpTo(ViewBookActivity reader, int position) {
        reader.findViewById(R.id.fabChapters).performClick();
        idle();
        GridView chapters = VerseActionsTest.dialog(reader).getDialog().findViewById(R.id.gvChapters);
        // The item id passed is position + 1, the chapter number for that grid position.
        chapters.performItemClick(chapters.getAdapter().getView(position, null, chapters), position, position + 1);
        // a second of frames drawn: the pager's scroll ends and the pages out of its reach go
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View window = reader.getWindow().getDecorView();
        // Drawing two frames lets the pager run the scroll that idling alone does not complete.
        for (int frame = 0; frame < 2; frame++)
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
        // The grid has one cell per chapter, so this is the book's chapter count.
        return chapters.getCount();
    }

    @Test
    public void drawerListsTestamentBooksAndOpensTheReader() {
        HomeActivity home = startApp();
        // The drawer starts on the first testament, whose first book is Genesis.
        assertEquals("Genesis", texts(home.findViewById(R.id.lvBooks)).get(0));

        ViewBookActivity reader = openBook(home, "Genesis");
        assertEquals("Genesis", reader.getSupportActionBar().getTitle());
        TabLayout tabs = reader.findViewById(R.id.tab_layout);
        assertEquals(50, tabs.getTabCount());
        assertEquals("Chapter 1", tabs.getTabAt(0).getText());
        View first = currentChapter(reader).getChildAt(0);
        // Each verse is shown prefixed with its number, and Genesis 1:1 has an image.
        assertTrue(((TextView) first.findViewById(R.id.tvText)).getText().toString().startsWith("1. In the beginning"));
        assertEquals("Genesis 1:1 carries an image", View.VISIBLE, first.findViewById(R.id.img).getVisibility());
        // Opening the book records chapter 1 of book 1 as the newest history entry.
        ReadHistoryItem read = new DatabaseManager(reader).getReadHistory().get(0);
        assertEquals(1, read.getBookId());
        assertEquals(1, read.getChapterId());

        Spinner testaments = home.findViewById(R.id.spTestaments);
        // Position 1 of the spinner is the second testament, which starts at Matthew.
        testaments.setSelection(1);
        idle();
        assertEquals("Matthew", texts(home.findViewById(R.id.lvBooks)).get(0));
        assertEquals("Revelation", openBook(home, "Revelation").getSupportActionBar().getTitle());
        // A freshly started Home still lists Matthew first, so the testament choice outlasts the
        // activity.
        assertEquals("Matthew", texts(startApp().findViewById(R.id.lvBooks)).get(0));
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        HomeActivity home = startApp();
        int[] entries = {R.id.tvHome, R.id.bSettigns, R.id.tvKeepReadingText, R.id.tvFavoritesText};
        Class<?>[] screens = {HomeActivity.class, PreferencesActivity.class, HistoryActivity.class, FavoriteActivity.class};
        // entries[i] must open screens[i]; the two arrays stay paired by index.
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            assertEquals(screens[i], next().getClass());
        }
        home.findViewById(R.id.tvShareText).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Take a look at this Bible app: https://play.google.com/store/apps/details?id=sylarex.com.bible.en",
                share.getStringExtra(Intent.EXTRA_TEXT));
        // Search is reached from the toolbar menu rather than the drawer.
        shadowOf(home).clickMenuItem(R.id.actionSearch);
        assertEquals(SearchActivity.class, next().getClass());
    }

    /** Book and chapter of the read history, newest first. */
    private static String history(Activity activity) {
        // Builds "book:chapter" pairs separated by spaces, for example "1:3 1:2 1:1" after
        // chapters 1, 2 and 3 of book 1.
        StringBuilder read = new StringBuilder();
        for (ReadHistoryItem item : new DatabaseManager(activity).getReadHistory())
            read.append(item.getBookId()).append(':').append(item.getChapterId()).append(' ');
        return read.toString().trim();
    }

    @Test
    public void chaptersAreRecordedWhenTheyComeIntoView() {
        ViewBookActivity reader = openBook(startApp(), "Genesis");
        TabLayout tabs = reader.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        idle();
        tabs.getTabAt(2).select();
        idle();
        // Selecting tabs 2 and 3 records those chapters on top of chapter 1, which was recorded on
        // opening.
        assertEquals("1:3 1:2 1:1", history(reader));

        jumpTo(reader, 19);
        jumpTo(reader, 1);
        assertTrue(texts(currentChapter(reader)).get(0).startsWith("1. Thus the heavens and the earth were finished"));
        // The jump to chapter 20 and then back to chapter 2 adds 1:20 and then 1:2 again. The
        // neighbouring chapters 19 and 21 are not recorded, and a chapter read again is added once
        // more instead of being moved.
        assertEquals("1:2 1:20 1:3 1:2 1:1", history(reader));
    }

    @Test
    public void aRotatedReaderKeepsOnlyThePagesOfItsPager() {
        ActivityController<ViewBookActivity> reader = Robolectric.buildActivity(ViewBookActivity.class,
                openBook(startApp(), "Genesis").getIntent()).setup();
        reader.recreate();
        idle();
        // After recreate() only chapter 1 and its neighbour remain as pages.
        assertEquals("chapters 1 and 2", 2, chapterPages(reader.get()).size());
        ListView verses = currentChapter(reader.get());
        // A verse tap on the rebuilt page must still select the verse and show the copy action.
        verses.performItemClick(verses.getChildAt(0), 0, 0);
        Toolbar toolbar = reader.get().findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.actionCopy).isVisible());
    }

    @Test
    public void chapterGridJumpsToThePickedChapter() {
        ViewBookActivity reader = openBook(startApp(), "Genesis");
        // Position 9 is chapter 10, and Genesis has 50 chapters in the grid.
        assertEquals(50, jumpTo(reader, 9));

        assertEquals(9, ((ViewPager) reader.findViewById(R.id.pager)).getCurrentItem());
        TabLayout tabs = reader.findViewById(R.id.tab_layout);
        assertEquals("Chapter 10", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        assertTrue(texts(currentChapter(reader)).get(0).startsWith("1. Now these are the generations of the sons of Noah"));
        // The jump records chapter 10 as the newest history entry.
        ReadHistoryItem read = new DatabaseManager(reader).getReadHistory().get(0);
        assertEquals(10, read.getChapterId());
    }
}
