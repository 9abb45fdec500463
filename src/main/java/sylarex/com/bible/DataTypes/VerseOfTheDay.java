/*
 * Plain mutable bean that names a verse of the day by numeric ids: the bible, book and chapter,
 * plus a start and end verse number. Every field is 0 until its setter is called.
 */
package sylarex.com.bible.DataTypes;

public class VerseOfTheDay {
    private int id;
    private int bibleId;
    private int chapterId;
    /**
     * verseStart and verseEnd have the same shape as the range arguments of
     * DatabaseManager.getVerses(book, chapter, verseStart, verseEnd). That method treats both ends
     * as inclusive.
     */
    private int verseStart;
    private int verseEnd;
    private int bookId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBibleId() {
        return bibleId;
    }

    public void setBibleId(int bibleId) {
        this.bibleId = bibleId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getVerseStart() {
        return verseStart;
    }

    public void setVerseStart(int verseStart) {
        this.verseStart = verseStart;
    }

    public int getVerseEnd() {
        return verseEnd;
    }

    public void setVerseEnd(int verseEnd) {
        this.verseEnd = verseEnd;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }
}
