/*
 * Shows one chapter of a book as a list of verses, lets the user select verses, and reads the
 * chapter aloud with Android text-to-speech. onCreateView takes the book, chapter and start verse
 * from the arguments, loads the verses through DatabaseManager and appends one blank padding row
 * that later index checks skip. Selection is kept both on each Verse and in selectedVerseCount;
 * taps update both and tell the containing BookFragment when text options should show.
 * getselectedVerses turns the selection into a lowest-to-highest verse range used by
 * getSelectedText, and speech progress is reported through IAudioObserver.
 */
package sylarex.com.bible.Fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import sylarex.com.bible.Constants;
import sylarex.com.bible.DataTypes.FavoriteInfo;
import sylarex.com.bible.DataTypes.Verse;
import sylarex.com.bible.Database.DatabaseManager;
import sylarex.com.bible.MyPreferences;
import sylarex.com.bible.R;
import sylarex.com.bible.Utils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * containerFragment must be set before the view is created, because onCreateView stores it as the
 * audio observer and the click handler calls it directly.
 */
public class ChapterTabFragment extends Fragment  {
    private final String TAG = "ChapterTabFragment";
    private int bookId;
    private int chapter;
    private ListView lvVerses;
    private VersesAdapter adapter;
    private ArrayList<Verse> verses;
    /**
     * Number of verses marked selected; each tap moves it by one and clearSelection resets it to
     * zero.
     */
    public int selectedVerseCount = 0;
    /**
     * One-based verse number to scroll to; 0 when the argument is absent.
     */
    private int initialVerseId;
    private String bookName = "";
    private boolean audioAvailable = false;
    /**
     * Checked in onDone before the next verse is queued; readText resets it to false.
     */
    private Boolean stopVoiceNow = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    private TextToSpeech textToSpeech;
    private IAudioObserver audioObserver;
    /**
     * Holds the last value passed to setMenuVisibility, which onCreateView reads to decide whether
     * to save read history.
     */
    private Boolean visible = false;
    public BookFragment containerFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chapter, container, false);
        Bundle bundle = getArguments();
        // When the arguments lack them, bookId is -1 and chapter is 1, and these defaults go
        // straight into the verse query and read history.
        bookId = bundle.getInt(Constants.PARAMETER_BOOK_ID, -1);
        chapter = bundle.getInt(Constants.PARAMETER_CHAPTER_ID, 1);
        initialVerseId = bundle.getInt(Constants.PARAMETER_VERSE_ID, 0);
        bookName = bundle.getString(Constants.PARAMETER_BOOK_NAME);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        audioObserver = containerFragment;
        DatabaseManager databaseManager = new DatabaseManager(getContext());
        verses = databaseManager.getVerses(bookId, chapter);
        selectedVerseCount = 0;
        // visible follows setMenuVisibility, so read history is saved here only if this tab is
        // the one shown when its view is built; a tab built ahead is saved when it comes into view.
        if (visible)
            databaseManager.saveReadHistory(bookId, chapter);

        // An extra row after the last verse adds room below the chapter; getView draws this last
        // position as blank lines. From here on, verses.size() - 1 is the padding row's index, and
        // the click check and the speech chain both stop at it.
        Verse adsVerse = new Verse();
        adsVerse.setText("\n\n\n\n\n\n\n\n1") ;
        verses.add(adsVerse);
        lvVerses = view.findViewById(R.id.lvVerses);
        adapter = new VersesAdapter(getContext(), verses);
        lvVerses.setAdapter(adapter);
        // Verse ids are one-based and list rows are zero-based, so verse 5 sits at row 4.
        lvVerses.setSelection(initialVerseId - 1);
        lvVerses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The padding row is not a verse, so it can't be selected.
                if (pos == verses.size() - 1)
                    return;
                // getView writes this tag from the Verse's selected flag, so it matches the model
                // for the row that was tapped.
                if ((boolean) view.getTag(R.integer.TAG_VERSE_SELECTED)) {
                    view.setTag(R.integer.TAG_VERSE_SELECTED, false);
                    verses.get(pos).setSelected(false);
                    ChapterTabFragment.this.selectedVerseCount--;
                    TypedValue typedValue = new TypedValue();
                    // Restores the theme's card color, which is the same color getView uses for
                    // unselected rows.
                    getContext().getTheme().resolveAttribute(R.attr.backgroundCardColor, typedValue, true);
                    @ColorInt int color = typedValue.data;
                    view.setBackgroundColor(color);
                } else {
                    // Whenever a verse in this tab is selected, the container's currentTabFragment
                    // is pointed at this tab.
                    containerFragment.currentTabFragment = ChapterTabFragment.this;
                    view.setBackgroundColor(getResources().getColor(R.color.orange));
                    view.setTag(R.integer.TAG_VERSE_SELECTED, true);
                    verses.get(pos).setSelected(true);
                    ChapterTabFragment.this.selectedVerseCount++;
                }
                // The icons change only at the 0 and 1 boundaries. Selecting a second verse keeps
                // them shown, and they hide only when the last selected verse is cleared.
                if (selectedVerseCount == 0)
                    containerFragment.setShowTextOptionsIcons(false);
                else if (selectedVerseCount == 1)
                    containerFragment.setShowTextOptionsIcons(true);
            }
        });

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The engine is built only on API 21 and above, where the speak overload with a Bundle and
     * utterance id exists. onInit reports the result to audioObserver: audio is available when the
     * engine starts and accepts Utils.getLocale(), and unavailable otherwise. audioAvailable is
     * set only on success.
     */
    private void setupAudio()
    {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            textToSpeech = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        Locale locale = Utils.getLocale();
                        int result = textToSpeech.setLanguage(locale);
                        if (result == TextToSpeech.LANG_MISSING_DATA
                                || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Log.e("TTS", "The Language is not supported!");
                            audioObserver.onAudioNotAvailable();
                        } else {
                            Log.i("TTS", "Language Supported.");
                            audioAvailable = true;
                            audioObserver.onAudioAvailable();
                        }
                    } else {
                        audioObserver.onAudioNotAvailable();
                    }
                }
            }, "");

            // Verses are spoken one utterance at a time. Each utterance id holds the verse's list
            // index, so the listener can chain to the next verse.
            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    // onDone is not called on the UI thread, so the end-of-chapter callback is
                    // posted to the main looper. For example, finishing utterance "3" queues row
                    // 4; once the next index would be the padding row, reading stops and
                    // onAudioFinished is posted instead.
                    if (!stopVoiceNow) {
                        int id = Integer.valueOf(utteranceId) + 1;
                        if (id < verses.size() - 1) {
                            String words = verses.get(id).getText();
                            // The new index is passed as the utterance id, and the next onDone
                            // reads it back.
                            textToSpeech.speak(words, TextToSpeech.QUEUE_FLUSH, new Bundle(), String.valueOf(id));
                        }
                        else
                        {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    audioObserver.onAudioFinished();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(String utteranceId) {

                }

                @Override
                public void onStop(String utteranceId, boolean interrupted) {
                    super.onStop(utteranceId, interrupted);
                    // A stop, such as one from stopPlaying, also tells the observer that audio has
                    // ended.
                    audioObserver.onAudioFinished();
                }
            });
        }
    }

    /**
     * Only the Verse flags and the count are reset. notifyDataSetChanged makes getView repaint
     * backgrounds and tags from the cleared flags, and the container's icons are left as they are.
     */
    public void clearSelection() {
        for (Verse verse : verses)
            verse.setSelected(false);
        selectedVerseCount = 0;
        adapter.notifyDataSetChanged();
    }

    public void stopPlaying()
    {
        if (textToSpeech != null)
            textToSpeech.stop();
    }

    public void setStopButtonOnActivity()
    {
    }

    /**
     * Requires textToSpeech to have been created by setupAudio. Speaking starts at the lowest
     * selected verse, and onDone then continues row by row to the end of the chapter. The start
     * value 1000 survives the loop only when no selected verse has a lower id.
     */
    public void readText()
    {
        stopVoiceNow = false;
        int startId = 1000;
        int endId = 0;
        for (Verse verse : verses)
        {
            if (verse.isSelected()) {
                if (verse.getVerseId() < startId)
                    startId = verse.getVerseId();
                if (verse.getVerseId() >= endId)
                    endId = verse.getVerseId();
            }
        }

        String prefix = "";
        // Converts the one-based verse id to a list index; for example, lowest selected verse 4
        // gives index 3 and utterance id "3". With no selection, 1000 becomes 999, so the chapter
        // number is announced and reading starts from row 0.
        startId--;
        if (startId == 999) {
            prefix = getText(R.string.chapter) + " " + chapter + ". ";
            startId = 0;
        }

        String words = verses.get(startId).getText();
        int result = textToSpeech.speak(prefix + words, TextToSpeech.QUEUE_FLUSH, new Bundle(), String.valueOf(startId));
        // onAudioStarted fires only if the engine accepted the request.
        if (result == TextToSpeech.SUCCESS)
            audioObserver.onAudioStarted();
    }

    /**
     * getView() is non-null only after onCreateView has run, so bookId and chapter already hold
     * the argument values when history is saved here.
     */
    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        visible = isVisibleToUser;
        if (visible && getView() != null)
            new DatabaseManager(getContext()).saveReadHistory(bookId, chapter);
    }

    /**
     * A row that is on screen is returned as its live child view. For a row scrolled off screen,
     * the adapter builds a detached view that is not in the list, so edits to it do not show;
     * updateFavorites therefore also sets the Verse flag so the next getView draws the change.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Verse numbers in the range are one-based and inclusive. For example, start 3 and end 5 touch
     * rows 2, 3 and 4, marking each Verse as a favorite and recoloring the text of the view
     * getViewByPosition returns.
     */
    public void updateFavorites(FavoriteInfo favoriteInfo)
    {
        Resources.Theme theme = getContext().getTheme();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.colorHighlightedText,typedValue, true);
        @ColorInt int colorHighlightedText = typedValue.data;
        for (int i = favoriteInfo.getVerseStart(); i <= favoriteInfo.getVerseEnd(); i++)
        {
            View view = getViewByPosition(i - 1, lvVerses);
            verses.get(i - 1).setFavorite(true);
            TextView tvText = view.findViewById(R.id.tvText);
            tvText.setTextColor(colorHighlightedText);
        }
    }

    /**
     * Packs the book, chapter, Bible id and current time with a range running from the lowest to
     * the highest selected verse id. Unselected verses in between fall inside the range, so
     * selecting 2 and 5 gives 2 to 5. With nothing selected, the range is 1000 to 0.
     */
    public FavoriteInfo getselectedVerses() {
        FavoriteInfo favoriteInfo = new FavoriteInfo();
        favoriteInfo.setChapterNumber(chapter);
        favoriteInfo.setBookNumber(bookId);
        favoriteInfo.setBookName(bookName);
        favoriteInfo.setBibleId(MyPreferences.getBibleId());
        favoriteInfo.setDateAdded(new Date());
        int startId = 1000;
        int endId = 0;
        for (Verse verse : verses)
        {
            if (verse.isSelected()) {
                if (verse.getVerseId() < startId)
                    startId = verse.getVerseId();
                if (verse.getVerseId() >= endId)
                    endId = verse.getVerseId();
            }
        }
        favoriteInfo.setVerseStart(startId);
        favoriteInfo.setVerseEnd(endId);
        Log.d(TAG, "start " + startId + " end " + endId);
        return favoriteInfo;
    }

    /**
     * Joins rows start-1 through end-1 of that range, each preceded by a newline; for example,
     * range 2 to 4 yields verses 2, 3 and 4 on their own lines. With nothing selected, the loop
     * starts at 999 and ends before 0, so the result is empty.
     */
    public String getSelectedText()
    {
        FavoriteInfo favoriteInfo = getselectedVerses();
        String text = "";
        for (int i = favoriteInfo.getVerseStart() - 1; i < favoriteInfo.getVerseEnd(); i++) {
            text += "\n";
            text += verses.get(i).getText();
        }

        return text;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the tab starts, the container's text option icons are hidden, provided a
        // container has been set.
        if (containerFragment != null)
            containerFragment.setShowTextOptionsIcons(false);
    }

    /**
     * Theme colors and the font size are read once, when the adapter is built, so a later change
     * takes effect only with a new adapter.
     */
    class VersesAdapter extends ArrayAdapter<Verse> {
        int textColor;
        int favoriteTextColor;
        int backgroundColor;
        int fontSize;

        VersesAdapter(Context context, ArrayList<Verse> verses) {
            super(context, R.layout.item_verse_layout, verses);
            Resources.Theme theme = getContext().getTheme();
            TypedValue typedValue = new TypedValue();
            theme.resolveAttribute(R.attr.accentColor,typedValue, true);
            fontSize = MyPreferences.getFontSize();

            typedValue = new TypedValue();
            theme.resolveAttribute(R.attr.backgroundCardColor,typedValue, true);
            backgroundColor = typedValue.data;

            typedValue = new TypedValue();
            theme.resolveAttribute(R.attr.colorHighlightedText,typedValue, true);
            favoriteTextColor = typedValue.data;

            typedValue = new TypedValue();
            theme.resolveAttribute(R.attr.primaryTextColor,typedValue, true);
            textColor = typedValue.data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Recycled rows are reused as they are, so the code below sets image visibility, tag,
            // background, text and color afresh for every position.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.item_verse_layout, parent, false);

            TextView text = convertView.findViewById(R.id.tvText);
            ImageView img = convertView.findViewById(R.id.img);
            Verse verse = getItem(position);
            if (verse.getImage() != null)
            {
                // The .jpg suffix is removed from the image name before Utils.getDrawable looks it
                // up.
                String image = verse.getImage().replace(".jpg", "");
                img.setImageDrawable(Utils.getDrawable(getContext(), image));
                img.setVisibility(View.VISIBLE);
            }
            else
                img.setVisibility(View.GONE);

            // The click handler reads this tag to learn whether the row is selected.
            convertView.setTag(R.integer.TAG_VERSE_SELECTED, verse.isSelected());
            if (verse.isSelected())
                convertView.setBackgroundColor(getResources().getColor(R.color.orange));
            else
                convertView.setBackgroundColor(backgroundColor);

            // Every row except the padding row gets a verse number prefix and a text color.
            if (position < getCount() - 1) {
                int start = verse.getVerseId();
                // lenStr spans the number and its period. Verse 12 gives "12. ..." and lenStr 3,
                // covering "12.", which is then shrunk to 80%, italicized and raised as
                // superscript.
                int lenStr = String.valueOf(start).length() + 1;
                Spannable WordtoSpan = new SpannableString(verse.getVerseId() + ". " + verse.getText());

                //shrink the verse number
                Object superSpan = new RelativeSizeSpan(.8f);
                WordtoSpan.setSpan(superSpan, 0, lenStr, 0);

                //set the text font size
                text.setTextSize(fontSize);


                Object italicSpan = new StyleSpan(Typeface.ITALIC);
                WordtoSpan.setSpan(italicSpan, 0, lenStr, 0);

                Object superRes = new SuperscriptSpan();
                WordtoSpan.setSpan(superRes, 0, lenStr, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                text.setText(WordtoSpan);
                if (verse.getFavorite())
                    text.setTextColor(favoriteTextColor);
                else
                    text.setTextColor(textColor);
            }
            else
                text.setText("\n\n");
            return convertView;
        }
    }

    /**
     * Implemented by the container fragment. onAudioFinished comes both from reaching the end of
     * the chapter and from an explicit stop.
     */
    public interface IAudioObserver {
        void onAudioStarted();
        void onAudioFinished();
        void onAudioAvailable();
        void onAudioNotAvailable();
    }
}
