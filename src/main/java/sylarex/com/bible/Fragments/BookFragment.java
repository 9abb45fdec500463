/*
 * Shows one book as a pager of chapter pages with a matching tab strip. onCreateView reads the
 * book, starting chapter and starting verse from the arguments and loads the chapters from
 * DatabaseManager. It then builds one ChapterTabFragment and one tab per chapter in the same
 * order, so a tab position and a page index refer to the same chapter. Tabs and pager are kept in
 * sync in both directions. A grid dialog lets the user jump to a chapter by reporting the picked
 * position back through onActivityResult. Audio events from the chapter pages are forwarded to the
 * host activity, which must implement ChapterTabFragment.IAudioObserver and, for
 * setShowTextOptionsIcons, be a ViewBookActivity.
 */
package sylarex.com.bible.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import sylarex.com.bible.Activities.ViewBookActivity;
import sylarex.com.bible.Constants;
import sylarex.com.bible.DataTypes.Chapter;
import sylarex.com.bible.Database.DatabaseManager;
import sylarex.com.bible.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class BookFragment extends Fragment implements ChapterTabFragment.IAudioObserver {

    ChapterPagerAdapter pagerAdapter;

    ViewPager pager;
    FloatingActionButton fabChapters, fabListen;
    TabLayout tabLayout;
    ArrayList<ChapterTabFragment> fragments;
    /**
     * Default to book -1, chapter 1 and verse 1 when the arguments omit them.
     */
    int bookId, initialChapterId, initialVerseId;
    ArrayList<Chapter> chapters;
    /**
     * Nothing in this class assigns it, yet readCurrentChapter and stopPlaying dereference it, so
     * it must be set before either is called.
     */
    public ChapterTabFragment currentTabFragment;
    String bookName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_book_tabs, container, false);
        fragments = new ArrayList<>();

        bookId = getArguments().getInt(Constants.PARAMETER_BOOK_ID, -1);
        initialChapterId = getArguments().getInt(Constants.PARAMETER_CHAPTER_ID, 1);
        initialVerseId = getArguments().getInt(Constants.PARAMETER_VERSE_ID, 1);
        bookName =getArguments().getString(Constants.PARAMETER_BOOK_NAME);

        tabLayout = rootView.findViewById(R.id.tab_layout);
        pager =  rootView.findViewById(R.id.pager);

        DatabaseManager databaseManager = new DatabaseManager(getContext());
        chapters = databaseManager.getBookChapters(bookId);

        fabChapters = rootView.findViewById(R.id.fabChapters);
        fabChapters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectChapterDialog selectChapterDialog = new SelectChapterDialog();
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.PARAMETER_BOOK_ID, bookId);
                selectChapterDialog.setArguments(bundle);
                // Registering this fragment as the target is what lets the dialog call back into
                // onActivityResult with the chosen position.
                selectChapterDialog.setTargetFragment(BookFragment.this, Constants.REQUEST_CODE_CHAPTER_SEARCH);
                selectChapterDialog.show(getActivity().getSupportFragmentManager(), "");
            }
        });

        for (Chapter chapter : chapters) {
            ChapterTabFragment chapterTabFragment = new ChapterTabFragment();
            // Gives each chapter page a direct reference back to this fragment.
            chapterTabFragment.containerFragment = BookFragment.this;

            Bundle bundle = new Bundle();
            bundle.putInt(Constants.PARAMETER_BOOK_ID, bookId);
            bundle.putInt(Constants.PARAMETER_CHAPTER_ID, chapter.getNumber());
            // Only the chapter the book was opened at starts at the requested verse; every other
            // chapter starts at verse 1.
            if (chapter.getNumber() == initialChapterId)
                bundle.putInt(Constants.PARAMETER_VERSE_ID, initialVerseId);
            else
                bundle.putInt(Constants.PARAMETER_VERSE_ID, 1);
            bundle.putString(Constants.PARAMETER_BOOK_NAME,bookName);
            chapterTabFragment.setArguments(bundle);
            fragments.add(chapterTabFragment);

            // Tabs are added in the same loop and order as the fragments, which keeps tab index
            // equal to page index.
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.chapter) + " " + chapter.getNumber()));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab-to-pager direction of the sync; the page-change listener added below handles
                // the reverse direction.
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Create an adapter that knows which fragment should be shown on each page
        pagerAdapter = new ChapterPagerAdapter(getChildFragmentManager(), fragments);

        // Set the adapter onto the view pager
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Assumes chapter n is at page n - 1, which holds when chapters are numbered 1, 2, 3… in
        // order. For example, initial chapter 3 opens page 2.
        pager.setCurrentItem(initialChapterId - 1);
        return rootView;
    }

    @Override
    public void onAudioFinished() {
        ((ChapterTabFragment.IAudioObserver) getActivity()).onAudioFinished();
    }

    @Override
    public void onAudioStarted() {
        ((ChapterTabFragment.IAudioObserver) getActivity()).onAudioStarted();
    }

    @Override
    public void onAudioNotAvailable() {
        ((ChapterTabFragment.IAudioObserver) getActivity()).onAudioNotAvailable();
    }

    @Override
    public void onAudioAvailable() {
        ((ChapterTabFragment.IAudioObserver) getActivity()).onAudioAvailable();
    }

    public void setShowTextOptionsIcons(boolean visible) {

        ((ViewBookActivity) getActivity()).showTextOptionsIcons(visible);
    }

    /**
     * REQUEST_CODE_CHAPTER_SEARCH comes from SelectChapterDialog. Its resultCode is the grid
     * position, not a chapter number, and is used directly as the page index.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.REQUEST_CODE_CHAPTER_SEARCH) {
            pager.setCurrentItem(resultCode);
        }
    }

    public void readCurrentChapter() {
        // Delegates to whichever chapter page is stored in currentTabFragment, not necessarily the
        // page currently visible in the pager.
        currentTabFragment.readText();
    }


    public void stopPlaying() {
        currentTabFragment.stopPlaying();
    }



    /**
     * Shows the book's chapters as a grid. Instead of returning a result through the framework, it
     * reports the pick by calling the target fragment's onActivityResult with
     * REQUEST_CODE_CHAPTER_SEARCH.
     */
    public static class SelectChapterDialog extends DialogFragment {
        GridView gridView;
        ChapterGridAdapter gridAdapter;
        ArrayList<Chapter> chapters;
        int bookId;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            bookId = getArguments().getInt(Constants.PARAMETER_BOOK_ID, -1);

            View rootView = inflater.inflate(R.layout.dialog_chapter, container);
            gridView = rootView.findViewById(R.id.gvChapters);
            DatabaseManager databaseManager = new DatabaseManager(getContext());
            chapters = databaseManager.getBookChapters(bookId);
            // Requested in onCreateView, before the inflated view becomes the dialog's content,
            // which is the point at which window features can still be requested.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            gridAdapter = new ChapterGridAdapter(getContext(), chapters);
            gridView.setAdapter(gridAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passes the grid position as the result code. It matches the pager index only
                    // because both lists come from getBookChapters for the same bookId in the same
                    // order.
                    getTargetFragment().onActivityResult(Constants.REQUEST_CODE_CHAPTER_SEARCH, position, null);
                    dismiss();
                }
            });

            return rootView;
        }
    }

    /**
     * Hands out the prebuilt chapter fragments instead of creating them on demand. If the state
     * adapter drops a page and later asks for it again, it gets back the same instance.
     */
    class ChapterPagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<ChapterTabFragment> fragments;

        public ChapterPagerAdapter(FragmentManager fm, ArrayList<ChapterTabFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {

            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    static class ChapterGridAdapter extends BaseAdapter {

        ArrayList<Chapter> chapters;
        Context context = null;

        public ChapterGridAdapter(Context context, ArrayList<Chapter> chapters) {
            this.chapters = chapters;
            this.context = context;
        }

        @Override
        public Object getItem(int pos) {
            return chapters.get(pos);
        }

        @Override
        public int getCount() {
            return chapters.size();
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            Chapter chapter = chapters.get(pos);
            LayoutInflater chapterInflater = LayoutInflater.from(context);
            // Inflates a new cell with no parent on every call, ignoring convertView.
            convertView = chapterInflater.inflate(R.layout.item_gridview_chapters, null);
            TextView tvChapter = convertView.findViewById(R.id.tvChapter);
            tvChapter.setText(String.valueOf(chapter.getNumber()));
            return convertView;
        }

        @Override
        public long getItemId(int pos) {
            // Uses the chapter number as the item id rather than the position; the click handler
            // ignores the id and uses the position.
            return chapters.get(pos).getNumber();
        }
    }
}
