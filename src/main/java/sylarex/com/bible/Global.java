package sylarex.com.bible;

import sylarex.com.bible.DataTypes.FavoriteInfo;

public class Global {
    private static Global instance;
    public static final String LANG = "es";

    /**
     * Lazily creates the shared instance on first use.
     */
    public static Global getInstance() {
        if (instance == null) instance = new Global();
        return instance;
    }

    public FavoriteInfo getVerseOfTheDay() {
        FavoriteInfo info = new FavoriteInfo();
        info.setBookName("sdfas");
        return info;
    }

    /**
     * Returns the debug URL, which equals the production URL in Constants, unless the system
     * property bible.serverUrl points the app at another server (README: backend stand-in).
     */
    public String getServerUrl() {

        return System.getProperty("bible.serverUrl", Constants.DEBUG_BASE_URL);
    }


}
