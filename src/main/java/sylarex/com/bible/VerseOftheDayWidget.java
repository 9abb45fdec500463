/*
 * Shows one saved verse range as a card with the book name and reference, the verse text, a share
 * button and, when the entry has a positive id, a like button with a count kept by a remote
 * service. The constructor wires the views and the like click, and setContent must be called
 * afterwards to load the verses from DatabaseManager and start fetching the like state.
 * LoadLikesInfo and AddLikeTask run RestApiManager calls in the background and share the liked
 * flag and the displayed count with the click handler.
 */
package sylarex.com.bible;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import sylarex.com.bible.Activities.ViewBookActivity;
import sylarex.com.bible.DataTypes.FavoriteInfo;
import sylarex.com.bible.DataTypes.LikeInfo;
import sylarex.com.bible.DataTypes.Verse;
import sylarex.com.bible.Database.DatabaseManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class VerseOftheDayWidget extends LinearLayout {

    TextView tvVerseLocation;
    TextView tvText;
    LinearLayout layout;
    Button bShare;
    /**
     * Built by setContent and read again by the share button.
     */
    String versesText = "";
    String verseLocation = "";
    private LikeInfo likeInfo;
    private FavoriteInfo fi;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The like state the server has confirmed. It flips only after AddLikeTask succeeds, so during
     * a request it still holds the state from before the click.
     */
    boolean liked = false;
    Button bLike;
    TextView tvLikeCount;

    public VerseOftheDayWidget(final Context context)
    {
        super(context);
        inflate(context, R.layout.item_verse_day, this);
        // The user's font size preference is applied to both the reference and the verse text.
        int size = MyPreferences.getFontSize();
        tvVerseLocation = findViewById(R.id.tvVerseLocation);
        tvVerseLocation.setTextSize(size);
        tvText = findViewById(R.id.tvText);
        tvText.setTextSize(size);
        layout = findViewById(R.id.layoutVerseOfDay);
        bShare = findViewById(R.id.bShare);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        bLike = findViewById(R.id.bLike);
        tvLikeCount = findViewById(R.id.tvLikesCount);
        bLike.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    // The count is read back from the label. Text that is not a number throws, and
                    // the catch block below reports it.
                    int likeCount = Integer.valueOf(tvLikeCount.getText().toString());
                    // The colour and count change at once, before the server answers. For example,
                    // with liked false and a count of 5, the button turns red and the label shows
                    // 6.
                    if (!liked)
                    {
                        bLike.setTextColor(getResources().getColor(android.R.color.holo_red_dark));

                        likeCount += 1;

                    }
                    else {
                        bLike.setTextColor(getResources().getColor(android.R.color.darker_gray));
                        likeCount -= 1;
                    }
                    AddLikeTask addLikeTask = new AddLikeTask();
                    addLikeTask.execute();
                    tvLikeCount.setText(String.valueOf(likeCount));
                    // firebase event for like button
                    Bundle bundle = new Bundle();
                    bundle.putString("like", "EN");
                    mFirebaseAnalytics.logEvent("like", bundle);

                }
                catch (Exception ex)
                {
                    Utils.showException(getContext(), ex);
                }
            }
        });

    }

    public void setContent(final FavoriteInfo fi)
    {
        this.fi = fi;
        // load likes info
        if (fi.getId() > 0) {
            new LoadLikesInfo().execute();
            bLike.setVisibility(VISIBLE);
            tvLikeCount.setVisibility(VISIBLE);
        }
        else
        {
            bLike.setVisibility(View.GONE);
            tvLikeCount.setVisibility(View.GONE);
        }


        DatabaseManager db = new DatabaseManager(getContext());
        String bookName = db.getBookName(fi.getBookNumber());
        ArrayList<Verse> verses = db.getVerses(fi.getBookNumber(), fi.getChapterNumber(), fi.getVerseStart(), fi.getVerseEnd());

        // Built in the form "Book chapter:start-end", for example "Name 3:16-18".
        verseLocation = bookName + " " + fi.getChapterNumber() + ":" + fi.getVerseStart() + "-" + fi.getVerseEnd();
        tvVerseLocation.setText(verseLocation);

        versesText = "";

        // Each verse is followed by a newline, including the last one.
        for (Verse v : verses)
        {
            versesText += v.getText();
            versesText += "\n";
        }

        tvText.setText(versesText);

        // Tapping the card opens the book at the range's chapter and first verse.
        layout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getContext(), ViewBookActivity.class);
                i.putExtra(Constants.PARAMETER_BOOK_ID, fi.getBookNumber());
                i.putExtra(Constants.PARAMETER_BOOK_NAME, fi.getBookName());
                i.putExtra(Constants.PARAMETER_CHAPTER_ID, fi.getChapterNumber());
                i.putExtra(Constants.PARAMETER_VERSE_ID, fi.getVerseStart());
                getContext().startActivity(i);
            }
        });

        bShare.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The shared text is the reference, the verses and the store URL, each on its own
                // line.
                String text  = verseLocation + "\n";
                text += versesText + "\n" + BuildConfig.APP_STORE_URL;
                Utils.share(getContext(), text);
                // firebase event for share
                Bundle bundle = new Bundle();
                bundle.putString("share_verse_day", "EN");
                mFirebaseAnalytics.logEvent("share", bundle);
            }
        });
    }

    class LoadLikesInfo extends AsyncTask
    {
        private Exception exception;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The button stays disabled until the fetch finishes, so a click cannot act on a state
            // that has not loaded yet.
            bLike.setEnabled(false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                RestApiManager apiManager = new RestApiManager();
                likeInfo = apiManager.getLikeInfo(fi.getId());
            } catch (Exception e) {
                this.exception = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            bLike.setEnabled(true);
            if (this.exception == null) {
                // Only a successful fetch sets liked, the colour and the count. After a failure
                // the button is re-enabled and keeps its previous state.
                liked = likeInfo.getUserLiked();
                if (liked)
                    bLike.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                else
                    bLike.setTextColor(getResources().getColor(android.R.color.darker_gray));
                String text = String.valueOf(likeInfo.getLikeCount());
                tvLikeCount.setText(text);
            }
        }
    }

    class AddLikeTask extends AsyncTask
    {
        private Exception exception;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            bLike.setEnabled(false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {

                RestApiManager apiManager = new RestApiManager();
                int value;
                // Sends +1 when the confirmed state is not liked and -1 when it is, because liked
                // has not yet been flipped for this click.
                if (liked ==false)
                    value = 1;
                else
                    value = -1;
                apiManager.setLike(fi.getId(), value);
            } catch (Exception e) {
                this.exception = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            bLike.setEnabled(true);
            // On success, liked flips to match what the click already showed.
            if (this.exception == null) {
                if (liked == false)
                    liked = true;
                else
                    liked = false;
            }
            else {
                // The click's colour and count go back to what they were before it.
                if (liked == false)
                    bLike.setTextColor(getResources().getColor(android.R.color.darker_gray));
                else
                    bLike.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                // Undoes the click's count change. For example, with liked false, the click showed
                // 6, and 6 - 1 restores 5. With liked true, the click showed 4, and 4 + 1 restores
                // 5.
                tvLikeCount.setText(String.valueOf(Integer.valueOf(tvLikeCount.getText().toString()) + (liked ? 1 : -1)));
            }
        }
    }
}
