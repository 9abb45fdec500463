/*
 * Hosts the reading screen through BaseActivity, which gets its fragment from createFragment. That
 * method builds a BookFragment from the book, chapter and verse ids in the launching intent, plus
 * the book name read from the database. The toolbar offers search, favorite, copy, share and
 * listen. The three text actions stay hidden until showTextOptionsIcons reveals them, and listen
 * appears only when ChapterTabFragment's audio observer callbacks report audio. Every text action
 * works through bookFragment.currentTabFragment. isPlaying and the listen icon follow the playback
 * state reported by onAudioStarted and onAudioFinished.
 */
package sylarex.com.bible.Activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import sylarex.com.bible.BuildConfig;
import sylarex.com.bible.Constants;
import sylarex.com.bible.DataTypes.FavoriteInfo;
import sylarex.com.bible.Database.DatabaseManager;
import sylarex.com.bible.Dialogs.AddFavoriteDialog;
import sylarex.com.bible.Fragments.BookFragment;
import sylarex.com.bible.Fragments.ChapterTabFragment;
import sylarex.com.bible.R;
import sylarex.com.bible.Utils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

public class ViewBookActivity extends BaseActivity implements ChapterTabFragment.IAudioObserver {

    /**
     * Set in createFragment and reused to label favorites created from the current selection.
     */
    private String bookName;

    /**
     * Callback given to AddFavoriteDialog, so that the activity can refresh its state once a
     * favorite is accepted.
     */
    public interface AddDialogListener {
        void onAccept(FavoriteInfo info );
    }

    private FirebaseAnalytics mFirebaseAnalytics;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }

    /**
     * Set by the audio callbacks and by the stop branch of the listen action; it decides whether
     * tapping listen starts or stops reading.
     */
    private boolean isPlaying = false;

    public void onAudioAvailable(){
        menuItemListen.setVisible(true);
    }

    public void onAudioFinished()
    {
        isPlaying = false;
        // After playback ends, the icon returns to play and the next tap starts reading again.
        menuItemListen.setIcon(getDrawable(R.mipmap.play));
    }

    public void onAudioStarted()
    {
        isPlaying = true;
        menuItemListen.setIcon(getDrawable(R.mipmap.stop));
    }

    public void onAudioNotAvailable() {
        menuItemListen.setVisible(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled. If the text-to-speech voice data check did not pass, the
        // system installer for that data is launched.
        if (requestCode == 1) {
            if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // missing data, install it
                Intent installIntent = new Intent();
                installIntent.setAction(
                        TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            }
        }

    }

    @Override
    protected Fragment createFragment() {


        BookFragment fragment= new BookFragment();
        {


            // Each id defaults to -1 when the launching intent does not supply it.
            int bookId = getIntent().getIntExtra(Constants.PARAMETER_BOOK_ID,-1);
            int chapterId = getIntent().getIntExtra(Constants.PARAMETER_CHAPTER_ID,-1);
            int verseId = getIntent().getIntExtra(Constants.PARAMETER_VERSE_ID,-1);

            DatabaseManager databaseManager = new DatabaseManager(this.getBaseContext());
            // The title and fragment argument use the name looked up by id, not the
            // PARAMETER_BOOK_NAME extra that SearchActivity also sends.
            bookName = databaseManager.getBookName(bookId);
            getSupportActionBar().setTitle(bookName);

            Bundle parameters = new Bundle();
            parameters.putInt(Constants.PARAMETER_BOOK_ID,bookId);
            parameters.putInt(Constants.PARAMETER_CHAPTER_ID,chapterId);
            parameters.putInt(Constants.PARAMETER_VERSE_ID,verseId);
            parameters.putString(Constants.PARAMETER_BOOK_NAME, bookName);
            fragment.setArguments(parameters);
        }

        return fragment;

    }

    MenuItem menuItemSearch;
    MenuItem menuItemFavorite;
    MenuItem menuItemCopyText;
    MenuItem menuItemShareText;
    MenuItem menuItemListen;

    private Menu menu;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_book, menu);

        int colorSecondary = Utils.getColor(getBaseContext(),R.attr.secondaryTextColor);
        int colorWhite = getResources().getColor(R.color.colorWhite);

        menuItemSearch = menu.findItem(R.id.actionSearch);
        menuItemSearch.setIcon(new IconDrawable(this,
                FontAwesomeIcons.fa_search).color(colorWhite).actionBarSize());

        menuItemFavorite = menu.findItem(R.id.actionFavorite);
        menuItemFavorite.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_heart)
                .color(colorWhite).actionBarSize());
        // Favorite, copy and share start hidden and are shown only while verses are selected,
        // through showTextOptionsIcons.
        menuItemFavorite.setVisible(false);

        menuItemCopyText = menu.findItem(R.id.actionCopy);
        menuItemCopyText.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_copy)
                .color(colorWhite).actionBarSize());
        menuItemCopyText.setVisible(false);

        menuItemListen = menu.findItem(R.id.actionListen);
        menuItemListen.setVisible(false);

        menuItemShareText = menu.findItem(R.id.actionShare);
        menuItemShareText.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_share_alt)
                .color(colorWhite).actionBarSize());
        menuItemShareText.setVisible(false);

        // Stored so that showTextOptionsIcons can tell whether the menu items above exist yet.
        this.menu = menu;
        return true;
    }

    /**
     * Hides the three selection actions and clears the selection in the current chapter tab; it
     * runs after a favorite is saved.
     */
    void resetTextStatus()
    {
        menuItemCopyText.setVisible(false);
        menuItemShareText.setVisible(false);
        menuItemFavorite.setVisible(false);
        ((BookFragment) mFragment).currentTabFragment.clearSelection();

    }

    public void showTextOptionsIcons(boolean bShow)
    {
        // Before onCreateOptionsMenu has run, menu is null and this call does nothing.
        if( menu != null){
            menuItemFavorite.setVisible(bShow);
            menuItemShareText.setVisible(bShow);
            menuItemCopyText.setVisible(bShow);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionFavorite) {
            AddFavoriteDialog dialog = new AddFavoriteDialog();
            final BookFragment bookFragment = (BookFragment) mFragment;

            // The selected verses become a FavoriteInfo, which is given this book's name and then
            // serialized to JSON with Gson so it can travel in the dialog's argument Bundle as a
            // plain string.
            FavoriteInfo favoriteInfo = bookFragment.currentTabFragment.getselectedVerses();
            favoriteInfo.setBookName(bookName);

            Bundle parameters = new Bundle();
            Gson gson = new Gson();
            String json = gson.toJson(favoriteInfo);
            parameters.putString(Constants.PARAMETER_FAVORITE_INFO,json);

            // On accept, the selection UI is reset before the current tab's favorites are updated
            // with the saved info.
            dialog.setOkListener(new AddDialogListener() {
                @Override
                public void onAccept(FavoriteInfo favoriteInfo) {
                    resetTextStatus();
                    bookFragment.currentTabFragment.updateFavorites(favoriteInfo);

                }

            });

            dialog.setArguments(parameters);
            dialog.show(ViewBookActivity.this.getSupportFragmentManager(), "");
            return true;
        }


        if (item.getItemId() == R.id.actionCopy) {
            BookFragment bookFragment = (BookFragment) mFragment;

            String text = bookFragment.currentTabFragment.getSelectedText();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the selected verses as plain text under the clip label "biblia" and confirms
            // with a message.
            ClipData clip = ClipData.newPlainText("biblia", text);
            clipboard.setPrimaryClip(clip);
            Utils.showMessage(getBaseContext(), getString(R.string.text_copied));
            return true;
        }

        if (item.getItemId() == R.id.actionShare) {
            BookFragment bookFragment = (BookFragment) mFragment;

            String text = bookFragment.currentTabFragment.getSelectedText();

            String APP_PACKAGE = BuildConfig.APPLICATION_ID;
            String GOOGLE_PLAY_LINK = "https://play.google.com/store/apps/details?id=";
            // A store link for this app's package id is appended after the shared text, separated
            // by two spaces and a blank line.
            text += "  \n\n";
            text += GOOGLE_PLAY_LINK + APP_PACKAGE;

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);

            Bundle bundle = new Bundle();
            // Logs a "share" analytics event with a share parameter of "EN" for every share.
            bundle.putString("share", "EN");
            mFirebaseAnalytics.logEvent("share", bundle);
            return true;
        }

        if (item.getItemId() == R.id.actionListen ) {
            BookFragment bookFragment = (BookFragment) mFragment;
            // When idle, reading of the current chapter starts and the icon switches to stop once
            // onAudioStarted fires. When playing, the fragment is stopped and the state is reset
            // here directly.
            if( isPlaying == false ) {
                menuItemListen.setIcon(getDrawable(R.mipmap.play));
                bookFragment.readCurrentChapter();
            }
            else
            {
                menuItemListen.setIcon(getDrawable(R.mipmap.play));
                bookFragment.stopPlaying();
                isPlaying = false;
            }
            return true;
        }

        // Items not handled above, such as search, go to the superclass.
        return super.onOptionsItemSelected(item);
    }

}
