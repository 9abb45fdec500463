/*
 * Shared string keys, request codes and server addresses used across the app, so the writer and
 * reader of one preference or intent extra agree on a single name.
 */
package sylarex.com.bible;

public class Constants {
    public static final String DATABASE_COPIED = "database_copied";
    /**
     * Read from the default shared preferences as a string and parsed to int by
     * MyPreferences.getFontSize; PREF_NOTIFICATION_HOUR is handled the same way.
     */
    public static final String PREF_FONT_SIZE = "fontSizePref";
    public static final String DATABASE_NAME = "bible.db";
    public static final String PARAMETER_VERSE_ID = "PARAMETER_VERSE_ID";
    public static final String PARAMETER_VERSE_END = "PARAMETER_VERSE_END";
    public static final String PARAMETER_FAVORITE_INFO = "PARAMETER_FAVORITE_INFO";
    public static final String PARAMETER_BOOK_ID = "PARAMETER_BOOK_ID";
    public static final String PARAMETER_BOOK_NAME = "PARAMETER_BOOK_NAME";
    public static final String PARAMETER_CHAPTER_ID = "PARAMETER_CHAPTER_ID";
    public static final String CURRENT_TESTAMENT = "CURRENT_TESTAMENT";

    /**
     * VERSE_OF_THE_DAY and IMAGE_OF_THE_DAY hold Gson JSON, while the DATE_ keys hold text in
     * MM/dd/yyyy HH:mm:ss form, as MyPreferences writes them.
     */
    public static final String VERSE_OF_THE_DAY = "VERSE_OF_THE_DAY";
    public static final String IMAGE_OF_THE_DAY = "IMAGE_OF_THE_DAY";
    public static final String DATE_IMAGE_OF_THE_DAY = "DATE_IMAGE_OF_THE_DAY";
    public static final String DATE_LAST_INTERSTITIAL = "DATE_LAST_INTERSTITIAL";
    public static final String FAVORITES_ARE_UPDATED = "FAVORITES_ARE_UPDATED";
    public static final String BIBLE_ID = "BIBLE_ID";
    public static final String TOKEN = "TOKEN";
    public static final String NOTIFICATIONS_CHANNEL = "NOTIFICATIONS_CHANNEL";
    public static final String KEY_PREFIX= "YOUR_KEY_PREFIX";
    public static final String BEARER = "Bearer";
    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String SUBSCRIBED = "SUBSCRIBED";
    public static final String PREF_ADS_DISABLED = "PREF_ADS_DISABLED";
    public static final String PUSH_TOKEN = "PUSH_TOKEN";
    public static final String MIGRATED_TOPICS = "MIGRATED_TOPICS";
    /**
     * These three keys, like PREF_FONT_SIZE, live in the default shared preferences rather than
     * the file named preference that the other keys use.
     */
    public static final String NIGHT_MODE_PREF = "nightModePref";
    public static final String PREF_RECEIVE_VERSE_DAY = "receiveDayVerse";
    public static final String PREF_NOTIFICATION_HOUR = "timePref";

    /**
     * Both base URLs are the same string, so choosing one over the other changes nothing.
     */
    public static final String DEBUG_BASE_URL = "https://data.api.example/bibleapi/api";
    public static final String PROD_BASE_URL = "https://data.api.example/bibleapi/api";

    public static final int TAG_BOOK_ID = 1;
    /**
     * Request codes must differ from each other so a returned result can be matched to the call
     * that started it.
     */
    public static final int REQUEST_CODE_CHAPTER_SEARCH = 1;
    public static final int REQUEST_CODE_FAVORITE_ADD = 2;
    /**
     * Always false: the && false term wins whatever BuildConfig.DEBUG holds.
     */
    public static final boolean ENABLE_AUDIO = BuildConfig.DEBUG && false;
}
