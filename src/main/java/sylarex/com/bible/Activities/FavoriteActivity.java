/*
 * Runs the shared drawer shell with FavoritesFragment as its content and titles the toolbar for
 * favourites.
 */
package sylarex.com.bible.Activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import sylarex.com.bible.Fragments.FavoritesFragment;
import sylarex.com.bible.R;

public class FavoriteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar exists only after super.onCreate, so the title is set afterwards.
        getSupportActionBar().setTitle(R.string.my_favorites);

    }

    @Override
    protected Fragment createFragment() {
        return new FavoritesFragment();
    }



}
