/*
 * Lists the user's saved favorite passages, fetched from a remote service, and lets the user open,
 * share or delete each one. onCreateView wires up the list and starts LoadFavoritesTask. That task
 * fills the favorites field on a background thread, then on the UI thread either shows an adapter
 * over it or shows the empty message. A row's delete button opens a confirmation dialog whose YES
 * runs DeleteFavoriteTask; after a successful remote delete, it reloads the list and removes the
 * matching local database record. Each row reads its verse text from the local database by book,
 * chapter and verse range.
 */
package sylarex.com.bible.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import sylarex.com.bible.Activities.ViewBookActivity;
import sylarex.com.bible.BuildConfig;
import sylarex.com.bible.Constants;
import sylarex.com.bible.DataTypes.FavoriteInfo;
import sylarex.com.bible.DataTypes.Verse;
import sylarex.com.bible.Database.DatabaseManager;
import sylarex.com.bible.MyPreferences;
import sylarex.com.bible.R;
import sylarex.com.bible.RestApiManager;
import sylarex.com.bible.Utils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.util.ArrayList;

public class FavoritesFragment extends Fragment
{
    public static String TAG = "FavoritesFragment";
    private ArrayAdapter<FavoriteInfo> favoritesAdapter;
    private ListView lvFavorites;
    private ArrayList<FavoriteInfo> favorites;
    private TextView tvNoFavorites;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        try {
            // A failure here is ignored, which leaves mFirebaseAnalytics null.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        }
        catch (Exception e) {}
        lvFavorites = view.findViewById(R.id.lvFavorites);
        tvNoFavorites = view.findViewById(R.id.tvNoFavorites);
        lvFavorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Read from the list shown, since a reload may already have replaced favorites.
                FavoriteInfo favoriteInfo = (FavoriteInfo) adapterView.getItemAtPosition(pos);
                Log.d(TAG, "dsfds");
                // Opens the chapter scrolled to the favorite's first verse; tapping a row's text
                // sends the same four extras.
                Intent intent = new Intent(getContext(), ViewBookActivity.class);
                intent.putExtra(Constants.PARAMETER_BOOK_ID, favoriteInfo.getBookNumber());
                intent.putExtra(Constants.PARAMETER_BOOK_NAME, favoriteInfo.getBookName());
                intent.putExtra(Constants.PARAMETER_CHAPTER_ID, favoriteInfo.getChapterNumber());
                intent.putExtra(Constants.PARAMETER_VERSE_ID, favoriteInfo.getVerseStart());
                startActivity(intent);
            }
        });

        loadFavorites();

        return view;
    }

    /**
     * Each call starts a new task that replaces favorites and, when it finishes, installs a new
     * adapter or the empty message.
     */
    public void loadFavorites()
    {
        new LoadFavoritesTask().execute();
    }

    /**
     * fi is the favorite from the row whose delete button was tapped.
     */
    public void setupDeleteAlertDialog(final FavoriteInfo fi) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.delete_title));
        builder.setMessage(getString(R.string.delete_confirm));

        builder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {

                            // The delete task starts before the analytics event is logged, so an
                            // exception while logging is shown to the user but does not stop the
                            // deletion.
                            new DeleteFavoriteTask().execute(fi);
                            Bundle bundle = new Bundle();
                            bundle.putString("delete_favorite", "EN");
                            mFirebaseAnalytics.logEvent("delete_favorite", bundle);
                        } catch (Exception e) {
                            Utils.showException(getContext(), e);
                        }
                    }
                });
        builder.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Each getView call inflates a new row rather than reusing convertView, and runs one database
     * query for the favorite's verses.
     */
    public class FavoriteInfoArrayAdapter extends ArrayAdapter<FavoriteInfo> {
        public FavoriteInfoArrayAdapter(Context context, ArrayList<FavoriteInfo> favorites) {
            super(context, R.layout.item_favorite, favorites);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_favorite, parent, false);
            int fontSize = MyPreferences.getFontSize();

            Button bShare = view.findViewById(R.id.bShare);
            Button bDelete = view.findViewById(R.id.bDelete);
            TextView tvText = view.findViewById(R.id.tvText);
            tvText.setTextSize(fontSize);
            TextView tvVerseLocation = view.findViewById(R.id.tvVerseLocation);
            tvVerseLocation.setTextSize(fontSize);
            TextView tvNote = view.findViewById(R.id.tvNote);
            tvNote.setTextSize(fontSize);
            TextView tvDate = view.findViewById(R.id.tvDate);
            tvDate.setTextSize(fontSize);

            final FavoriteInfo fi = getItem(position);
            // Short date style in the default locale.
            tvDate.setText(DateFormat.getDateInstance(java.text.DateFormat.SHORT).format(fi.getDateAdded()));

            DatabaseManager databaseManager = new DatabaseManager(getContext());
            ArrayList<Verse> verses = databaseManager.getVerses(fi.getBookNumber(), fi.getChapterNumber(), fi.getVerseStart(), fi.getVerseEnd());
            // For example, a book name of John with chapter 3 and verses 16 to 17 gives "John
            // 3:16-17"; a single verse still appears as a range, such as 3:16-16.
            final String verseLocation = fi.getBookName() + " " + fi.getChapterNumber() + ":" + fi.getVerseStart() + "-" + fi.getVerseEnd();
            tvVerseLocation.setText(verseLocation);
            String text = "";
            // Each verse is followed by a newline, so shared text is the location line, then one
            // verse per line, then the store URL.
            for (Verse v : verses) {
                text += v.getText();
                text += "\n";
            }
            final String finalText = text;
            bShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.share(getContext(), verseLocation + "\n" + finalText + "\n" + BuildConfig.APP_STORE_URL);
                }
            });

            bDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setupDeleteAlertDialog(fi);
                }
            });

            // Tapping the text opens the chapter at the first verse and logs a share_favorite
            // event.
            tvText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FavoriteInfoArrayAdapter.this.getContext(), ViewBookActivity.class);
                    intent.putExtra(Constants.PARAMETER_BOOK_ID, fi.getBookNumber());
                    intent.putExtra(Constants.PARAMETER_BOOK_NAME, fi.getBookName());
                    intent.putExtra(Constants.PARAMETER_CHAPTER_ID, fi.getChapterNumber());
                    intent.putExtra(Constants.PARAMETER_VERSE_ID, fi.getVerseStart());
                    FavoriteInfoArrayAdapter.this.getContext().startActivity(intent);

                    Bundle bundle = new Bundle();
                    bundle.putString("share_favorite", "EN");
                    mFirebaseAnalytics.logEvent("share_favorite", bundle);
                }
            });

            tvText.setText(text);
            tvNote.setText(fi.getNote());
            return view;
        }
    }

    /**
     * Raw AsyncTask: execute passes the FavoriteInfo in as objects[0]. The remote delete runs off
     * the UI thread, and any exception is kept for onPostExecute.
     */
    class DeleteFavoriteTask extends AsyncTask
    {

        private Exception exception;
        private FavoriteInfo fi;

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                fi = (FavoriteInfo) objects[0];
                RestApiManager restApiManager = new RestApiManager();
                // The remote record is removed by its id.
                restApiManager.deleteFavorite(fi.getId());
            } catch (Exception e) {
                exception = e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // This runs on the UI thread. The local record is deleted by book, chapter and verse
            // range rather than by id. The reload reads from the remote service, so it does not
            // depend on this local delete having finished.
            if (exception == null) {
                loadFavorites();
                DatabaseManager databaseManager = new DatabaseManager(getContext());
                databaseManager.deleteFavorite(fi.getBookNumber(), fi.getChapterNumber(), fi.getVerseStart(), fi.getVerseEnd());
            }
                else
                Utils.showException(getActivity(), exception);
        }
    }

    /**
     * favorites is written in doInBackground and read in onPostExecute, which runs on the UI
     * thread after the background work ends.
     */
    public class LoadFavoritesTask extends AsyncTask
    {
        private Exception exception;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                RestApiManager restApiManager = new RestApiManager();
                favorites = restApiManager.getFavorites();

            } catch (Exception e) {
                exception = e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (exception != null)
                Utils.showException(getContext(), exception);
            else
            {
                // When the service returns at least one favorite, a fresh adapter is installed and
                // the message hidden; an empty list instead hides the list view and shows the
                // message.
                if (favorites.size() > 0) {
                    favoritesAdapter = new FavoriteInfoArrayAdapter(getContext(), favorites);
                    lvFavorites.setAdapter(favoritesAdapter);
                    tvNoFavorites.setVisibility(View.GONE);
                }
                else
                {
                    tvNoFavorites.setVisibility(View.VISIBLE);
                    lvFavorites.setVisibility(View.GONE);
                }
            }
        }
    }
}
