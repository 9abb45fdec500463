/*
 * Searches verse text in the Bible chosen in preferences, optionally narrowed by a book picked
 * from a spinner. onCreate applies the dark theme if set, fills the spinner from
 * DatabaseManager.getBookList(true), and connects three triggers to doSearch: the keyboard search
 * action, the search button, and any spinner change after the first. doSearch runs the query,
 * installs a new adapter over the results, and updates the count label. Tapping a result opens
 * ViewBookActivity at that verse. The verses field is shared between doSearch and the row click
 * listener.
 */
package sylarex.com.bible.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import sylarex.com.bible.Constants;
import sylarex.com.bible.DataTypes.Book;
import sylarex.com.bible.DataTypes.Verse;
import sylarex.com.bible.Database.DatabaseManager;
import sylarex.com.bible.MyPreferences;
import sylarex.com.bible.R;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity {

    private EditText etSearch;
    private Button bSearch;
    private Spinner spBooks;
    private ArrayList<Book> books;
    private ArrayList<Verse> verses;
    /**
     * Replaced by a new instance on every search rather than updated in place.
     */
    SearchResultAdapter adapter;
    private int selectedBookPos;
    private ListView lvSearchResult;
    private TextView tvResultCount;
    /**
     * Counts spinner selection callbacks so that the first one can be ignored.
     */
    private int check=0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme must run before setContentView so that the inflated views use the dark style.
        if(MyPreferences.isDarkMode())
            setTheme(R.style.ThemeDark);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.search);


        lvSearchResult = findViewById(R.id.lvSearchResult);
        spBooks = findViewById(R.id.spBooks);
        spBooks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // A Spinner reports its initial selection through onItemSelected without any user
                // action. Because check is still 0 for that call, no search runs at startup, and
                // each later change of book re-runs the search.
                if( check > 0)
                    doSearch();
                check++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        DatabaseManager databaseManager = new DatabaseManager(this);
        books = databaseManager.getBookList(true);

        // ArrayAdapter shows each Book through its toString, and spinner positions line up with
        // indexes in books.
        ArrayAdapter<Book> spinnerArrayAdapter = new ArrayAdapter<Book>(this, android.R.layout.simple_spinner_dropdown_item, books);

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spBooks.setAdapter(spinnerArrayAdapter);

        etSearch = findViewById(R.id.etSearch);

                etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the keyboard's search action triggers a search. Returning false
                        // leaves the event unconsumed for the editor's default handling.
                        switch (actionId) {
                            case EditorInfo.IME_ACTION_SEARCH:
                                doSearch();
                                hideKeyboard(SearchActivity.this);
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });

        bSearch = findViewById(R.id.bSearch);
        tvResultCount = findViewById(R.id.tvResultCount);
        // The count label stays empty until the first search.
        tvResultCount.setText("");
        bSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doSearch();
                hideKeyboard(SearchActivity.this);
            }
        });

    }

    void doSearch(){
        String text = etSearch.getText().toString();
        // The spinner position itself is passed as the book argument, not a Book's id; for
        // example, selecting the third entry passes 2.
        int selectedBookId = spBooks.getSelectedItemPosition();


        DatabaseManager databaseManager = new DatabaseManager(getBaseContext());
        // The Bible id comes from preferences and the text is passed exactly as typed; an empty
        // field is not rejected here.
        verses = databaseManager.searchVerses(MyPreferences.getBibleId(), text, selectedBookId);

        adapter = new SearchResultAdapter(getBaseContext(),verses );
        lvSearchResult.setAdapter(adapter);

        // The listener is registered again on each search. It reads the verses field when a row is
        // tapped, so it always uses the latest result list.
        lvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The row position matches the index in verses because the adapter
                // wraps that same list.
                Verse verse = verses.get(position);

                int bookId = verse.getBook().getId();
                int chapterId = verse.getChapter();
                int verseId = verse.getVerseId();

                // These extras are the keys ViewBookActivity reads in createFragment to choose the
                // book, chapter and verse.
                Intent intent = new Intent(SearchActivity.this.getBaseContext(), ViewBookActivity.class);
                intent.putExtra(Constants.PARAMETER_BOOK_ID,bookId);
                intent.putExtra(Constants.PARAMETER_CHAPTER_ID,chapterId);
                intent.putExtra(Constants.PARAMETER_VERSE_ID,verseId);
                intent.putExtra(Constants.PARAMETER_BOOK_NAME, verse.getBook().getName());

                SearchActivity.this.startActivity(intent);

            }

        });

        // Shows either the no-results text or the count followed by the results string; for 12
        // matches the label reads "12 " plus that string.
        if( verses.size() == 0)
            tvResultCount.setText(this.getString(R.string.no_results));
        else
            tvResultCount.setText(verses.size() + " " + getString(R.string.results));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item, including the Up arrow enabled in onCreate, acts like Back; returning
        // true marks it handled.
        onBackPressed();
        return true;
    }


    public static void hideKeyboard(Activity activity) {
        // Uses the window token of the content root, so the keyboard hides whichever view has
        // focus. If no content view is found, nothing happens.
        View view = activity.findViewById(android.R.id.content);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Inflates a new row on every getView call without reusing convertView. Each row shows the
     * verse text under a location built as book name, chapter, colon and verse, for example
     * "Genesis 1:3".
     */
    public class SearchResultAdapter extends ArrayAdapter<Verse> {
        public SearchResultAdapter(Context context, ArrayList<Verse> resultList) {
            super(context, R.layout.item_search_result_verse, resultList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater
                    .inflate(R.layout.item_search_result_verse, parent, false);

            Verse verse = getItem(position);

            TextView tvText = customView.findViewById(R.id.tvText);
            TextView tvVerseLocation = customView.findViewById(R.id.tvVerseLocation);
            String verseLocation = verse.getBook().getName() + " " + verse.getChapter() + ":" + verse.getVerseId();
            tvVerseLocation.setText(verseLocation);
            tvText.setText(verse.getText());

            return customView;
        }
    }

}
