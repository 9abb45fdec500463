/*
 * Holds the name of the bibles table in the bundled database.
 */
package sylarex.com.bible.Database;

public class TableBibles {
    public static String TABLE_BIBLES = "BIBLES";
}
