/*
 * Runs the settings screen built from R.xml.preferences and reacts to the daily verse switch,
 * night mode, font size and notification hour. Daily notifications are Firebase Messaging topics
 * named "h" plus a UTC hour, so turning the switch off leaves the current hour's topic and
 * changing the hour moves from the old topic to the new one. The hour picker is shown only while
 * the switch is on. Listeners fire only on user changes after onCreate, so the one that uses
 * timePref can be registered before that field is assigned.
 */
package sylarex.com.bible.Fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.util.Log;

import androidx.annotation.NonNull;

import sylarex.com.bible.Constants;
import sylarex.com.bible.MyPreferences;
import sylarex.com.bible.R;
import sylarex.com.bible.RestApiManager;
import sylarex.com.bible.Utils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

public class MyPreferencesFragment extends PreferenceFragment {
    SwitchPreference receiveDayVerse;
    SwitchPreference nightModePref;
    private FirebaseAnalytics mFirebaseAnalytics;

    PreferenceCategory notifPreferenceCategory;
    ListPreference fontSizePref;
    ListPreference timePref;

    String TAG = "MyPreferencesFragment";
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        notifPreferenceCategory = (PreferenceCategory) findPreference(MyPreferences.NOTIFICATIONS);

        receiveDayVerse = (SwitchPreference) findPreference(Constants.PREF_RECEIVE_VERSE_DAY);
        receiveDayVerse.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // When enabled, the hour picker returns to its category and the stored hour is
                // subscribed; Integer.parseInt throws NumberFormatException if that value is
                // missing or not a number.
                boolean result = (Boolean) newValue;
                if (result) {
                    notifPreferenceCategory.addPreference(timePref);

                    Bundle bundle = new Bundle();
                    bundle.putString("enable_notif", "EN");
                    mFirebaseAnalytics.logEvent("enable_notif", bundle);
                    Utils.subscribeToHour(Integer.parseInt(timePref.getValue()), getActivity(), mFirebaseAnalytics);
                }
                else
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("disable_notif", "EN");
                    mFirebaseAnalytics.logEvent("disable_notif", bundle);
                    // Removing the preference hides it; the same object stays in timePref so
                    // enabling can add it back.
                    notifPreferenceCategory.removePreference(timePref);
                    int hour = Integer.parseInt(timePref.getValue());
                    // The topic is named by the UTC hour, as Utils.subscribeToHour names it: e.g.
                    // hour 9 at UTC+2 gives "h7", and hour 1 at UTC+3 gives "h22".
                    int utcHour = Utils.getUtcHour(hour);

                    String topicName = "h" + utcHour;


                    // The request is asynchronous and its result is only logged; the switch change
                    // is accepted whether or not it succeeds.
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Log.d("dbgtag", "coso");
                                    }
                                }
                            });
                    MyPreferences.hasMigratedTopics();

                }
                return true;
            }
        });

        nightModePref = (SwitchPreference) findPreference(Constants.NIGHT_MODE_PREF);
        nightModePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean modeSet = (Boolean) newValue;
                // Either branch sets the theme on the current activity and recreates it; returning
                // true lets the switch save the new value.
                if (modeSet) {
                    getActivity().setTheme(R.style.ThemeDark);
                    getActivity().recreate();

                }
                else {
                    getActivity().setTheme(R.style.ThemeLight);
                    getActivity().recreate();
                }

                return true;
            }
        });




        fontSizePref = (ListPreference) findPreference(Constants.PREF_FONT_SIZE);
        // Any size is accepted and saved; list adapters read it through MyPreferences.getFontSize
        // when they next draw rows.
        fontSizePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                newValue.toString();

                return true;
            }
        });



        timePref = (ListPreference) findPreference(Constants.PREF_NOTIFICATION_HOUR);
        // Starts hidden when daily verses are off, matching what the switch listener does on
        // change.
        if (!receiveDayVerse.isChecked())
            notifPreferenceCategory.removePreference(timePref);

        timePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int hour = Integer.valueOf(newValue.toString());
                // subscribeToHour runs before true is returned, so timePref still holds the
                // previous hour when it reads it.
                subscribeToHour(hour, getActivity());
                return true;
            }
        });
    }

    /**
     * Moves the daily notification from the previous hour's topic to newHour's, e.g. changing 8 to
     * 9 at UTC+2 leaves "h6" and joins "h7". Both calls are sent without waiting on each other,
     * and each result is only recorded as an analytics event.
     */
    public void subscribeToHour(int newHour, Context context) {
        // Read while the previous local hour is still stored. Both topics are named by the UTC
        // hour wrapped to 0..23, as Utils.subscribeToHour names them.
        String oldHour = timePref.getValue();
        int utcHour = Utils.getUtcHour(newHour);
        int oldUtcHour = Utils.getUtcHour(Integer.parseInt(oldHour));

        // Leave the previous hour topic, then join the new one
        FirebaseMessaging.getInstance().unsubscribeFromTopic("h" + oldUtcHour)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Success and failure are logged as separate events; nothing is retried.
                        if (task.isSuccessful()) {

                            Bundle bundle = new Bundle();
                            bundle.putString("unsubscribe_success", "EN");
                            mFirebaseAnalytics.logEvent("unsubscribe_success", bundle);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("unsubscribe_fail", "EN");
                            mFirebaseAnalytics.logEvent("unsubscribe_fail", bundle);
                        }
                    }
                });

        FirebaseMessaging.getInstance().subscribeToTopic("h" + utcHour)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {

                            Bundle bundle = new Bundle();
                            bundle.putString("subscribe_ok", "EN");
                            mFirebaseAnalytics.logEvent("subscribe_ok", bundle);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("subscribe_fail", "EN");
                            mFirebaseAnalytics.logEvent("subscribe_fail", bundle);
                        }
                    }
                });

    }


    /**
     * Sends the hour to the server in the background through RestApiManager.setNotificationHour.
     */
    class MigrateToTopicsTask extends AsyncTask {
        private Exception exception;

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // params[0] must be an Integer; a missing or other-typed argument throws inside
                // the try and is kept in exception rather than raised.
                int hour = (int) params[0];
                new RestApiManager().setNotificationHour(hour);

            }
            catch (Exception ex) {
                exception = ex;
            }
            return null;
        }
    }



    /**
     * Makes the same background call as MigrateToTopicsTask: the hour in params[0] goes to
     * RestApiManager.setNotificationHour, and any failure is stored in exception.
     */
    class SendHourTask extends AsyncTask {
        private Exception exception;

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                int hour = (int) params[0];
                new RestApiManager().setNotificationHour(hour);

            }
            catch (Exception ex) {
                exception = ex;
            }
            return null;
        }
    }

}
