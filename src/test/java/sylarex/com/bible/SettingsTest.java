/*
 * Checks that settings changes reach the messaging topics, the theme and the reader. Settings are
 * opened from the home button into PreferencesActivity. Each change goes through pick, which runs
 * the preference's change listener the way a real pick does. The default time zone is shared by
 * the whole JVM, so it is moved for the hour-topic test and put back after every test.
 */
package sylarex.com.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Test;

import java.util.Set;
import java.util.TimeZone;

import sylarex.com.bible.Activities.HomeActivity;
import sylarex.com.bible.Activities.PreferencesActivity;
import sylarex.com.bible.Activities.ViewBookActivity;

public class SettingsTest extends AppTest {
    /**
     * Captured when the test instance is built, before any test changes the zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static PreferenceFragment openSettings(HomeActivity home) {
        home.findViewById(R.id.bSettigns).performClick();
        Activity settings = next();
        assertTrue(settings instanceof PreferencesActivity);
        // The settings screen is a framework PreferenceFragment placed in the activity's content
        // view, not a support fragment.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** What a preference does with a value the user picked. */
    private static void pick(Preference preference, Object value) {
        // As with a framework preference, the listener sees the new value first, and the value is
        // stored only when it returns true. The listener must be set, and value must be a String
        // for a ListPreference and a Boolean otherwise, or the casts fail.
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
            if (preference instanceof ListPreference)
                ((ListPreference) preference).setValue((String) value);
            else
                ((SwitchPreference) preference).setChecked((Boolean) value);
        }
        idle();
    }

    @Test
    public void hourTopicsAreNamedByTheWrappedUtcHourAwayFromUtc() {
        // At UTC+3 the topic is "h" plus the local hour minus 3, wrapped into 0-23. The stored 10
        // gives h7, a pick of 1 gives h22, and a pick of 2 gives h23 rather than h-1.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        HomeActivity home = startApp();
        Set<String> topics = FirebaseMessaging.getInstance().getTopics();
        assertTrue("stored hour 10 at UTC+3", topics.contains("h7"));
        assertTrue(MyPreferences.isSubscribed());

        PreferenceFragment settings = openSettings(home);
        ListPreference hour = (ListPreference) settings.findPreference("timePref");
        // Picking twice checks that each new hour drops the topic of the one before, so only h23
        // remains.
        pick(hour, "1");
        pick(hour, "2");
        topics = FirebaseMessaging.getInstance().getTopics();
        assertFalse(topics.contains("h7"));
        assertFalse(topics.contains("h22"));
        assertTrue(topics.contains("h23"));
        assertFalse(topics.contains("h-1"));

        PreferenceCategory notifications = (PreferenceCategory) settings.findPreference("notifications");
        SwitchPreference receive = (SwitchPreference) settings.findPreference("receiveDayVerse");
        // Switching the daily verse off must drop the current hour topic and take the hour picker
        // out of its category.
        pick(receive, false);
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("h23"));
        assertNull(notifications.findPreference("timePref"));

        // A freshly opened screen must read the stored switch state and hide the picker again.
        // Switching back on restores both the h23 topic and the picker.
        settings = openSettings(home);
        notifications = (PreferenceCategory) settings.findPreference("notifications");
        assertNull("the picker stays hidden on a reopened screen", notifications.findPreference("timePref"));
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("h23"));
        pick(settings.findPreference("receiveDayVerse"), true);
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("h23"));
        assertNotNull(notifications.findPreference("timePref"));
    }

    @Test
    public void nightModeOffGivesTheLightThemeAndFontSizeGrowsTheVerses() {
        HomeActivity home = startApp();
        assertEquals(0xFF303030, Utils.getColor(home, R.attr.backgroundCardColor));
        PreferenceFragment settings = openSettings(home);
        pick(settings.findPreference("nightModePref"), false);
        pick(settings.findPreference("fontSizePref"), "24");

        // The light colour is checked on a newly built activity and on the one opened from tvHome,
        // not on the home activity the test already holds.
        Activity recreated = org.robolectric.Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        assertEquals(0xFFFFFFFF, Utils.getColor(recreated, R.attr.backgroundCardColor));
        home.findViewById(R.id.tvHome).performClick();
        assertEquals(0xFFFFFFFF, Utils.getColor(next(), R.attr.backgroundCardColor));

        ListView books = home.findViewById(R.id.lvBooks);
        books.performItemClick(books.getAdapter().getView(0, null, books), 0, 0);
        ViewBookActivity reader = (ViewBookActivity) next();
        // The verse list may not exist yet right after the reader starts, hence the wait.
        waitFor(() -> reader.findViewById(R.id.lvVerses) != null);
        TextView verse = ((ListView) reader.findViewById(R.id.lvVerses)).getChildAt(0).findViewById(R.id.tvText);
        // getTextSize reports pixels, and the picked "24" is expected to come out as 24 within
        // 0.1.
        assertEquals(24f, verse.getTextSize(), 0.1f);
    }
}
