/*
 * Runs the shared drawer shell with HistoryFragment as its content and titles the toolbar for
 * reading history.
 */
package sylarex.com.bible.Activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import sylarex.com.bible.Fragments.HistoryFragment;
import sylarex.com.bible.R;

public class HistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar exists only after super.onCreate, so the title is set afterwards.
        getSupportActionBar().setTitle(R.string.history_title);

    }

    @Override
    protected Fragment createFragment() {
        return new HistoryFragment();
    }



}
