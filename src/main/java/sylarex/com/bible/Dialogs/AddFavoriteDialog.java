/*
 * Shows a range of verses described by a FavoriteInfo that arrives as JSON in the fragment
 * arguments, lets the user add a note, and saves it as a favorite. onCreateView parses the
 * arguments, loads the verses from DatabaseManager into the list, and wires the buttons. Pressing
 * Add sends the favorite through RestApiManager, and only after the server accepts it does the
 * dialog mark the same verse range as favorite in the local database and notify the optional
 * listener. setOkListener has to be called before a successful add for the listener to see it.
 */
package sylarex.com.bible.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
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
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import sylarex.com.bible.Activities.ViewBookActivity;
import sylarex.com.bible.ApiCallback;
import sylarex.com.bible.Constants;
import sylarex.com.bible.DataTypes.ApiError;
import sylarex.com.bible.DataTypes.FavoriteInfo;
import sylarex.com.bible.DataTypes.Verse;
import sylarex.com.bible.Database.DatabaseManager;
import sylarex.com.bible.R;
import sylarex.com.bible.RestApiManager;
import sylarex.com.bible.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

public class AddFavoriteDialog extends DialogFragment {

    private static final Gson GSON = new Gson();
    /**
     * Anonymous subclass so Gson can read the concrete FavoriteInfo type at runtime when parsing
     * the argument JSON.
     */
    TypeToken<FavoriteInfo> FAVORITE = new TypeToken<FavoriteInfo>() {
    };

    FavoriteInfo favoriteInfo;
    Button bAdd, bCancel;
    TextView tvFavoriteDes;
    EditText etNote;
    ListView lvVerses;
    RelativeLayout layoutSuccess;
    LinearLayout layoutContent;
    /**
     * Optional callback; stays null unless setOkListener is called, and it is then skipped on
     * success.
     */
    private ViewBookActivity.AddDialogListener okListener;
    ProgressWheel progressWheel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_add_favorite, container, false);
        // The fragment must be created with arguments holding PARAMETER_FAVORITE_INFO; without
        // arguments getArguments() returns null and this line throws.
        String favoriteJson = getArguments().getString(Constants.PARAMETER_FAVORITE_INFO);
        layoutContent = rootView.findViewById(R.id.layoutContent);
        layoutSuccess = rootView.findViewById(R.id.layoutSuccess);
        favoriteInfo = GSON.fromJson(favoriteJson, FAVORITE.getType());
        tvFavoriteDes = rootView.findViewById(R.id.tvFavoriteDes);
        progressWheel = rootView.findViewById(R.id.progressWheel);
        bAdd = rootView.findViewById(R.id.bAdd);
        bCancel = rootView.findViewById(R.id.bCancel);
        etNote = rootView.findViewById(R.id.etNote);
        lvVerses = rootView.findViewById(R.id.lvVerses);

        DatabaseManager databaseManager = new DatabaseManager(getActivity());
        // Loads the verses of one chapter bounded by verseStart and verseEnd, using the book,
        // chapter and range from the parsed FavoriteInfo.
        ArrayList<Verse> verses = databaseManager.getVerses(
                favoriteInfo.getBookNumber()
                , favoriteInfo.getChapterNumber()
                , favoriteInfo.getVerseStart()
                , favoriteInfo.getVerseEnd());


        VerseAdapter adapter = new VerseAdapter(getActivity(), verses);
        lvVerses.setAdapter(adapter);

        bAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressWheel.setVisibility(View.VISIBLE);
                // The note is read at click time, so the text typed last is the one sent, and it
                // overwrites any note already in favoriteInfo.
                String note = etNote.getText().toString();
                favoriteInfo.setNote(note);
                RestApiManager manager = new RestApiManager();

                try {
                    // Blocks repeated taps from sending duplicate requests while one is in flight.
                    // The error callback and the catch block turn clicks back on. Success leaves
                    // them off because the dialog is dismissed.
                    bAdd.setClickable(false);
                    manager.addFavorites(getContext(), favoriteInfo, new ApiCallback() {
                        @Override
                        public void onSuccess(Context context, String result) {
                            progressWheel.setVisibility(View.GONE);
                            layoutSuccess.setVisibility(View.VISIBLE);
                            layoutContent.setVisibility(View.GONE);
                            // The listener gets the same favoriteInfo instance that was sent,
                            // including the note set above.
                            if (okListener != null)
                                okListener.onAccept(favoriteInfo);
                            dismiss();

                            // The local favorite flag is written only after the server reports
                            // success. A failure here is shown to the user but does not undo the
                            // server-side add.
                            try {
                                DatabaseManager databaseManager = new DatabaseManager(getContext());
                                databaseManager.setFavorite(
                                        favoriteInfo.getBookNumber()
                                        , favoriteInfo.getChapterNumber()
                                        , favoriteInfo.getVerseStart()
                                        , favoriteInfo.getVerseEnd()
                                );
                            } catch (Exception e) {
                                Utils.showException(getContext(),e);
                            }

                            Log.d("add favorite", "success");
                        }

                        @Override
                        public void onError(Context context, ApiError error) {
                            progressWheel.setVisibility(View.GONE);
                            Log.d("add favorite", "error");
                            // The message comes from the ApiError the callback receives, not from
                            // the dialog itself.
                            Utils.showMessage(context, error.message);
                            bAdd.setClickable(true);
                        }
                    });

                } catch (Exception e) {
                    Utils.showException(getContext(),e);
                    bAdd.setClickable(true);
                }

            }
        });


        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog without saving anything or calling the listener.
                getDialog().dismiss();
            }
        });


        // Builds a header such as "John 3:16-18" from the book name, chapter and verse bounds. The
        // range is always shown, even when start and end are equal.
        tvFavoriteDes.setText(favoriteInfo.getBookName()
                + " " +
                 favoriteInfo.getChapterNumber()
                + ":" +  favoriteInfo.getVerseStart()
                + "-" + favoriteInfo.getVerseEnd());
        return rootView;

    }

    public void setOkListener(ViewBookActivity.AddDialogListener okListener) {
        this.okListener = okListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before the dialog's content is set, so it is
        // done right after the framework creates the dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Row adapter for the verse list. It inflates a new row on every call instead of reusing
     * convertView, so no state carries over between rows.
     */
    class VerseAdapter extends ArrayAdapter<Verse> {

        public VerseAdapter(Context context, ArrayList<Verse> verses) {
            super(context, R.layout.item_verse_layout, verses);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_verse_layout_add, parent, false);
            TextView tvText = convertView.findViewById(R.id.tvText);

            Verse verse = getItem(position);
            // Stores the verse's selection state on the row under a resource-id key, next to the
            // orange highlight.
            convertView.setTag(R.integer.TAG_VERSE_SELECTED, verse.isSelected());
            // No else branch is needed because each row is freshly inflated and starts with the
            // layout's default background.
            if(verse.isSelected()){
                convertView.setBackgroundColor(getResources().getColor(R.color.orange));
            }

            // The number of digits in the verse number plus one for the period. For verse 12 the
            // text is "12. …", and the value 3 covers "12." but not the following space.
            int verseLengthWithSeparator = String.valueOf(verse.getVerseId()).length() + 1;

            Spannable verseText = new SpannableString(verse.getVerseId() + ". " + verse.getText());

            // The spans below shrink, italicize and superscript only the verse-number prefix
            // measured above, leaving the verse text at normal style.
            verseText.setSpan(new RelativeSizeSpan(0.8f), 0, verseLengthWithSeparator, 0); // set size
            TypedValue value = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.accentColor, value, true);
            verseText.setSpan(new StyleSpan(Typeface.ITALIC), 0, verseLengthWithSeparator, 0);
            verseText.setSpan(new SuperscriptSpan(), 0, verseLengthWithSeparator, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvText.setText(verseText);

            return convertView;
        }
    }
}
