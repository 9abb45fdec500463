/*
 * Shows the reading history from the local database as a list, one row per entry with book name,
 * chapter and date, and opens the chosen chapter in ViewBookActivity when a row is tapped.
 * onCreateView loads every entry once through DatabaseManager.getReadHistory and hands the list to
 * HistoryAdapter. The adapter stores each row's book and chapter as view tags, and the click
 * listener reads them back from the tapped row, so both must use the same tag keys.
 */
package sylarex.com.bible.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ConfigurationCompat;
import androidx.fragment.app.Fragment;

import sylarex.com.bible.Activities.ViewBookActivity;
import sylarex.com.bible.Constants;
import sylarex.com.bible.DataTypes.ReadHistoryItem;
import sylarex.com.bible.Database.DatabaseManager;
import sylarex.com.bible.MyPreferences;
import sylarex.com.bible.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HistoryFragment extends Fragment {

    ListView lvHistory;
    ArrayList<ReadHistoryItem> items;


    HistoryAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        lvHistory = view.findViewById(R.id.lvHistory);


        DatabaseManager dbm = new DatabaseManager(getContext());
        items = dbm.getReadHistory();
        adapter = new HistoryAdapter(getContext(), items);
        lvHistory.setAdapter(adapter);

        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tags are rewritten by HistoryAdapter.getView on every bind, so a recycled
                // row carries the ids of the item it now shows, not those of an earlier one.
                int bookId = (int) view.getTag(R.integer.TAG_BOOK_ID);
                int chapterId = (int) view.getTag(R.integer.TAG_CHAPTER_ID);
                Intent intent = new Intent(getContext(), ViewBookActivity.class);
                intent.putExtra(Constants.PARAMETER_BOOK_ID, bookId);
                // No book name is sent, only an empty string, and the reader opens at verse 1 of
                // the chapter.
                intent.putExtra(Constants.PARAMETER_BOOK_NAME, "");
                intent.putExtra(Constants.PARAMETER_CHAPTER_ID, chapterId);
                intent.putExtra(Constants.PARAMETER_VERSE_ID, 1);
                startActivity(intent);
            }
        });
        return view;
    }

    class HistoryAdapter extends ArrayAdapter<ReadHistoryItem> {
        public HistoryAdapter(Context context,  ArrayList<ReadHistoryItem> items) {
            super(context, R.layout.item_history, items);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ReadHistoryItem item = getItem(position);
            // Rows scrolled off screen come back as convertView and are reused; only the first use
            // inflates the layout.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_history, parent, false);
            }
            TextView tvVerseLocation = convertView.findViewById(R.id.tvVerseLocation);
            TextView tvDate = convertView.findViewById(R.id.tvDate);
            int fontSize = MyPreferences.getFontSize();

            // Only book and chapter appear, such as "Genesis 3"; no verse number is shown.
            tvVerseLocation.setText(item.getBookName() + " " + item.getChapterId());
            tvVerseLocation.setTextSize(fontSize);

            Calendar cal = Calendar.getInstance();
            Locale currentLocale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);

            // The pattern is the layout of java.util.Date.toString(): weekday, month, day, time,
            // zone and year. A stored string in any other layout throws ParseException, which the
            // catch below ignores.
            SimpleDateFormat m_ReadFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", currentLocale);
            try {
                Date d = m_ReadFormat.parse(item.getDate());
                cal.setTime(d);
                SimpleDateFormat format2 = new SimpleDateFormat("dd/MM/yyyy");
                tvDate.setText(format2.format(cal.getTime()));
            }
            catch (ParseException pe) {
                // Error parsing date
            }
            tvDate.setTextSize(fontSize);
            tvDate.setText(item.getDate());
            // setTag(int, Object) needs an app resource id as its key, which these R.integer ids
            // are; they are set on every bind because rows are reused.
            convertView.setTag(R.integer.TAG_BOOK_ID, item.getBookId());
            convertView.setTag(R.integer.TAG_CHAPTER_ID, item.getChapterId());
            return convertView;

        }


    }
}
