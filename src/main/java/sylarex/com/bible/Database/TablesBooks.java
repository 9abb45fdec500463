/*
 * Names the books table and its columns. DatabaseManager reads the book name column through
 * T_BOOKS_BOOK_NAME.
 */
package sylarex.com.bible.Database;

public class TablesBooks {
	public final static String TABLE_BOOKS = "BOOKS";
	public final static String T_BOOKS_BOOK_ID = "BOOK_ID";
     public final static String T_BOOKS_BOOK_NAME = "BOOK_NAME";
	public final static String T_BOOKS_BIBLE_ID = "BIBLE_ID";
	public final static String T_BOOKS_BOOK_ORDER = "BOOK_ORDER";
}
