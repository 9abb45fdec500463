package sylarex.com.bible.Activities;

import androidx.fragment.app.Fragment;

import sylarex.com.bible.Fragments.HomeFragment;

/**
 * Drawer screen hosting HomeFragment, where LoadingActivity leads.
 */
public class HomeActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new HomeFragment();
    }
}
