package sylarex.com.bible;

public final class BuildConfig {
    public static final String APPLICATION_ID = "sylarex.com.bible.en";
    public static final String APP_STORE_URL = "https://play.google.com/store/apps/details?id=sylarex.com.bible.en";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "en";
    public static final String LANG = "EN";
    public static final int VERSION_CODE = 39;
    public static final String VERSION_NAME = "en 2.8";
}
