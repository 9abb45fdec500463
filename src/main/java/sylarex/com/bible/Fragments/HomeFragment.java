/*
 * Builds the home screen: saved favorite verses, the verse of the day, the illustration of the day
 * and two banner ads. onCreateView wires views and click handlers, fills in what is already stored
 * in MyPreferences, then starts LoadFavoritesTask. The task does the network work off the main
 * thread: a token fetch or a one-time topic migration, the favorites, and a missing verse of the
 * day. Its onPostExecute fills the list, copies favorites into the local database once, and adds
 * the verse-of-the-day widget when it had to fetch it. The favorites field is shared by the task
 * and the list click listener.
 */
package sylarex.com.bible.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import sylarex.com.bible.Activities.ViewBookActivity;
import sylarex.com.bible.BuildConfig;
import sylarex.com.bible.Constants;
import sylarex.com.bible.DataTypes.FavoriteInfo;
import sylarex.com.bible.DataTypes.Verse;
import sylarex.com.bible.DataTypes.VerseOfTheDay;
import sylarex.com.bible.Database.DatabaseManager;
import sylarex.com.bible.MyPreferences;
import sylarex.com.bible.R;
import sylarex.com.bible.RestApiManager;
import sylarex.com.bible.Utils;
import sylarex.com.bible.VerseOftheDayWidget;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.util.ArrayList;

public class HomeFragment extends Fragment {
    public static String TAG = "HomeFragment";
    private TextView tvNoFavorites;
    private ListView lvFavorites;
    private ArrayList<FavoriteInfo> favorites;
    private ArrayAdapter<FavoriteInfo> favoritesAdapter;

    private LinearLayout layoutAd;
    private LinearLayout layoutIllustration;
    private AdView adView;
    private AdView adViewDown;

    private ImageView ivIllustration;
    private LinearLayout layoutVerseOfDay;

    private TextView tvIllustrationText;
    private TextView tvIllustrationLocation;
    private Verse dayIllustration;

    FirebaseAnalytics mFirebaseAnalytics;

    private ScrollView scrollView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        lvFavorites = view.findViewById(R.id.lvFavorites);
        // Kept unfocusable until LoadFavoritesTask attaches an adapter, where it is made focusable
        // again.
        lvFavorites.setFocusable(false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // Runs on every creation of this view while MyPreferences.isSubscribed() is false.
        if (!MyPreferences.isSubscribed()) {
            Utils.subscribeToHour(MyPreferences.getNotificationHour(), getActivity(), mFirebaseAnalytics);
        }
        ivIllustration = view.findViewById(R.id.ivIllustration);
        layoutAd = view.findViewById(R.id.layoutAd);
        scrollView = view.findViewById(R.id.scrollView);

        // Stays collapsed unless showAd makes it visible, so the top ad area takes no space when
        // ads are disabled.
        layoutAd.setVisibility(View.GONE);

        layoutVerseOfDay = view.findViewById(R.id.layoutVerseOfDay);

        tvIllustrationLocation = view.findViewById(R.id.tvIllustrationLocation);
        lvFavorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the same list object handed to the adapter in onPostExecute, so
                // it lines up with the tapped row; rows exist only once that adapter is set.
                FavoriteInfo info = favorites.get(position);
                Intent intent = new Intent(getContext(), ViewBookActivity.class);
                intent.putExtra(Constants.PARAMETER_BOOK_ID, info.getBookNumber());
                intent.putExtra(Constants.PARAMETER_BOOK_NAME, info.getBookName());
                intent.putExtra(Constants.PARAMETER_CHAPTER_ID, info.getChapterNumber());
                intent.putExtra(Constants.PARAMETER_VERSE_ID,  info.getVerseStart());
                startActivity(intent);
            }
        });


        FavoriteInfo verseOfTheDay = MyPreferences.getVerseOfTheDay();
        // A book number of 0 means no verse of the day is stored; in that case LoadFavoritesTask
        // fetches one and adds the widget itself.
        if (verseOfTheDay.getBookNumber() != 0) {
            loadVerseOfTheDay(verseOfTheDay);
        }

        adView = view.findViewById(R.id.adViewHome);
        adViewDown = view.findViewById(R.id.adViewHomeDown);

        tvNoFavorites = view.findViewById(R.id.tvNoFavorites);



        tvIllustrationText = view.findViewById(R.id.tvIllustrationText);



        if (!MyPreferences.areAdsDisabled()) {

            showAd();
            showAdDown();
        }


        dayIllustration = MyPreferences.getIlustrationOfTheDay();


        layoutIllustration = view.findViewById(R.id.layoutIllustration);
        layoutIllustration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ViewBookActivity.class);
                intent.putExtra(Constants.PARAMETER_BOOK_ID, dayIllustration.getBookId());
                intent.putExtra(Constants.PARAMETER_CHAPTER_ID, dayIllustration.getChapter());
                intent.putExtra(Constants.PARAMETER_VERSE_ID, dayIllustration.getVerseId());
                // The illustration opens at its own verse; no book name extra is sent.
                getContext().startActivity(intent);
            }
        });
        // With an empty image name nothing in this block runs: no image, text or location is set.
        if (dayIllustration.getImage().length() > 0) {


            ivIllustration.setVisibility(View.VISIBLE);
            // Resource names carry no extension, so "ark.jpg" becomes "ark" before the drawable
            // lookup.
            String imageName = dayIllustration.getImage().replace(".jpg", "");

            Drawable drawable = Utils.getDrawable(getContext(), imageName);
            ivIllustration.setImageDrawable(drawable);



            DatabaseManager dbm = new DatabaseManager(getContext());

            // Gives "Book chapter:verse", e.g. book name "John", chapter 3, verse 16 gives "John
            // 3:16".
            String location = dbm.getBookName(dayIllustration.getBookId()) + " " + dayIllustration.getChapter() + ":" + dayIllustration.getVerseId();
            tvIllustrationLocation.setText(location);
            int fontSize = MyPreferences.getFontSize();
            tvIllustrationText.setText(dayIllustration.getText());
            tvIllustrationText.setTextSize(fontSize);


        }


        loadFavorites();


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }


    /**
     * Each call starts a new task instance, since an AsyncTask can be executed only once.
     */
    public void loadFavorites() {
        new LoadFavoritesTask().execute();
    }

    /**
     * Its fields are written in doInBackground and read in onPostExecute; AsyncTask makes those
     * background writes visible on the main thread.
     */
    public class LoadFavoritesTask extends AsyncTask {
        private Exception exception;
        private boolean tokenReceived = false;
        private boolean reloadVerseOfTheDay = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {


                RestApiManager restApiManager = new RestApiManager();
                // An empty stored token marks the first run: the token is fetched and saved, and
                // topic migration waits for a later run, because the else branch runs only once a
                // token exists.
                if (MyPreferences.getToken().length() == 0) {
                    MyPreferences.setToken(restApiManager.getToken(getActivity()).getToken());
                    tokenReceived = true;


                } else if (!MyPreferences.hasMigratedTopics())
                {
                    // The flag is set only after migrateToTopics returns; if it throws, the outer
                    // catch skips the flag, the whole load reports the error, and migration is
                    // tried again next time.
                    restApiManager.migrateToTopics();
                    MyPreferences.setMigratedTopics(true);

                }


                // Replaces the fragment's list; a failure here or above is stored in exception and
                // shown by onPostExecute instead of the list.
                favorites = restApiManager.getFavorites();


                fInfo = MyPreferences.getVerseOfTheDay();
                if (fInfo.getBookNumber() == 0) {
                    // Failures while fetching the verse of the day are only logged, so they never
                    // stop the favorites from showing.
                    try {
                        VerseOfTheDay votd = new RestApiManager().getVerseOfTheDay();
                        fInfo = new FavoriteInfo();
                        fInfo.setId(votd.getId());
                        fInfo.setBookNumber(votd.getBookId());
                        fInfo.setBibleId(votd.getBibleId());
                        fInfo.setChapterNumber(votd.getChapterId());
                        fInfo.setVerseStart(votd.getVerseStart());
                        fInfo.setVerseEnd(votd.getVerseEnd());
                        // Stored so later loads find a non-zero book number and skip this fetch;
                        // reloadVerseOfTheDay tells onPostExecute to add the widget.
                        MyPreferences.setVerseOfTheDay(fInfo);
                        reloadVerseOfTheDay = true;

                    } catch (Exception savedExc) {
                        Log.e(TAG, "Cannot find verse of the day");
                    }

                }
            } catch (Exception ex) {
                exception = ex;
            }


            return null;
        }

        /**
         * Set in doInBackground from MyPreferences or the fetched verse; onPostExecute passes it
         * to loadVerseOfTheDay only when reloadVerseOfTheDay is set.
         */
        FavoriteInfo fInfo;

        @Override
        protected void onPostExecute(Object result) {
            // A stored exception is shown and the rest of the update, including the verse of the
            // day, is skipped.
            if (exception != null) {
                Utils.showException(getContext(), exception);
            } else {
                if (favorites != null) {
                    if (favorites.size() == 0)
                        tvNoFavorites.setVisibility(View.VISIBLE);
                    else
                        tvNoFavorites.setVisibility(View.GONE);
                    try {
                        favoritesAdapter = new FavoriteInfoArrayAdapter(getContext(), favorites);
                        lvFavorites.setAdapter(favoritesAdapter);
                        lvFavorites.setFocusable(true);
                        // Copies the server favorites into the local database once; the flag is
                        // set only after every setFavorite call returns, so a failure part way
                        // leaves it false and the copy runs again on the next load.
                        if (!MyPreferences.getAreFavoritesUpdated()) {
                            DatabaseManager dbm = new DatabaseManager(getActivity());
                            for (FavoriteInfo favoriteInfo : favorites) {
                                dbm.setFavorite(favoriteInfo.getBookNumber(), favoriteInfo.getChapterNumber(), favoriteInfo.getVerseStart(), favoriteInfo.getVerseEnd());
                            }
                            MyPreferences.setAreFavoritesUpdated(true);

                        }
                    } catch (Exception ex) {
                        Utils.showException(getContext(), ex);
                    }
                }
                else {
                    tvNoFavorites.setVisibility(View.VISIBLE);
                }
                if (reloadVerseOfTheDay) {
                    loadVerseOfTheDay(fInfo);


                }

            }
        }
    }

    /**
     * Appends a new widget on each call, so repeated calls stack widgets in layoutVerseOfDay.
     * Nothing is added when both getContext and getActivity return null, as when the fragment is
     * not attached.
     */
    private void loadVerseOfTheDay(FavoriteInfo fInfo) {
        Context context = getContext();
        if (context == null)
            context = getActivity();

        if (context != null) {

            VerseOftheDayWidget votdWidget = new VerseOftheDayWidget(getContext());
            votdWidget.setContent(fInfo);
            layoutVerseOfDay.addView(votdWidget);
        }

    }

    void showAd() {
        try {

            // Only the top ad has a container to reveal; the bottom AdView's visibility is left to
            // the layout.
            layoutAd.setVisibility(View.VISIBLE);
            String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            String deviceId = Utils.md5(android_id).toUpperCase();

            // A plain request with no extra targeting; any exception while building or loading
            // goes to Utils.showException.
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
        } catch (Exception ex) {
            Utils.showException(getContext(), ex);
        }

    }

    void showAdDown() {
        try {

            String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            String deviceId = Utils.md5(android_id).toUpperCase();

            AdRequest adRequest = new AdRequest.Builder().build();

            // Failures here leave the top banner untouched, since each method catches its own.
            adViewDown.loadAd(adRequest);


        }

        catch (Exception ex) {
            Utils.showException(getContext(), ex);
        }

    }


    /**
     * Renders each favorite as a card with verse text from the local database, the location range,
     * note, date added and a share button; the delete button is hidden here.
     */
    public class FavoriteInfoArrayAdapter extends ArrayAdapter<FavoriteInfo> {

        public FavoriteInfoArrayAdapter(Context context, ArrayList<FavoriteInfo> favoriteInfos) {
            super(context, R.layout.item_favorite, favoriteInfos);

        }

        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call without reusing convertView, and each call
            // also runs a database query for its verses.
            View listItem = inflater.inflate(R.layout.item_favorite, parent, false);
            int fontSize = MyPreferences.getFontSize();

            TextView tvSubtitle = listItem.findViewById(R.id.tvText);
            tvSubtitle.setTextSize(fontSize);

            TextView tvVerseLocation = listItem.findViewById(R.id.tvVerseLocation);
            tvVerseLocation.setTextSize(fontSize);

            TextView tvNote = listItem.findViewById(R.id.tvNote);
            tvNote.setTextSize(fontSize);

            TextView tvDate = listItem.findViewById(R.id.tvDate);
            tvDate.setTextSize(fontSize);

            Button bShare = listItem.findViewById(R.id.bShare);
            listItem.findViewById(R.id.bDelete).setVisibility(View.GONE);


            final FavoriteInfo favorite = getItem(position);


            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
            // Short date in the default locale; DateFormat.format throws IllegalArgumentException
            // unless getDateAdded gives a Date or a Number.
            String strDate = dateFormat.format(favorite.getDateAdded());
            tvDate.setText(strDate);



            DatabaseManager dbm = new DatabaseManager(getContext());
            // Fetches the verses from verseStart to verseEnd of the favorite's chapter.
            ArrayList<Verse> verses = dbm.getVerses(favorite.getBookNumber(), favorite.getChapterNumber(), favorite.getVerseStart(), favorite.getVerseEnd());


            // Each verse text is followed by a newline, so verses "A" and "B" give "A\nB\n"; no
            // verses give an empty string.
            String subtitle = "";
            for (Verse v : verses) {
                subtitle += v.getText();
                subtitle += "\n";
            }


            tvSubtitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ViewBookActivity.class);
                    intent.putExtra(Constants.PARAMETER_BOOK_ID, favorite.getBookNumber());
                    intent.putExtra(Constants.PARAMETER_BOOK_NAME, favorite.getBookName());
                    intent.putExtra(Constants.PARAMETER_CHAPTER_ID, favorite.getChapterNumber());
                    intent.putExtra(Constants.PARAMETER_VERSE_ID, favorite.getVerseStart());

                    FavoriteInfoArrayAdapter.this.getContext().startActivity(intent);
                }
            });
            tvSubtitle.setText(subtitle);

            // Always written as a range, e.g. chapter 3 verses 16 to 18 as "John 3:16-18", even
            // when start and end are equal.
            final String location = favorite.getBookName() + " " + favorite.getChapterNumber() + ":" + favorite.getVerseStart() + "-" + favorite.getVerseEnd();
            tvVerseLocation.setText(location);

            tvNote.setText(favorite.getNote());

            final String verseText = subtitle;


            bShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the location line, the joined verse text and the store URL, each
                    // separated by a newline.
                    String textToShare = location + "\n" +verseText + "\n" + BuildConfig.APP_STORE_URL;
                    Utils.share(getContext(), textToShare);
                }
            });


            return listItem;

        }


    }
}
