/*
 * Static accessors over two preference stores: a private file named preference for app state, and
 * the default shared preferences for user settings such as night mode, daily verse, notification
 * hour and font size. Objects such as the verse of the day and the illustration of the day are
 * kept as Gson JSON, and timestamps as MM/dd/yyyy HH:mm:ss text in the device's default time zone.
 * Every setter uses apply(), so the value is visible in memory at once and reaches disk in the
 * background.
 */
package sylarex.com.bible;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import sylarex.com.bible.DataTypes.FavoriteInfo;
import sylarex.com.bible.DataTypes.Verse;
import sylarex.com.bible.Database.DatabaseManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyPreferences {
    public static final String PREFERENCE = "preference";
    public static final String NOTIFICATIONS = "notifications";


    public static boolean isDatabaseCopied() {
        SharedPreferences sp = Bible.getAppContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        boolean dbCopied = sp.getBoolean(Constants.DATABASE_COPIED, false);
        return dbCopied;
    }

    /**
     * Returns an empty string when no token is stored; getPushToken does the same for the push
     * token.
     */
    public static String getToken() {
        SharedPreferences sp = Bible.getAppContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        String token = sp.getString(Constants.TOKEN, "");
        return token;
    }

    public static void setToken(String token) {
        SharedPreferences sp = Bible.getAppContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(Constants.TOKEN, token);
        editor.apply();
    }

    public static void setPushToken(String token) {
        SharedPreferences sp = Bible.getAppContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(Constants.PUSH_TOKEN, token);
        editor.apply();
    }

    public static String getPushToken() {
        SharedPreferences sp = Bible.getAppContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        String token = sp.getString(Constants.PUSH_TOKEN, "");
        return token;
    }


    /**
     * Falls back to 1 when no Bible id has been stored.
     */
    public static int getBibleId() {
        SharedPreferences sp = Bible.getAppContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        int bibleId = sp.getInt(Constants.BIBLE_ID, 1);
        return bibleId;
    }


    public static boolean getAreFavoritesUpdated() {
        SharedPreferences sp = Bible.getAppContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        boolean updated = sp.getBoolean(Constants.FAVORITES_ARE_UPDATED, false);
        return updated;
    }

    public static void setAreFavoritesUpdated(Boolean updated) {
        SharedPreferences sp = Bible.getAppContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(Constants.FAVORITES_ARE_UPDATED, updated);
        editor.apply();
    }

    /**
     * Defaults to true, so night mode counts as on until false is stored; receiveVerseOfTheDay has
     * the same default.
     */
    public static boolean isDarkMode() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Bible.getAppContext());
        Boolean darkMode = sp.getBoolean(Constants.NIGHT_MODE_PREF, true);
        return darkMode;
    }

    public static boolean receiveVerseOfTheDay() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Bible.getAppContext());
        Boolean receiveDayVerse = sp.getBoolean(Constants.PREF_RECEIVE_VERSE_DAY, true);
        return receiveDayVerse;
    }

    public static int getNotificationHour() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Bible.getAppContext());
        // The setting is stored as a string and parsed here; the default is 10, and a non-numeric
        // value throws NumberFormatException.
        int hour = Integer.valueOf(sp.getString(Constants.PREF_NOTIFICATION_HOUR, "10"));
        return hour;
    }

    public static boolean hasMigratedTopics() {
        SharedPreferences sp = Bible.getAppContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        boolean migrated = sp.getBoolean(Constants.MIGRATED_TOPICS, false);
        return migrated;
    }

    /**
     * Both the subscription and ad flags default to false; setAdsDisabled can only set its flag to
     * true.
     */
    public static boolean isSubscribed() {
        SharedPreferences sp = Bible.getAppContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        boolean subscribed = sp.getBoolean(Constants.SUBSCRIBED, false);
        return subscribed;
    }

    public static boolean areAdsDisabled() {
        SharedPreferences sp = Bible.getAppContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        boolean adsDisabled = sp.getBoolean(Constants.PREF_ADS_DISABLED, false);
        return adsDisabled;
    }

    public static void setAdsDisabled() {
        SharedPreferences sp = Bible.getAppContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(Constants.PREF_ADS_DISABLED, true);
        editor.apply();
    }

    public static void setSubscribed(boolean subscribed) {
        SharedPreferences sp = Bible.getAppContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(Constants.SUBSCRIBED, subscribed);
        editor.apply();
    }

    public static void setMigratedTopics(boolean migrated) {
        SharedPreferences sp = Bible.getAppContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(Constants.MIGRATED_TOPICS, migrated);
        editor.apply();
    }

    public static int getFontSize() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Bible.getAppContext());
        // Same string-to-int parse as getNotificationHour, with default 17.
        int fontSize = Integer.valueOf(sp.getString(Constants.PREF_FONT_SIZE, "17"));
        return fontSize;
    }

    /**
     * Returns an empty FavoriteInfo when nothing is stored, otherwise the object rebuilt from the
     * JSON that setVerseOfTheDay wrote, including the copy saved by the push service.
     */
    public static FavoriteInfo getVerseOfTheDay() {
        SharedPreferences sp = Bible.getAppContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        String json = sp.getString(Constants.VERSE_OF_THE_DAY, "");
        Gson gson = new Gson();
        TypeToken<FavoriteInfo> token = new TypeToken<FavoriteInfo>() {
        };
        if (json.length() == 0) return new FavoriteInfo();

        FavoriteInfo info = gson.fromJson(json, token.getType());
        return info;
    }

    /**
     * Returns the cached illustrated verse, picking a new random one from the database when no
     * date is stored yet or when the stored date is at least 25 whole hours old.
     */
    public static Verse getIlustrationOfTheDay() {
        Verse ilustrationOfTheDay;
        DatabaseManager databaseManager = new DatabaseManager(Bible.getAppContext());
        SharedPreferences sp = Bible.getAppContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        String dateStorage = sp.getString(Constants.DATE_IMAGE_OF_THE_DAY, "");
        // With no stored date, getString hands back the very literal passed as default, so the ==
        // test matches and a first pick is made and stored.
        if (dateStorage == "") {
            ilustrationOfTheDay = databaseManager.getRandomVerseWithImage();
            // The date is written before the image; both go through apply(), so the next call
            // reads them back from memory.
            setImageDate();
            setImageOfTheDay(ilustrationOfTheDay);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            Date date = new Date();
            // If parsing fails the error is shown and date keeps its value of now, so the
            // difference is about zero and the cached image is used.
            try {
                date = format.parse(dateStorage);
            } catch (Exception ex) {
                Utils.showException(Bible.getAppContext(), ex);
            }
            Date now = new Date();
            long diff = now.getTime() - date.getTime();
            long seconds = diff / 1000;
            long minutes = seconds / 60;
            // Integer division truncates each step: a date 24 h 59 min old gives diff 89,940,000
            // ms, 89,940 s, 1,499 min and 24 h, which is not above 24, so the image is kept; only
            // 25 h or more selects a new one.
            long hours = minutes / 60;
            if (hours > 24) {
                ilustrationOfTheDay = databaseManager.getRandomVerseWithImage();
                setImageDate();
                setImageOfTheDay(ilustrationOfTheDay);
            } else {
                // Within the window the verse is rebuilt from the JSON that setImageOfTheDay
                // stored alongside the date.
                String json = sp.getString(Constants.IMAGE_OF_THE_DAY, "");
                Gson gson = new Gson();
                ilustrationOfTheDay = gson.fromJson(json, new TypeToken<Verse>() {
                }.getType());
            }
        }

        return ilustrationOfTheDay;
    }

    /**
     * Serializes the whole Verse with Gson; getIlustrationOfTheDay reads it back with a Verse
     * TypeToken.
     */
    private static void setImageOfTheDay(Verse image) {
        SharedPreferences sp = Bible.getAppContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        String json = gson.toJson(image);
        editor.putString(Constants.IMAGE_OF_THE_DAY, json);
        editor.apply();
    }

    /**
     * Must match the pattern getIlustrationOfTheDay parses with, so the stored text round-trips.
     */
    private static void setImageDate() {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        SharedPreferences sp = Bible.getAppContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(Constants.DATE_IMAGE_OF_THE_DAY, format.format(new Date()));
        editor.apply();
    }

    /**
     * Unlike the others, takes the caller's Context; it writes the current time under
     * DATE_LAST_INTERSTITIAL in the same text format.
     */
    public static void setAdDate(Context context) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(Constants.DATE_LAST_INTERSTITIAL, format.format(new Date()));
        editor.apply();
    }

    /**
     * Stores the whole FavoriteInfo as JSON, replacing any earlier verse; getVerseOfTheDay
     * reverses this.
     */
    public static void setVerseOfTheDay(FavoriteInfo verseOfTheDay) {
        SharedPreferences sp = Bible.getAppContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        String json = gson.toJson(verseOfTheDay);
        editor.putString(Constants.VERSE_OF_THE_DAY, json);
        editor.apply();
    }

    /**
     * Defaults to 1 when setCurrentTestament has not saved a value.
     */
    public static int getCurrentTestament() {
        SharedPreferences sp = Bible.getAppContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        int testament = sp.getInt(Constants.CURRENT_TESTAMENT, 1);
        return testament;
    }

    public static void setCurrentTestament(int testament) {
        SharedPreferences sp = Bible.getAppContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(Constants.CURRENT_TESTAMENT, testament);
        editor.apply();
    }

    /**
     * Only ever writes true; no method here clears the flag read by isDatabaseCopied.
     */
    public static void setDatabaseCopied() {
        SharedPreferences sp = Bible.getAppContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(Constants.DATABASE_COPIED, true);
        editor.apply();
    }


}
