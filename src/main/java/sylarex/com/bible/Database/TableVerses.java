/*
 * Names the verses table and its columns, which DatabaseManager uses to read cursor columns and
 * DatabaseHelper uses in the upgrade.
 */
package sylarex.com.bible.Database;

public class TableVerses {
    public static String TABLE_VERSE = "VERSES";
    public static String ID = "ID";
    public static String BOOK_ID = "BOOK_ID";
    public static String CHAPTER = "CHAPTER";
    public static String VERSE_ID = "VERSE_ID";
    public static String VERSE_TEXT = "VERSE_TEXT";
     public static String IMAGE = "IMAGE";
    /**
     * Added by the version 2 upgrade. It holds 1, 0 or NULL.
     */
    public static String FAVORITE = "FAVORITE";
}
