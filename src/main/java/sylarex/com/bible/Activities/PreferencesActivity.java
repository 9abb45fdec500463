package sylarex.com.bible.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import sylarex.com.bible.Fragments.MyPreferencesFragment;
import sylarex.com.bible.MyPreferences;
import sylarex.com.bible.R;

/**
 * Settings screen hosting MyPreferencesFragment, a platform PreferenceFragment.
 */
public class PreferencesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyPreferences.isDarkMode())
            setTheme(R.style.ThemeDark);
        // After recreate() the fragment manager restores the fragment itself.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(android.R.id.content, new MyPreferencesFragment()).commit();
    }
}
