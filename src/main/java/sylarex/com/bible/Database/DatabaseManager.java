/*
 * Reads and writes the bundled Bible database through the shared DatabaseHelper. Cursor rows
 * become Verse, Chapter, Book and ReadHistoryItem objects. Each method takes the helper's readable
 * or writable database and runs a parameterized query or update. Query methods walk the cursor,
 * close it and return a new list or value. Favorites are stored as 0 or 1 in the FAVORITE column
 * added by the version 2 upgrade. Read history is appended with a formatted timestamp and read
 * back newest first. closeConnection closes the singleton helper, so it affects every
 * DatabaseManager.
 */
package sylarex.com.bible.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import sylarex.com.bible.DataTypes.Book;
import sylarex.com.bible.DataTypes.Chapter;
import sylarex.com.bible.DataTypes.ReadHistoryItem;
import sylarex.com.bible.DataTypes.Verse;
import sylarex.com.bible.MyPreferences;
import sylarex.com.bible.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class DatabaseManager {
    private DatabaseHelper dbHelper;
    /**
     * Copied once from MyPreferences in the constructor. Only getBookList(int) uses it, so later
     * preference changes are not seen by this instance.
     */
    private int bibleId;
    private Context context;

    public DatabaseManager(Context context) {
        try {
            this.context = context;
            // On IOException the error is only logged and dbHelper stays null.
            this.dbHelper = DatabaseHelper.getInstance(context);
        } catch (IOException e) {
            Log.e("Database Manager", e.getLocalizedMessage());
        }
        this.bibleId = MyPreferences.getBibleId();
    }

    /**
     * Returns every verse of one chapter in the order the rows come back, with id, text, image and
     * favorite flag. The book id is not set on the Verse.
     */
    public ArrayList<Verse> getVerses(int book, int chapter) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(
                "select id,verse_id, verse_text, image,favorite from verses where book_id = ? " +
                        "and chapter = ?",
                new String[]{String.valueOf(book), String.valueOf(chapter)});

        ArrayList<Verse> verses = new ArrayList();

        while (c.moveToNext()) {
            int verseId = c.getInt(c.getColumnIndex(TableVerses.VERSE_ID));
            int id = c.getInt(c.getColumnIndex(TableVerses.ID));
            String text = c.getString(c.getColumnIndex(TableVerses.VERSE_TEXT));
            String image = c.getString(c.getColumnIndex(TableVerses.IMAGE));

            Boolean isFavoritesBoolean = false;
                        // Index 4 is favorite in the select list. A NULL value counts as false,
                        // and only 1 counts as true, so 0 and NULL both mean not favorite.
                        if (! c.isNull(4)) {
                            isFavoritesBoolean = c.getInt(4)== 1;

                        }


            Verse verse = new Verse();
            verse.setId(id);

            verse.setVerseId(verseId);
            // The chapter comes from the argument, not from the row.
            verse.setChapter(chapter);
            verse.setText(text);
            verse.setImage(image);
            verse.setFavorite(isFavoritesBoolean);

            verses.add(verse);
        }
        c.close();
        return verses;
    }

    /**
     * Picks a random verse that has an image by walking the cursor to a random position. It
     * returns null if the walk runs out of rows first.
     */
    public Verse getRandomVerseWithImage(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from verses where image is not null ",      new String[]{});
        c.moveToFirst();
        // nextInt(218) + 1 gives 1 to 218. moveToFirst has already passed row 0, so the first
        // moveToNext lands on row 1 with i = 1. Traced: randomNumber 1 returns the second row, and
        // randomNumber 5 needs at least 6 rows or null is returned.
        int randomNumber =  new Random().nextInt(218) + 1;
        int i = 0;
        while (c.moveToNext()){
            i++;
            if (i == randomNumber) {
                int id = c.getInt(c.getColumnIndex(TableVerses.ID));
                int chapter = c.getInt(c.getColumnIndex(TableVerses.CHAPTER));
                int bookId = c.getInt(c.getColumnIndex(TableVerses.BOOK_ID));
                int verseId = c.getInt(c.getColumnIndex(TableVerses.VERSE_ID));
                String text = c.getString(c.getColumnIndex(TableVerses.VERSE_TEXT));
                String image = c.getString(c.getColumnIndex(TableVerses.IMAGE));

                Verse verse = new Verse();
                verse.setId(id);
                verse.setBookId(bookId);
                verse.setVerseId(verseId);
                verse.setChapter(chapter);
                verse.setText(text);
                verse.setImage(image);
                // The cursor is closed before the early return, because the close after the loop
                // is skipped on this path.
                c.close();
                return verse;
            }
        }
        c.close();
        return null;
    }

    /**
     * Same mapping as getVerses(book, chapter), but only for verse_id from verseStart to verseEnd,
     * both ends inclusive. For example, 3 and 5 give verses 3, 4 and 5. Image and favorite are not
     * read.
     */
    public ArrayList<Verse> getVerses(int book, int chapter, int verseStart, int verseEnd) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(
                "select id,verse_id, verse_text from verses where book_id = ? " +
                        "and chapter = ? and verse_id >= ? and verse_id <= ?",
                new String[]{String.valueOf(book), String.valueOf(chapter),
                        String.valueOf(verseStart), String.valueOf(verseEnd)});

        ArrayList<Verse> verses = new ArrayList();

        while (c.moveToNext()) {
            int verseId = c.getInt(c.getColumnIndex(TableVerses.VERSE_ID));
            int id = c.getInt(c.getColumnIndex(TableVerses.ID));

            String text = c.getString(c.getColumnIndex(TableVerses.VERSE_TEXT));

            Verse verse = new Verse();
            verse.setId(id);

            verse.setVerseId(verseId);
            verse.setChapter(chapter);
            verse.setText(text);

            verses.add(verse);
        }
        c.close();
        return verses;
    }



    /**
     * Wraps searchString in % so LIKE matches it anywhere in the text. A % or _ typed by the user
     * also acts as a wildcard. A book above 0 limits the search to that book. A book of 0 or below
     * searches every book, which fits the id 0 entry that getBookList(true) adds. Each result
     * carries its book id and name through verse.getBook().
     */
    public ArrayList<Verse> searchVerses(int bibleId,String searchString, int book){
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c = null;
        if (book> 0) {
            c = db.rawQuery("select id, verse_id,verse_text, book_name,books.book_id," +
                            "book_name, chapter from verses join BOOKS on verses.book_id = " +
                            "books.BOOK_ID where verses.verse_text like ?" +
                            " and books.book_id = ?"
                    , new String[]{ "%" + searchString + "%", String.valueOf(book)});
        }else{
            c = db.rawQuery("select id, verse_id,verse_text, book_name,books.book_id," +
                            "book_name, chapter from verses join BOOKS on verses.book_id = " +
                            "books.BOOK_ID where verses.verse_text like ?"
                    , new String[]{ "%" + searchString + "%"});
        }

        ArrayList<Verse> verses = new ArrayList();

        while (c.moveToNext()) {
            int verseId = c.getInt(c.getColumnIndex(TableVerses.VERSE_ID));
            int id = c.getInt(c.getColumnIndex(TableVerses.ID));
            String text = c.getString(c.getColumnIndex(TableVerses.VERSE_TEXT));

            int chapter = c.getInt(c.getColumnIndex(TableVerses.CHAPTER));
            int bookId = c.getInt(c.getColumnIndex(TableVerses.BOOK_ID));
            String bookName = c.getString(c.getColumnIndex(TablesBooks.T_BOOKS_BOOK_NAME));
            Verse verse = new Verse();
            verse.setId(id);

            verse.setVerseId(verseId);
            verse.setChapter(chapter);
            verse.setText(text);
            verse.getBook().setId(bookId);
            verse.getBook().setName(bookName);

            verses.add(verse);
        }
        c.close();
        return verses;
    }

    /**
     * Turns e, i and o into the LIKE single-character wildcard. For example, "love" becomes
     * "l_v_".
     */
    private String getStringToSearch(String text){
        return text.replace('e', '_').replace('i','_').replace('o','_');
    }


    /**
     * One Chapter per distinct chapter value in the book. The query sets no ORDER BY.
     */
    public ArrayList<Chapter> getBookChapters(int bookId) {
        ArrayList<Chapter> chapters = new ArrayList();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c = db.rawQuery("select distinct chapter from VERSES where book_id = ?", new String[]{String.valueOf(bookId)});

        while (c.moveToNext()) {
            int chapterinInt = c.getInt(c.getColumnIndex(TableVerses.CHAPTER));
            Chapter chapter = new Chapter();
            chapter.setNumber(chapterinInt);
            chapters.add(chapter);
        }
        c.close();
        return chapters;
    }

    /**
     * Returns an empty string when no book has that id.
     */
    public String getBookName(int bookId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c = db.rawQuery("select book_name from books where book_id = ?", new String[]{String.valueOf(bookId)});

        Boolean exist = c.moveToFirst();
        String bookName = "";
        if (exist) {
            bookName = c.getString(c.getColumnIndex(TablesBooks.T_BOOKS_BOOK_NAME));
        }
        c.close();
        return bookName;
    }

    /**
     * Reads the id of the first row in bibles, or 0 if the table is empty. It does not change the
     * bibleId field.
     */
    public int getBibleId() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c = db.rawQuery("select id from bibles", new String[]{});
        Boolean exist = c.moveToFirst();
        int id = 0;
        if (exist) {
            id = c.getInt(c.getColumnIndex("ID"));
        }

        c.close();
        return id;
    }

    public void saveReadHistory(int bookId, int chapterId) {
          Date theDate = Calendar.getInstance().getTime();

        // The pattern keeps weekday, month, day, hour and minute but no year. It is formatted in
        // the default locale, and getReadHistory returns it unchanged as the date.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm");
        String dateString = simpleDateFormat.format(theDate.getTime());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("book_id", bookId);
        contentValues.put("chapter_id", chapterId);
        contentValues.put("date", dateString);

        // Each call adds a new row, so reading the same chapter twice gives two history entries.
        db.insert("read_history", null, contentValues);
    }

    public ArrayList<ReadHistoryItem> getReadHistory() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The newest 100 entries by descending history id. The inner join drops entries whose
        // book_id has no matching row in books.
        Cursor c = db.rawQuery("select  books.book_id, BOOKS.BOOK_NAME, CHAPTER_ID,rh.DATE from " +
                "READ_HISTORY rh join books on rh.BOOK_ID = BOOKS.BOOK_ID order by rh.ID desc limit 100", new String[]{});

        ArrayList<ReadHistoryItem> readHistoryItems = new ArrayList<>();
        while (c.moveToNext()) {
            int bookId = c.getInt(c.getColumnIndex("BOOK_ID"));
            int chapterId = c.getInt(c.getColumnIndex("CHAPTER_ID"));
            String bookName = c.getString(c.getColumnIndex("BOOK_NAME"));
            String date = c.getString(c.getColumnIndex("DATE"));

            ReadHistoryItem rhi = new ReadHistoryItem();
            rhi.setBookId(bookId);
            rhi.setBookName(bookName);
            rhi.setChapterId(chapterId);
            rhi.setDate(date);
            readHistoryItems.add(rhi);
        }

        c.close();
        return readHistoryItems;
    }

    /**
     * Filters by the bibleId taken from preferences at construction and by the given testament
     * value.
     */
    public ArrayList<Book> getBookList(int testament) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT BOOK_ID,BOOK_NAME FROM BOOKS WHERE BIBLE_ID = ? and TESTAMENT = ?",
                new String[]{String.valueOf(bibleId), String.valueOf(testament)});

        ArrayList<Book> bookList = new ArrayList();

        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("BOOK_ID"));
            String name = c.getString(c.getColumnIndex("BOOK_NAME"));

            Book book = new Book();
            book.setId(id);
            book.setName(name);
            bookList.add(book);
        }
        c.close();
        return bookList;
    }

    /**
     * Lists every book in books ordered by book_id, with no bible filter. When searchAll is true,
     * a first entry with id 0 and the resource label is added, which searchVerses treats as all
     * books.
     */
    public ArrayList<Book> getBookList(boolean searchAll) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT BOOK_ID,BOOK_NAME FROM BOOKS order by book_id ", new String[]{});

        ArrayList<Book> bookList = new ArrayList();
        if (searchAll){
            Book book = new Book();
            book.setId(0);
            book.setName(context.getString(R.string.search_all_books));
            bookList.add(book);
        }

        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("BOOK_ID"));
            String name = c.getString(c.getColumnIndex("BOOK_NAME"));

            Book book = new Book();
            book.setId(id);
            book.setName(name);
            bookList.add(book);
        }
        c.close();
        return bookList;
    }

    /**
     * Sets FAVORITE to 1 for the inclusive verse_id range start..end in one chapter.
     * deleteFavorite below writes 0 over the same range.
     */
    public void setFavorite(int bookId, int chapter, int start, int end){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(TableVerses.FAVORITE, 1);
        db.update(TableVerses.TABLE_VERSE, contentValues, "book_id = ?" +
                " and chapter = ? and verse_id >= ? and verse_id <= ?",
                new String[]{String.valueOf(bookId), String.valueOf(chapter), String.valueOf(start), String.valueOf(end)});
    }

    public void deleteFavorite(int bookId, int chapter, int start, int end){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(TableVerses.FAVORITE, 0);
        db.update(TableVerses.TABLE_VERSE, contentValues, "book_id = ?" +
                        " and chapter = ? and verse_id >= ? and verse_id <= ?",
                new String[]{String.valueOf(bookId), String.valueOf(chapter), String.valueOf(start), String.valueOf(end)});
    }

    /**
     * Returns the shared helper's writable database. It is the same helper every other method here
     * uses.
     */
    public SQLiteDatabase openConnection(){
        return dbHelper.getWritableDatabase();
    }

    /**
     * Closes the singleton helper's open database for every user of it. The next
     * getReadableDatabase or getWritableDatabase call opens it again.
     */
    public void closeConnection(){
        dbHelper.close();
    }
}
